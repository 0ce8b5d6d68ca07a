/*
 * Moves the winner or loser of each cup pairing into a target league and group. apply() requires a
 * CupStage and opens a named database transaction only when none is already running. For every
 * pairing it reads both teams' current league and group. The chosen team is passed to
 * GameEngine.changeTeamLeagueGroup unless it already sits in exactly the target league and group.
 * A targetGroup of 0 or below makes the moved team take its opponent's current group instead.
 */
package com.pridevan.lpmandroid.models.finisher;

import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;
import com.pridevan.lpmandroid.models.stage.CupStage;
import com.pridevan.lpmandroid.models.selector.SelectorCompetitionStageCup;

public final class CupLeagueGroupFinisher extends Finisher {

    boolean applyToWinner;
    int targetLeague;
    int targetGroup;

    public CupLeagueGroupFinisher(CompetitionStage stage, int number, boolean deferred, boolean applyToWinner,
                                  int targetLeague, int targetGroup) {
        super(stage, number, deferred);
        this.applyToWinner = applyToWinner;
        this.targetLeague = targetLeague;
        this.targetGroup = targetGroup;
    }

    @Override
    public String toString() {
        return String.format("FinisherCupSetLeagueGroup (%1$d), applyToWinner: %2$s, targetLeague: %3$d, targetGroup: %4$d",
                number, String.valueOf(applyToWinner), targetLeague, targetGroup);
    }

    @Override
    public void apply() {
        if (!(stage instanceof CupStage)) {
            throw new IllegalArgumentException("The competition stage in the cup finisher '" + toString() + "' is not a cup stage: " + stage);
        }
        final CupStage cupStage = (CupStage) stage;
        // When a caller already holds a transaction, these changes join it and only the opener
        // ends it.
        boolean shouldCommit = !LpmDatabase.getInstance().isTransactionInProgress();
        if (shouldCommit) LpmDatabase.getInstance().beginNamedTransaction("FinisherCupSetLeagueGroup");
        SelectorCompetitionStageCup.forEachPairing(cupStage, new SelectorCompetitionStageCup.ResultCallback() {
            @Override
            public void onTeamPair(int winnerTeamId, int loserTeamId, String winnerTeamName, String loserTeamName) {
                // 0 means no change for this pairing; any non-zero id is moved after the branch.
                int idToApply = 0;
                int targetGroupToApply = 0;
                // Index 0 holds the league and index 1 the group, as the comparisons below use
                // them.
                int[] winnerLeagueGroup = LpmDatabase.getInstance().getTeamLeagueGroup(winnerTeamId);
                int[] loserLeagueGroup = LpmDatabase.getInstance().getTeamLeagueGroup(loserTeamId);

                if (applyToWinner) {
                    if (targetLeague == winnerLeagueGroup[0] && targetGroup == winnerLeagueGroup[1]) {
                        // nothing to do here
                    } else {
                        idToApply = winnerTeamId;
                        // Example: with targetLeague 2, targetGroup 0 and the loser in league 2
                        // group 4, the winner moves to league 2 group 4.
                        targetGroupToApply = targetGroup > 0 ? targetGroup : loserLeagueGroup[1];
                    }
                } else {
                    if (targetLeague == loserLeagueGroup[0] && targetGroup == loserLeagueGroup[1]) {
                        // nothing to do here
                    } else {
                        idToApply = loserTeamId;
                        // Mirror of the winner branch: with targetGroup 0 the loser takes the
                        // winner's current group.
                        targetGroupToApply = targetGroup > 0 ? targetGroup : winnerLeagueGroup[1];
                    }
                }
                if (idToApply != 0) {
                    GameEngine.getInstance().changeTeamLeagueGroup(idToApply, targetLeague, targetGroupToApply);
                }
            }
        });
        // Ends the transaction opened above; skipped when the transaction belongs to an outer
        // caller.
        if (shouldCommit) LpmDatabase.getInstance().endNamedTransaction("FinisherCupSetLeagueGroup");
    }
}
