package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

/**
 * Loads the teams of the country with the given record id from the shared database instance.
 */
public final class RecordIdLoader extends BaseCursorLoader {

    /**
     * stores data required to load a cursor record id
     */
    private long recordId;

    /**
     * constructs the loader
     *
     * @param context application context
     * @param recordId record id
     */
    public RecordIdLoader(Context context, long recordId) {
        super(context);
        this.recordId = recordId;
    }

    /**
     * creates a cursor in an async worker thread
     *
     * @return SQLite cursor
     */
    @Override
    public final Cursor createCursor() {
        LpmDatabase lpmDatabase = LpmDatabase.getInstance();
        return lpmDatabase.getTeamsByCountry(recordId);
    }

    @Override
    public final Object loadInBackground() {
        return this.createCursor();
    }
}
