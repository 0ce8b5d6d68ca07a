/*
 * Pays a bonus to the player's club if it finishes at a given position in a group. apply()
 * validates, then loads the cached standings. It reads the team at that position in the selected
 * group, or in each group when group is 0. Only when that team is the player's is bonus added as
 * income and as a national or international statistic.
 */
package com.pridevan.lpmandroid.models.finisher;

import android.util.SparseArray;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;

public final class GroupPositionBonusFinisher extends GroupStageFinisher {

    private int bonus;

    public GroupPositionBonusFinisher(CompetitionStage stage, int number, boolean deferred, int position, int bonus, int group) {
        super(stage, number, deferred, position, group);
        this.bonus = bonus;
    }

    @Override
    public String toString() {
        return String.format("FinisherGroupPositionBonus (%1$d), bonus: %2$d", number, bonus);
    }

//        group == 0 applies the rule to every group, otherwise only to the given group
    @Override
    public final void apply() {

        validate();
        SparseArray<LpmDatabase.GroupStanding[]> standings = groupStandings();

        int startGroup = group == 0 ? 1 : group;
        // Example: group 0 with groupCount 3 visits groups 1 to 3, while group 2 visits only group
        // 2.
        int maxGroup = group == 0 ? getGroupStage().groupCount : group;

        for (int g = startGroup; g <= maxGroup; g++) {
            LpmDatabase.GroupStanding[] currentGroup = standings.get(g);
            if (currentGroup == null)
                throw new IllegalArgumentException("No cached group stats in the finisher: " + toString() + ", group: " + g);
            // position is 1-based and validate() already rejected values below 1, so this check
            // bounds the array index from above.
            if (position > currentGroup.length)
                throw new IllegalArgumentException("Wrong position value in the finisher: " + toString() + ", group: " + g + ", position: " + position);

            LpmDatabase.GroupStanding st = currentGroup[position-1];
            // The array is expected to be sorted by standing, so index position-1 must hold that
            // standing.
            if (st.currentStanding != position)
                throw new IllegalArgumentException("Problem in the finisher: " + toString() + ", group: " + g + "." +
                        " Retrieved standing is different than team's position: " + st.currentStanding + ", position: " + position);

            if (st.teamId == GameEngine.getInstance().myTeamId) {
                GameEngine.getInstance().addIncome(bonus, R.string.event_inc_competition_match_bonus);
                if (stage.competition.isNational()) GameEngine.getInstance().getStatistics().setBonusReceivedNational(bonus);
                else GameEngine.getInstance().getStatistics().setBonusReceivedInternational(bonus);
            }
        }
    }
}
