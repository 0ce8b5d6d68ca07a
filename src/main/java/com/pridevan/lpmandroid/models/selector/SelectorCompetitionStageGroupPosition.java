/*
 * Selects the team at one fixed position in each group of an earlier group stage, reading it from
 * the database by that stage's number. Exactly one team per group is expected, so a list of any
 * other size throws. If the player's team is among those selected, a history message naming this
 * selector's own stage is added and the next-stage achievement is unlocked.
 */
package com.pridevan.lpmandroid.models.selector;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;
import com.pridevan.lpmandroid.models.stage.GroupStage;

import java.util.List;

/** Returns all teams for one of the given positions (1st, 2nd, 3rd etc) in all the group stages of the given competition stage. */
public final class SelectorCompetitionStageGroupPosition extends Selector {
    /**
     * Linked after parsing through the pending map in Selector.fromJson; it must be set before
     * selectTeams or isReady runs.
     */
    public GroupStage targetStage;
    private int position;

    public SelectorCompetitionStageGroupPosition(CompetitionStage stage, int teamsCount, int id, int position) {
        super(stage, teamsCount, id);
        this.position = position;
    }

    @Override
    public String toString() {
        return String.format("SelectorCompetitionStageGroupPosition (%1$d), targetCompetitionStage: <will be set later>", id);
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public List<Integer> selectTeams(final int count) {
        List<Integer> list = LpmDatabase.getInstance().getGroupTeamIds(targetStage.stageNumber, position);

        // For example, with 4 groups and position 2, four runners-up are expected; the count
        // argument is ignored.
        if (list.size() != targetStage.groupCount) {
            throw new IllegalArgumentException("Problem with " + toString() + ". Expected number of teams: " +
                    targetStage.groupCount + ", retrieved: " + list.size());
        }

        // notify the player if their team has advanced
        int myId = GameEngine.getInstance().myTeamId;
        boolean found = false;
        // Each Integer is unboxed so it is compared by value with the player's team id.
        for (Integer teamId : list) {
            if (teamId == myId) {
                found = true;
                break;
            }
        }

        if (found) {
            String msg = String.format(BaseActivity.getResString(R.string.msg_history_advance_to_next_comp_stage2),
                    stage.name);
            GameEngine.getInstance().addHistoryMessage(msg, GameEngine.MessageType.STAGE_ADVANCE);

            GameEngine.getInstance();
            GameEngine.isResumeMode();
            BaseActivity.unlockAchievement(GameEngine.ACHIEVEMENT_NEXT_STAGE);
        }

        return list;
    }

    @Override
    public boolean isReady() {
        return targetStage.hasHappened();
    }
}
