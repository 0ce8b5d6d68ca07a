/*
 * Moves the team at a given group position into a target league and group. apply() validates and
 * requires targetLeague and targetGroup to be positive. It then reads the team at that position
 * from the cached standings, for the selected group or for every group. For each such team it may
 * post a news message and, for the player's team, records promotion or relegation history. It
 * grants a coach award when the team moves to a lower-numbered league and finally calls
 * GameEngine.changeTeamLeagueGroup. Smaller league numbers count as higher leagues throughout.
 */
package com.pridevan.lpmandroid.models.finisher;

import android.util.SparseArray;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;

public final class GroupPositionChangeFinisher extends GroupStageFinisher {

    private int targetLeague;
    private int targetGroup;
    /**
     * true skips the news message but not the league change or the history entries.
     */
    private boolean suppressMessage;

    public GroupPositionChangeFinisher(CompetitionStage stage, int number, boolean deferred,
                                       int position, int targetLeague, int targetGroup, int group, boolean suppressMessage) {
        super(stage, number, deferred, position, group);
        this.targetLeague = targetLeague;
        this.targetGroup = targetGroup;
        this.suppressMessage = suppressMessage;
    }

    @Override
    public String toString() {
        return String.format("FinisherGroupPositionChangeLeagueGroup (%1$d), targetLeague: %2$d, targetGroup: %3$d",
                number, targetLeague, targetGroup);
    }

    @Override
    public final void apply() {

        validate();
        // Unlike the cup variant there is no fallback group, so both targets must be real league
        // and group numbers.
        if (this.targetLeague <= 0 || this.targetGroup <= 0)
            throw new IllegalArgumentException("Wrong values in the finisher: " + toString() + ", targetLeague: " +
                    targetLeague+ ", targetGroup: " + targetGroup);

        SparseArray<LpmDatabase.GroupStanding[]> standings = groupStandings();

//        getting the array of the standings for the entire league when group == 0
        int startGroup = group == 0 ? 1 : group;
        // group 0 covers groups 1 through groupCount; any other value covers only that group.
        int maxGroup = group == 0 ? getGroupStage().groupCount : group;

        int myTeamId = GameEngine.getInstance().myTeamId;
        for (int g = startGroup; g <= maxGroup; g++) {
            LpmDatabase.GroupStanding[] currentGroup = standings.get(g);
            if (currentGroup == null)
                throw new IllegalArgumentException("No cached group stats in the finisher: " + toString() + ", group: " + g);
            if (position > currentGroup.length)
                throw new IllegalArgumentException("Wrong position value in the finisher: " + toString() + ", group: " + g + ", position: " + position);

//            getting the LpmDatabase.GroupStanding object for the team at the given position
            LpmDatabase.GroupStanding st = currentGroup[position -1];
//            Sanity check if the element from the array is the one with the expected position:
            if (st.currentStanding != position)
                throw new IllegalArgumentException("Problem in the finisher: " + toString() + ", group: " + g + "." +
                        " Retrieved standing is different than team's position: " + st.currentStanding + ", position: " + position);

            int teamId = st.teamId;
            String teamName;

            if (!suppressMessage) {
                teamName = st.teamName;
                // The message names the team and the numeric target league.
                String message = String.format(BaseActivity.getResString(R.string.msg_team_will_play_in_league), teamName, targetLeague);
                NewsManager.getInstance().postCompetitionStageMessage(message);
            }

            if (teamId == myTeamId) {
                // Read before changeTeamLeagueGroup runs, so the comparison still sees the
                // player's old league.
                int currenLeague = GameEngine.getInstance().currentLeague;
                // A smaller league number is treated as promotion, for example moving from league
                // 3 to league 2.
                if (targetLeague < currenLeague) {
                    String msg = String.format(BaseActivity.getResString(R.string.msg_history_promiotion_to_higher_league), GameEngine.getInstance().leaguesInfo.getInfo(targetLeague).name);
                    GameEngine.getInstance().addHistoryMessage(
                            msg,
                            GameEngine.MessageType.PROMOTION);

                    // Achievements and the promotion counter are touched only when the engine has
                    // achievements enabled.
                    if (GameEngine.getInstance().isAchievementsEnabled()) {
                        BaseActivity.unlockAchievement(R.string.achievement_going_up);
                        BaseActivity.incrementEventCounter(GameEngine.PROMOTION_EVENT);
                    }

                    GameEngine.getInstance().onPlayerLeagueChanged();

                } else if (targetLeague > currenLeague) {
                    // A larger target number is a relegation; a move within the same league adds
                    // no history entry.
                    GameEngine.getInstance().addHistoryMessage(String.format(BaseActivity.getResString(R.string.msg_history_drop_to_lower_league), GameEngine.getInstance().leaguesInfo.getInfo(targetLeague).name),
                            GameEngine.MessageType.RELEGATION);

                    GameEngine.getInstance().onPlayerLeagueChanged();
                }
            }
            // Read before changeTeamLeagueGroup below, because afterwards it would equal
            // targetLeague and no award would follow.
            int previousLeague = (LpmDatabase.getInstance().getTeamLeague(teamId));
            if (targetLeague < previousLeague) {
                // Applies to every promoted team, not only the player's, and only when the team
                // has a coach id above 0.
                int coachId = (LpmDatabase.getInstance().getTeamCoachId(teamId));
                // add some coaches awards for promotion
                if (coachId > 0) {
                    String desc = String.format(BaseActivity.getResString(R.string.msg_history_promiotion_to_higher_league), GameEngine.getInstance().leaguesInfo.getInfo(targetLeague).name);
                    String teamNameNow = (LpmDatabase.getInstance().getTeamName(teamId));
                    LpmDatabase.getInstance().addCoachAward(coachId, desc, teamNameNow);
                }
            }

            // Done last, so every league comparison above uses the team's old league.
            GameEngine.getInstance().changeTeamLeagueGroup(teamId, targetLeague, targetGroup);
        }
    }
}
