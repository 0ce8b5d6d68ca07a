/*
 * Runs one knockout stage of a competition, played as a single match or as two legs. Pairings come
 * from round 1 of the stage's selected team IDs: the first half of the list hosts the second half.
 * Matches are built lazily and saved to the database, and a second leg is mirrored from the stored
 * first leg. After the stage's last game ends, it goes through every pairing to post history
 * messages, unlock achievements, publish news and give coach awards to the two finalists.
 */
package com.pridevan.lpmandroid.models.stage;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Competition;
import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.selector.SelectorCompetitionStageCup;

import java.util.Map;

/**
 * The cup competition stage.
 */
public final class CupStage extends CompetitionStage {
    /**
     * If set to true, a winner message is sent to the news manager.
     */
    boolean notifyWinners;
    /**
     * If set to true, a loser message is sent to the news manager.
     */
    boolean notifyLosers;

    /**
     * The two notify flags only decide whether news posts are made in onGameEnded. Team selection
     * and match building do not use them.
     */
    public CupStage(Competition competition, int stageNumber, String name, int teamCount,
                    boolean twoLegged, boolean shuffleTeams, boolean notifyWinners, boolean notifyLosers) {
        super(competition, stageNumber, name, teamCount, twoLegged, shuffleTeams);

        this.notifyWinners = notifyWinners;
        this.notifyLosers = notifyLosers;
    }

    @Override
    protected final int getGameCount() {
        // A stage with fewer than two teams has no games. Otherwise there is one game, or two when
        // two-legged, e.g. 8 teams two-legged gives 2.
        if (getTeamCount() > 1) {
            return twoLegged ? 2 : 1;
        }
        return 0;
    }

    @Override
    public final void onGameChanged(final int gameNumber) {
    }

    @Override
    public final String getGameTitle(final int gameNumber) {
        int gameCount = getGameCount();

        // Valid game numbers run from 1 to getGameCount(), so for a stage with no games every
        // number throws.
        if (gameNumber > gameCount) { throw new IllegalArgumentException("Wrong gameNumber: " + gameNumber + " for Competition Stage: " + this); }
        if (gameNumber <= 0) { throw new IllegalArgumentException("Wrong value of the gameNumber: " + gameNumber); }

        // The return-game label is added only for even game numbers in a two-legged stage, which
        // in practice means game 2.
        return String.format(BaseActivity.getResString(R.string.lbl_CompetitionStageCup_game_number), this.name, twoLegged && (gameNumber % 2 == 0) ? BaseActivity.getResString(R.string.msg_return_game) : "");
    }

    @Override
    public final boolean trySelectTeams() {
        // Selects a single round without per-round saving. selectTeams then needs the groups to
        // produce exactly teamCount IDs, stores them as round 1, and fails otherwise.
        return selectTeams(1, false);
    }

    @Override
    public final MatchInfo[] getMatches(final int round, final int game) {

        // Stored matches are returned as they are. New matches are built and inserted only when
        // nothing is stored yet for this stage, game and round.
        MatchInfo[] result = LpmDatabase.getInstance().getMatchesForStage(stageNumber, game, round);

        if (result == null) {
            // The second leg is derived from the stored first leg with host and visitor swapped,
            // so both legs keep the same pairings. If the first leg was never built, this returns
            // null.
            if (game == 2) {
                MatchInfo[] firstGameMatches = LpmDatabase.getInstance().getMatchesForStage(stageNumber, 1, round);
                if (firstGameMatches == null) { return null; }

                result = new MatchInfo[firstGameMatches.length];

                for (int i = 0; i < result.length; i++) {
                    result[i] = new MatchInfo(-1,
                            firstGameMatches[i].getTeamVisitorName(), firstGameMatches[i].getTeamVisitorId(),
                            firstGameMatches[i].getTeamHostName(), firstGameMatches[i].getTeamHostId(),
                            stageNumber, game, round, 0);
                }

                LpmDatabase.getInstance().insertMatchInfos(result);
            } else {
                // This may load the saved selection or run team selection. It returns null when
                // the selectors are not ready or not enough teams were found, and then no matches
                // exist yet.
                final int[] selectedTeamIds = getSelectedTeamIds(round);
                if (selectedTeamIds == null) { return null; }

                final Map<Integer, String> teamNames = loadTeamNames(selectedTeamIds);

                // Pairs the first half of the list against the second half. For example, IDs
                // [a,b,c,d,e,f,g,h] give a–e, b–f, c–g and d–h. With an odd count, integer
                // division leaves the last ID unpaired.
                result = new MatchInfo[selectedTeamIds.length / 2];

                for (int i = 0; i < result.length; i++) {
                    int homeTeamId = selectedTeamIds[i];
                    int visitorTeamId = selectedTeamIds[result.length + i];

                    if (game == 1) { // first leg
                        result[i] = new MatchInfo(-1, teamNames.get(homeTeamId), homeTeamId, teamNames.get(visitorTeamId), visitorTeamId, stageNumber, game, round, 0);
                    } else if (game == 2) { // return match
                        result[i] = new MatchInfo(-1, teamNames.get(visitorTeamId), visitorTeamId, teamNames.get(homeTeamId), homeTeamId, stageNumber, game, round, 0);
                    } else {
                        // With at least one pairing, any game number other than 1 or 2 ends in
                        // this exception.
                        throw new IllegalArgumentException("Wrong game number in the '" + this.toString() + "': " + game);
                    }
                }

                LpmDatabase.getInstance().insertMatchInfos(result);
            }
        }

        return result;
    }

