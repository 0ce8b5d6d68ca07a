/*
 * Shared base for finishers that act on a position in a group stage. getGroupStage() casts the
 * stage or throws. groupStandings() fills the GroupStage's standings cache from the database on
 * first use and returns the cached copy afterwards. validate() checks position and group before
 * subclasses index into those standings.
 */
package com.pridevan.lpmandroid.models.finisher;

import android.util.SparseArray;

import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;
import com.pridevan.lpmandroid.models.stage.GroupStage;

public abstract class GroupStageFinisher extends Finisher {

    /**
     * 1-based place within a group.
     */
    int position;
//    0 - all groups; 1 - first group, 2 - second group, etc.
    int group;

    public GroupStageFinisher(CompetitionStage stage, int number, boolean deferred, int position, int group) {
        super(stage, number, deferred);
        this.position = position;
        this.group = group;
    }

    protected final GroupStage getGroupStage() {
        if (!(stage instanceof GroupStage)) throw new IllegalArgumentException("Non group stage at the group stage's finisher: " + stage + ", finisher: " + toString());
        return (GroupStage)stage;
    }

    /**
     * The cache lives on the GroupStage, so every finisher of the same stage shares the standings
     * loaded by the first call, and later calls do not reread the database.
     */
    protected final SparseArray<LpmDatabase.GroupStanding[]> groupStandings() {
        GroupStage groupStage = getGroupStage();
        if (groupStage.groupStandings == null) {
            groupStage.groupStandings = new SparseArray<>();
            for (int g = 1; g <= groupStage.groupCount; g++) {
                LpmDatabase.GroupStanding[] groups = LpmDatabase.getInstance().getGroupStats(groupStage.stageNumber, g);
                groupStage.groupStandings.append(g, groups);
            }
        }
        return groupStage.groupStandings;
    }

    protected final void validate() {
        if (groupStandings() == null)
            throw new IllegalArgumentException("No cached group stats in the finisher: " + toString());
        // position is 1-based; 0 or below would index before the start of the array.
        if (position <= 0)
            throw new IllegalArgumentException("Wrong position value in the finisher: " + toString() + ", group: " + group + ", position: " + position);
        // group 0 passes as "all groups"; a value above groupCount would name a group with no
        // standings.
        if (this.group > getGroupStage().groupCount)
            throw new IllegalArgumentException("Wrong group number in the finisher: " + toString() + ", group: " + group);
    }
}
