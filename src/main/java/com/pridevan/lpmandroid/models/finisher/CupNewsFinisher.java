/*
 * Posts competition news for every decided cup pairing. apply() requires a CupStage. For each
 * pairing from forEachPairing it posts winNewsText with "$$" replaced by the winner's name, and
 * lostNewsText with "$$" replaced by the loser's name. A null text skips that message.
 */
package com.pridevan.lpmandroid.models.finisher;

import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;
import com.pridevan.lpmandroid.models.stage.CupStage;
import com.pridevan.lpmandroid.models.selector.SelectorCompetitionStageCup;

public final class CupNewsFinisher extends Finisher {

    /**
     * News templates in which each "$$" is replaced with a team name; null disables that message.
     */
    String winNewsText;
    String lostNewsText;

    public CupNewsFinisher(CompetitionStage stage, int number, boolean deferred, String winNewsText, String lostNewsText) {
        super(stage, number, deferred);
        this.winNewsText = winNewsText;
        this.lostNewsText = lostNewsText;
    }

    @Override
    public String toString() {
        return String.format("FinisherCupNews (%1$d), news win: %2$s, news lost: %3$s", number, winNewsText, lostNewsText);
    }

    @Override
    public final void apply() {
        final int myTeamId = GameEngine.getInstance().myTeamId;
        if (!(stage instanceof CupStage)) {
            throw new IllegalArgumentException("The competition stage in the cup finisher '" + toString() + "' is not a cup stage: " + stage);
        }
        SelectorCompetitionStageCup.forEachPairing((CupStage)stage,
                new SelectorCompetitionStageCup.ResultCallback() {
                    @Override
                    public void onTeamPair(int winnerTeamId, int loserTeamId, String winnerTeamName, String loserTeamName) {
                        // Both messages are posted for every pairing, not only pairings that
                        // involve the player's team.
                        if (winNewsText != null)
                            NewsManager.getInstance().postCompetitionStageMessage(winNewsText.replace("$$", winnerTeamName));
                        if (lostNewsText != null)
                            NewsManager.getInstance().postCompetitionStageMessage(lostNewsText.replace("$$", loserTeamName));
                    }
                });
    }
}
