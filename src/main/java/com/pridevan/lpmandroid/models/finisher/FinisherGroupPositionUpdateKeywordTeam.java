/*
 * Stores the id of the team holding a given 1-based position in one specific group under a misc
 * database key, so later stages can read it. It reads the cached standings for that group, checks
 * that the position is in range and that the entry at index position - 1 really holds that
 * position, then writes the team id with putMiscInt. A SelectorTeamByKeyword reads such a value
 * from the key 'SELECTOR_TEAM_BY_KEYWORD_' plus its own keyword, so the stored key must use that
 * form to be found.
 */
package com.pridevan.lpmandroid.models.finisher;

import android.util.SparseArray;

import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;

/** Puts the selected team's id for the given position in the given group into misc. */
public final class FinisherGroupPositionUpdateKeywordTeam extends GroupStageFinisher {

    // this is where we assign the retrieved team id
    private String assignedTeamDbKeyword;

    public FinisherGroupPositionUpdateKeywordTeam(CompetitionStage stage, int number,
                                                  boolean isImmediate, int group, int position, String assignedTeamDbKeyword) {
        super(stage, number, isImmediate, group, position);
        this.assignedTeamDbKeyword = assignedTeamDbKeyword;
    }

    @Override
    public void apply() {
        validate();

        SparseArray<LpmDatabase.GroupStanding[]> groupStandingsCache = groupStandings();

        // this option works for only one group at a time
        if (group == 0) {
            // Group 0, which means every group in other finishers, is rejected here because the
            // key holds only one team id.
            throw new IllegalArgumentException("Wrong group number in the finisher: " + toString() + ", group: " + group);
        }

        LpmDatabase.GroupStanding standings[] = groupStandingsCache.get(group);
        if (standings == null) {
            throw new IllegalArgumentException("No cached group stats in the finisher: " + toString() + ", group: " + group);
        }

        if (position > standings.length) {
            throw new IllegalArgumentException("Wrong position value in the finisher: " + toString() + ", group: " + group +
                    ", position: " + position);
        }

        LpmDatabase.GroupStanding gs = standings[position - 1];

        // sanity check
        if (gs.currentStanding != position) {
            throw new IllegalArgumentException("Problem in the finisher: " + toString() + ", group: " + group +
                    ". Retrieved standing is different than team's position: " + gs.currentStanding +
                    ", position: " + position);
        }

        int teamId = gs.teamId;
        LpmDatabase.getInstance().putMiscInt(assignedTeamDbKeyword, teamId);
    }

    @Override
    public String toString() {
        return String.format("FinisherGroupPositionUpdateKeywordTeam (%1$d), assignedTeamDbKeyword: %2$s", number, assignedTeamDbKeyword);
    }
}