    @Override
    public final MatchInfo[] getMatchesForRound(final int gameNumber) {
        // A cup stage uses only round 1, so this passes 1 as the round.
        return getMatches(1, gameNumber);
    }

    @Override
    public final void onGameEnded(final int gameNumber) {
        // Runs first so that, after the last game, deferred finishers are applied and games
        // refreshed before the messages below are built.
        super.onGameEnded(gameNumber);

        //only when all the matches were played
        if (gameNumber == getGameCount()) {
            // The stage is the final when it has exactly two teams, which means a single pairing.
            final boolean isFinal = this.getTeamCount() == 2;
            final int myTeamId = GameEngine.getInstance().myTeamId;

            SelectorCompetitionStageCup.forEachPairing(this, new SelectorCompetitionStageCup.ResultCallback() {
                @Override
                public void onTeamPair(int winnerTeamId, int loserTeamId, final String winnerTeamName, final String loserTeamName) {
                    // History messages and achievements are produced only for the pairing that
                    // includes the player's team.
                    if (winnerTeamId == myTeamId || loserTeamId == myTeamId) {
                        String message;
                        int messageType;

                        if (isFinal) {
                            if (winnerTeamId == myTeamId) {
                                messageType = GameEngine.MessageType.WIN;
                                message = String.format(BaseActivity.getResString(R.string.msg_history_competition_won), competition.getName());

                                // Achievements are unlocked only when enabled. The competition's
                                // international flag picks which achievement is used.
                                if (GameEngine.getInstance().isAchievementsEnabled()) {
                                    BaseActivity.unlockAchievement(competition.isInternational() ? R.string.achievement_win_international_competition : R.string.achievement_win_domestic_competition);
                                    BaseActivity.reportAction(GameEngine.winCompetitionAction);
                                }
                            } else {
                                messageType = GameEngine.MessageType.FINALIST;
                                message = String.format(BaseActivity.getResString(R.string.msg_history_competition_finalist), competition.getName());

                                if (GameEngine.getInstance().isAchievementsEnabled()) {
                                    BaseActivity.unlockAchievement(competition.isInternational() ? R.string.achievement_international_competition_finalist : R.string.achievement_domestic_competition_finalist);
                                    BaseActivity.reportAction(GameEngine.finalistCompetitionAction);
                                }
                            }
                        } else {
                            if (winnerTeamId == myTeamId) {
                                CompetitionStage nextCompetitionStage = competition.getNextStage(CupStage.this);
                                messageType = GameEngine.MessageType.ADVANCE;
                                // Names the next stage when the competition has one. Otherwise a
                                // fallback message names the competition.
                                message = nextCompetitionStage != null ? String.format(BaseActivity.getResString(R.string.msg_history_advance_to_next_comp_stage2), nextCompetitionStage.name) : String.format(BaseActivity.getResString(R.string.msg_history_advance_to_next_comp_stage), competition.getName());
                            } else {
                                messageType = GameEngine.MessageType.FALLING;
                                message = String.format(BaseActivity.getResString(R.string.msg_history_falling_away_from_comp2), name);
                            }
                        }

                        GameEngine.getInstance().addHistoryMessage(message, messageType);
                        // Status is refreshed right after the history message is added, so the
                        // change shows at once.
                        GameEngine.getInstance().refreshStatus();
                    }

                    // News is posted for every pairing, not just the player's, when the flags are
                    // set. The winner text names the competition, while the loser text names this
                    // stage.
                    if (notifyWinners) {
                        NewsManager.getInstance().postCompetitionStageMessage(String.format(isFinal ? BaseActivity.getResString(R.string.msg_competition_stage_cup_final_winner) : BaseActivity.getResString(R.string.msg_competition_stage_cup_winner), winnerTeamName, competition.getName()));
                    }

                    if (notifyLosers) {
                        NewsManager.getInstance().postCompetitionStageMessage(String.format(isFinal ? BaseActivity.getResString(R.string.msg_competition_stage_cup_final_looser) : BaseActivity.getResString(R.string.msg_competition_stage_cup_looser), loserTeamName, name));
                    }

                    // assign coach awards when it's the final of the competition
                    if (isFinal) {
                        // In the final, both coaches get an award whether or not the player's team
                        // took part, but only when a coach id above zero is found for the team.
                        int winnerCoachTeamId = LpmDatabase.getInstance().getTeamCoachId(winnerTeamId);
                        if (winnerCoachTeamId > 0) {
                            String message = String.format(BaseActivity.getResString(R.string.msg_history_competition_won), competition.getName());
                            LpmDatabase.getInstance().addCoachAward(winnerCoachTeamId, message, winnerTeamName);
                        }

                        int loserCoachTeamId = LpmDatabase.getInstance().getTeamCoachId(loserTeamId);
                        if (loserCoachTeamId > 0) {
                            String message = String.format(BaseActivity.getResString(R.string.msg_history_competition_finalist), competition.getName());
                            LpmDatabase.getInstance().addCoachAward(loserCoachTeamId, message, loserTeamName);
                        }
                    }
                }
            });
        }
    }
}
