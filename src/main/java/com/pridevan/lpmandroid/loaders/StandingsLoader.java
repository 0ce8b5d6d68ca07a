package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

import com.pridevan.lpmandroid.activities.BaseActivity;

/**
 * Loads the standings of one group of a competition stage, with the team names, in table order.
 */
public final class StandingsLoader extends BaseCursorLoader {

    private final int competitionStageId;
    private final int group;

    public StandingsLoader(Context context, int competitionStageId, int group) {
        super(context);
        this.competitionStageId = competitionStageId;
        this.group = group;
    }

    @Override
    public final Cursor createCursor() {
        if (!LpmDatabase.isDatabaseOpen()) {
            BaseActivity.log("Accessing the standings when there is no active DB!");
            return null;
        }
        return LpmDatabase.getInstance().getGroupStatsWithNames(competitionStageId, group);
    }
}
