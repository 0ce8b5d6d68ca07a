/*
 * Sets the number of groups for one country in the engine's league info, then saves that info to
 * the database so the new count is persisted beyond memory.
 */
package com.pridevan.lpmandroid.models.finisher;

import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;

public final class FinisherUpdateGroupsCount extends Finisher {

    // groups count to set for the given country
    private int groupsCount;
    private int countryId;

    public FinisherUpdateGroupsCount(CompetitionStage stage, int number, boolean isImmediate, int groupsCount, int countryId) {
        super(stage, number, isImmediate);
        this.groupsCount = groupsCount;
        this.countryId = countryId;
    }

    @Override
    public void apply() {
        GameEngine.getInstance().leaguesInfo.updateGroupsCount(groupsCount, countryId);

        GameEngine.getInstance().leaguesInfo.saveToDb();
    }
}
