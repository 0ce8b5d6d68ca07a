/*
 * Posts a news message for the team at a given 1-based position in one group, or in every group,
 * of a group stage, using cached standings. For each group it takes the standing at index position
 * - 1, checks that it really holds that position, and replaces "$$" in the news text with the
 * team's name. When the player's team finishes first or second, it also records a history message,
 * and first place can unlock an achievement. A first-placed league 1 team in a national
 * competition earns its coach an award.
 */
package com.pridevan.lpmandroid.models.finisher;

import android.util.SparseArray;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;

public final class FinisherGroupPositionNews extends GroupStageFinisher {

    /**
     * Template for the posted message, where each "$$" becomes the team name. When it is null,
     * apply posts nothing and also skips the history, achievement and coach-award steps.
     */
    private String newsText;

    public FinisherGroupPositionNews(CompetitionStage stage, int number, boolean isImmediate,
                                     int group, String userNewsText, int position) {
        super(stage, number, isImmediate, group, position);
        this.newsText = userNewsText;
    }

    @Override
    public String toString() {
        return String.format("FinisherGroupPositionNews (%1$d), news: %2$s", number, newsText);
    }

    @Override
    public void apply() {
        validate();

        SparseArray<LpmDatabase.GroupStanding[]> groupStandingsCache = groupStandings();

        // for all groups or for the selected one (the group count can only be 1 in this case)
        final int startingGroup = group == 0 ? 1 : group;
        // Group 0 means every group, so with groupCount 4 the loop visits 1 to 4; any other value
        // visits only that group. The cache must therefore be keyed by 1-based group number.
        final int maxGroup = group == 0 ? getGroupStage().groupCount : group;

        for (int i = startingGroup; i <= maxGroup; i++) {
            LpmDatabase.GroupStanding standings[] = groupStandingsCache.get(i);
            if (standings == null) {
                throw new IllegalArgumentException("No cached group stats in the finisher: " + toString() + ", group: " + i);
            }

            // here goes a message and achievement
            if (position > standings.length) {
                throw new IllegalArgumentException("Wrong position value in the finisher: " + toString() + ", group: " + i +
                        ", position: " + position);
            }

            // Position is 1-based, so position 1 reads index 0; a position above the group size
            // was already rejected above.
            LpmDatabase.GroupStanding gs = standings[position - 1];

            // sanity check
            if (gs.currentStanding != position) {
                throw new IllegalArgumentException("Problem in the finisher: " + toString() + ", group: " + i +
                        ". Retrieved standing is different than team's position: " + gs.currentStanding +
                ", position: " + position);
            }

            int teamId = gs.teamId;

            if (newsText != null) {
                String messageText = newsText.replace("$$", gs.teamName);
                NewsManager.getInstance().postCompetitionStageMessage(messageText);

                // Only the player's own team gets a history entry, and only for first or second
                // place; the achievement also needs achievements enabled, first place and
                // currentLeague 1.
                if (teamId == GameEngine.getInstance().myTeamId && (position == 1 || position == 2)) {
                    GameEngine.getInstance();
                    GameEngine.isResumeMode();
                    GameEngine.getInstance().addHistoryMessage(messageText, GameEngine.MessageType.FINAL_POSITION);

                    if (GameEngine.getInstance().isAchievementsEnabled() && position == 1) {
                        if (GameEngine.getInstance().currentLeague == 1) {
                            // achievement
                            BaseActivity.unlockAchievement(R.string.achievement_domestic_champion);
                            BaseActivity.unlockAchievement(GameEngine.ACHIEVEMENT_DOMESTIC_CHAMPION);
                        }
                    }
                }

                // give a reward to coaches if this is a national league
                if (stage.competition.isNational() && position == 1 && LpmDatabase.getInstance().getTeamLeague(teamId) == 1) {
                    // Reached only for a national competition winner whose team is in league 1; a
                    // coach id of 0 or less means no award is given.
                    int coachId = LpmDatabase.getInstance().getTeamCoachId(teamId);
                    if (coachId > 0) {
                        String teamName = LpmDatabase.getInstance().getTeamName(teamId);
                        LpmDatabase.getInstance().addCoachAward(coachId,
                                BaseActivity.getResString(R.string.msg_coach_award_domestic_champion),
                                teamName);
                    }
                }
            }
        }
    }
}
