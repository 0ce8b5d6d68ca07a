/*
 * Pays the player's club a bonus when it appears in a decided cup pairing. apply() requires a
 * CupStage, then walks the pairings reported by SelectorCompetitionStageCup.forEachPairing. When
 * the player's team is the winner it credits winBonus, and when it is the loser it credits
 * lostBonus. Each payment is added as income and also recorded as a national or international
 * bonus statistic, chosen by the stage's competition.
 */
package com.pridevan.lpmandroid.models.finisher;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;
import com.pridevan.lpmandroid.models.stage.CupStage;
import com.pridevan.lpmandroid.models.selector.SelectorCompetitionStageCup;

public final class CupBonusFinisher extends Finisher {

    /**
     * Amount credited when the player's team wins a pairing; lostBonus is the amount for losing
     * one.
     */
    int winBonus;
    int lostBonus;

    public CupBonusFinisher(CompetitionStage stage, int number, boolean deferred, int winBonus, int lostBonus) {
        super(stage, number, deferred);
        this.winBonus = winBonus;
        this.lostBonus = lostBonus;
    }

    @Override
    public String toString() {
        return String.format("FinisherCupWinLostBonus (%1$d), bonus win: %2$d, bonus lost: %3$d",
                number, winBonus, lostBonus);
    }

    @Override
    public final void apply() {
        // Read once before iterating, so every callback compares against the same player team id.
        final int myTeamId = GameEngine.getInstance().myTeamId;
        // The cast passed to forEachPairing needs a CupStage; any other stage kind fails here
        // before any income is added.
        if (!(stage instanceof CupStage)) {
            throw new IllegalArgumentException("The competition stage in the cup finisher '" + toString() + "' is not a cup stage: " + stage);
        }
        SelectorCompetitionStageCup.forEachPairing((CupStage)stage, new SelectorCompetitionStageCup.ResultCallback() {
            @Override
            public void onTeamPair(int winnerTeamId, int loserTeamId, String winnerTeamName, String loserTeamName) {
                // Check for the player team in it
                if (winnerTeamId == myTeamId) {
                    GameEngine.getInstance().addIncome(winBonus, R.string.event_inc_competition_match_bonus);
                    // isNational() on the stage's competition decides which statistic counter
                    // receives the amount, the same split as in the loser branch.
                    if (stage.competition.isNational()) {
                        GameEngine.getInstance().getStatistics().setBonusReceivedNational(winBonus);
                    } else {
                        GameEngine.getInstance().getStatistics().setBonusReceivedInternational(winBonus);
                    }
                }

                // Checked independently of the winner test, so a pairing the player lost still
                // pays lostBonus.
                if (loserTeamId == myTeamId) {
                    GameEngine.getInstance().addIncome(lostBonus, R.string.event_inc_competition_match_bonus);
                    if (stage.competition.isNational()) {
                        GameEngine.getInstance().getStatistics().setBonusReceivedNational(lostBonus);
                    } else {
                        GameEngine.getInstance().getStatistics().setBonusReceivedInternational(lostBonus);
                    }
                }
            }
        });
    }
}
