/*
 * Turns the results of a finished knockout stage into team ids for a later stage. forEachPairing
 * walks the target stage's matches, decides each tie's winner and loser, and hands each pair to a
 * callback. A tie is settled either by a single match or over two legs on aggregate with away
 * goals. selectTeams collects winners, losers or both through that callback. The constructor does
 * not set targetStage; Selector.fromJson records the target stage id in a pending map so the stage
 * can be linked after parsing.
 */
package com.pridevan.lpmandroid.models.selector;

import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;
import com.pridevan.lpmandroid.models.stage.CupStage;

import java.util.ArrayList;
import java.util.List;

/** Returns all winners or losers of the target stage. */
public final class SelectorCompetitionStageCup extends Selector {
    /**
     * Null until linked after parsing, and selectTeams, isReady and forEachPairing all dereference
     * it, so none of them may run before the link.
     */
    public CupStage targetStage;

    boolean includeWinners;
    boolean includeLosers;

    public SelectorCompetitionStageCup(CompetitionStage stage,
                                        int teamsCount, int id,
                                        boolean includeWinners, boolean includeLosers) {
        super(stage, teamsCount, id);
        this.includeWinners = includeWinners;
        this.includeLosers = includeLosers;
    }

    @Override
    public String toString() {
        return String.format("SelectorCompetitionStageCup (%1$d), targetCompetitionStage: %2$s",
                id, targetStage != null ? targetStage : "<Will be set later>");
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public List<Integer> selectTeams(int count) {
        // Returns null rather than an empty list while the target stage has not happened, matching
        // isReady.
        if (!targetStage.hasHappened()) {
            return null;
        }

        // Get all the results from the targetStage and return the teams accordingly.
        // This selector only fetches the individual team ids.
        final List<Integer> retrievedTeamIds = new ArrayList<>();

        // The callback gets the winner first and the loser second.
        // With both flags set, each pairing adds its winner and then its loser.
        forEachPairing(targetStage, new ResultCallback() {
            @Override
            public void onTeamPair(int winnerTeamId, int loserTeamId, String winnerTeamName, String loserTeamName) {
                if (includeWinners) {
                    retrievedTeamIds.add(winnerTeamId);
                }
                if (includeLosers) {
                    retrievedTeamIds.add(loserTeamId);
                }
            }
        });

        return retrievedTeamIds;
    }

    public static void forEachPairing(CupStage targetStage, ResultCallback callback) {
        MatchInfo baseInfos[], returning[] = null;

        // Matches from getMatches(1, 1) serve as first legs and those from getMatchesForRound(2)
        // as return legs. They are paired by array index, so both arrays must list the ties in the
        // same order.
        baseInfos = targetStage.getMatches(1, 1);
        if (baseInfos == null) {
            throw new IllegalArgumentException("baseInfos not found for the selector " + targetStage);
        }

        if (targetStage.twoLegged) {
            returning = targetStage.getMatchesForRound(2);
            if (returning == null) {
                throw new IllegalArgumentException("returning infos not found for the selector " + targetStage);
            }
        }

        String winnerTeamName, loserTeamName;
        int winnerTeamId = 0, loserTeamId = 0;

        for (int i = 0; i < baseInfos.length; i++) {
            MatchInfo firstLeg = baseInfos[i];
            MatchInfo second = null;

            if (targetStage.twoLegged) {
                second = returning[i];

                // The aggregate assumes the second leg swaps sides, so the first-leg host's total
                // is its home goals plus its second-leg away goals. For example, 2-1 then 1-1
                // gives the first-leg host 3 against 2.
                if ((firstLeg.getGoalsScoredHost() + second.getGoalsScoredVisitor()) >
                        (firstLeg.getGoalsScoredVisitor() + second.getGoalsScoredHost())) {
                    // host of the first leg won on aggregate
                    winnerTeamId = firstLeg.getTeamHostId(); winnerTeamName = firstLeg.getTeamHostName();
                    loserTeamId = firstLeg.getTeamVisitorId(); loserTeamName = firstLeg.getTeamVisitorName();
                } else if ((firstLeg.getGoalsScoredHost() + second.getGoalsScoredVisitor()) ==
                        (firstLeg.getGoalsScoredVisitor() + second.getGoalsScoredHost())) {
                    // same number of goals, away rules
                    if (firstLeg.getGoalsScoredVisitor() > second.getGoalsScoredVisitor()) {
                        winnerTeamId = firstLeg.getTeamVisitorId(); winnerTeamName = firstLeg.getTeamVisitorName();
                        loserTeamId = firstLeg.getTeamHostId(); loserTeamName = firstLeg.getTeamHostName();
                    } else {
                        winnerTeamId = second.getTeamVisitorId(); winnerTeamName = second.getTeamVisitorName();
                        loserTeamId = second.getTeamHostId(); loserTeamName = second.getTeamHostName();
                    }
                } else {
                    // visitor of the first leg won on aggregate
                    winnerTeamId = firstLeg.getTeamVisitorId(); winnerTeamName = firstLeg.getTeamVisitorName();
                    loserTeamId = firstLeg.getTeamHostId(); loserTeamName = firstLeg.getTeamHostName();
                }
            } else {
                // one game, simple
                winnerTeamId = firstLeg.getGoalsScoredHost() > firstLeg.getGoalsScoredVisitor() ? firstLeg.getTeamHostId() : firstLeg.getTeamVisitorId();
                winnerTeamName = firstLeg.getGoalsScoredHost() > firstLeg.getGoalsScoredVisitor() ? firstLeg.getTeamHostName() : firstLeg.getTeamVisitorName();

                loserTeamId = firstLeg.getGoalsScoredHost() > firstLeg.getGoalsScoredVisitor() ? firstLeg.getTeamVisitorId() : firstLeg.getTeamHostId();
                loserTeamName = firstLeg.getGoalsScoredHost() > firstLeg.getGoalsScoredVisitor() ? firstLeg.getTeamVisitorName() : firstLeg.getTeamHostName();
            }

            // Winner and loser are computed first, but a pair is reported only if every match of
            // the tie has been performed. Otherwise this throws after callbacks for earlier ties
            // have already run.
            if ((!firstLeg.isPerformed()) || (second != null && !second.isPerformed())) {
                throw new IllegalArgumentException(String.format("ERROR: One of the matches did not perform, matches: %s %s. targetCompetitionStage: '%s'",
                        firstLeg, (second != null) ? ", " + second : "", targetStage.toString()));
            }

            callback.onTeamPair(winnerTeamId, loserTeamId, winnerTeamName, loserTeamName);
        }
    }

    @Override
    public boolean isReady() {
        return targetStage.hasHappened();
    }

    public interface ResultCallback {
        void onTeamPair(int winnerTeamId, int loserTeamId, String winnerTeamName, String loserTeamName);
    }
}
