package com.pridevan.lpmandroid.models.selector;

import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;
import com.pridevan.lpmandroid.models.stage.CupStage;

import java.util.ArrayList;
import java.util.List;

/** Returns all winners or losers of the target stage. */
public final class SelectorCompetitionStageCup extends Selector {
    /**
     * Linked after parsing from the pending map; it stays null until then.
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
        // Returns null, not an empty list, while the target stage has not happened, so callers
        // must check isReady or null.
        if (!targetStage.hasHappened()) {
            return null;
        }

        // Get all the results from the targetStage and return the teams accordingly.
        // This selector only fetches the individual team ids.
        final List<Integer> retrievedTeamIds = new ArrayList<>();

        // The callback gets the winner first and the loser second, whatever the parameter names
        // say. With both flags set, each pairing adds its winner and then its loser.
        forEachPairing(targetStage, new ResultCallback() {
            @Override
            public void onTeamPair(int teamVisitorId, int teamHostId, String teamVisitorName, String teamHostName) {
                if (includeWinners) {
                    retrievedTeamIds.add(teamVisitorId);
                }
                if (includeLosers) {
                    retrievedTeamIds.add(teamHostId);
                }
            }
        });

        return retrievedTeamIds;
    }

    /**
     * Calls back once per pairing, in first-leg order. In two-legged stages returning[i] must be
     * the return leg of baseInfos[i], so both arrays must be aligned by index.
     */
    public static void forEachPairing(CupStage targetStage, ResultCallback callback) {
        MatchInfo baseInfos[], returning[] = null;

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
            MatchInfo mi = baseInfos[i];
            MatchInfo second = null;

            if (targetStage.twoLegged) {
                second = returning[i];

                // The first-leg host's aggregate is its home goals plus its away goals in leg 2.
                // E.g. 2-1, then 1-1: host 2 + 1 = 3, visitor 1 + 1 = 2, so the host wins.
                if ((mi.getGoalsScoredHost() + second.getGoalsScoredVisitor()) >
                        (mi.getGoalsScoredVisitor() + second.getGoalsScoredHost())) {
                    // host of the first leg won on aggregate
                    winnerTeamId = mi.getTeamHostId(); winnerTeamName = mi.getTeamHostName();
                    loserTeamId = mi.getTeamVisitorId(); loserTeamName = mi.getTeamVisitorName();
                } else if ((mi.getGoalsScoredHost() + second.getGoalsScoredVisitor()) ==
                        (mi.getGoalsScoredVisitor() + second.getGoalsScoredHost())) {
                    // same number of goals, away rules
                    if (mi.getGoalsScoredVisitor() > second.getGoalsScoredVisitor()) {
                        winnerTeamId = mi.getTeamVisitorId(); winnerTeamName = mi.getTeamVisitorName();
                        loserTeamId = mi.getTeamHostId(); loserTeamName = mi.getTeamHostName();
                    } else {
                        winnerTeamId = second.getTeamVisitorId(); winnerTeamName = second.getTeamVisitorName();
                        loserTeamId = second.getTeamHostId(); loserTeamName = second.getTeamHostName();
                    }
                } else {
                    // visitor of the first leg won on aggregate
                    winnerTeamId = mi.getTeamVisitorId(); winnerTeamName = mi.getTeamVisitorName();
                    loserTeamId = mi.getTeamHostId(); loserTeamName = mi.getTeamHostName();
                }
            } else {
                // one game, simple
                winnerTeamId = mi.getGoalsScoredHost() > mi.getGoalsScoredVisitor() ? mi.getTeamHostId() : mi.getTeamVisitorId();
                winnerTeamName = mi.getGoalsScoredHost() > mi.getGoalsScoredVisitor() ? mi.getTeamHostName() : mi.getTeamVisitorName();

                loserTeamId = mi.getGoalsScoredHost() > mi.getGoalsScoredVisitor() ? mi.getTeamVisitorId() : mi.getTeamHostId();
                loserTeamName = mi.getGoalsScoredHost() > mi.getGoalsScoredVisitor() ? mi.getTeamVisitorName() : mi.getTeamHostName();
            }

            // Checked before the callback, so an unplayed pairing is never reported, though
            // earlier pairings already have been.
            if ((!mi.isPerformed()) || (second != null && !second.isPerformed())) {
                throw new IllegalArgumentException(String.format("ERROR: One of the matches did not perform, matches: %s %s. targetCompetitionStage: '%s'",
                        mi, (second != null) ? ", " + second : "", targetStage.toString()));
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
