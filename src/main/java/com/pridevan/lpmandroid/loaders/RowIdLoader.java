package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

/**
 * Loads the players of the team with the given row id, passing no sort field.
 */
public final class RowIdLoader extends BaseCursorLoader {

    /**
     * stores data required to load records
     */
    private long rowId;

    /**
     * constructs the loader
     *
     * @param context application context
     * @param rowId row id
     */
    public RowIdLoader(Context context, long rowId) {
        super(context);
        this.rowId = rowId;
    }

    /**
     * creates a cursor in an async worker thread
     *
     * @return SQLite cursor
     */
    @Override
    public final Cursor createCursor() {
        LpmDatabase lpmDatabase = LpmDatabase.getInstance();
        // The numeric row id is passed on as text.
        String playerId = String.valueOf(rowId);
        return lpmDatabase.getTeamPlayersSorted(playerId, (String) null);
    }

    @Override
    public final Object loadInBackground() {
        return this.createCursor();
    }
}
