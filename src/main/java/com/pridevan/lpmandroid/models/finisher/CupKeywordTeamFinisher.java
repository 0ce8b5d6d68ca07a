/*
 * Stores one team id from a two-team cup stage under a database keyword. apply() accepts only a
 * CupStage with exactly two teams and expects forEachPairing to report exactly one pairing. It
 * keeps that pairing's winner or loser, depending on takeWinner, and writes the id with
 * putMiscInt. A second pairing, or no pairing at all, raises IllegalArgumentException instead.
 */
package com.pridevan.lpmandroid.models.finisher;

import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;
import com.pridevan.lpmandroid.models.stage.CupStage;
import com.pridevan.lpmandroid.models.selector.SelectorCompetitionStageCup;

public final class CupKeywordTeamFinisher extends Finisher {

    /**
     * true stores the winner's id, false the loser's.
     */
    boolean takeWinner;
    private String keyword;

    public CupKeywordTeamFinisher(CompetitionStage stage, int number, boolean deferred, boolean takeWinner, String assignedTeamDbKeyword) {
        super(stage, number, deferred);
        this.takeWinner = takeWinner;
        keyword = assignedTeamDbKeyword;
    }

    /**
     * Performs the applying of the Finisher rule.
     */
    @Override
    public final void apply() {

        if (!(this.stage instanceof CupStage))
            throw new IllegalArgumentException("Wrong competition kind in the finisher: " + toString() + ", CompetitionStage: " + this.stage);
        final CupStage cupStage = (CupStage)this.stage;
        // Two teams form a single pairing, which the one-result logic below relies on.
        if (cupStage.getTeamCount() != 2)
            throw new IllegalArgumentException("Wrong number of teams in the competition stage for the finisher: " + toString() + ", CompetitionStage: " + this.stage);

        // A one-element array lets the anonymous callback write the result; -1 means no team has
        // been found yet.
        final int[] teamId = {-1};
        SelectorCompetitionStageCup.forEachPairing((CupStage)this.stage, new SelectorCompetitionStageCup.ResultCallback() {
            @Override
            public final void onTeamPair(int winnerTeamId, int loserTeamId, String winnerTeamName, String loserTeamName) {
                // A second callback would overwrite the first result, so it is rejected instead.
                if (teamId[0] != -1)
                    throw new IllegalArgumentException("Another processing of the already found teamId for competitionStageCup: " + String.valueOf(cupStage));
                else
                    teamId[0] = takeWinner ? winnerTeamId : loserTeamId;
            }
        });
        // A value still at -1 means forEachPairing reported no pairing, so nothing is stored.
        if (teamId[0] == -1)
            throw new IllegalArgumentException("TeamId not set in competitionStageCup: " + cupStage);

        LpmDatabase.getInstance().putMiscInt(keyword, teamId[0]);
    }

    @Override
    public final String toString() {
        return String.format("FinisherCupFinalUpdateKeywordTeam (%1$d), takeWinner: %2$s, assignedTeamDbKeyword: %3$s",
                number, takeWinner, keyword);
    }
}
