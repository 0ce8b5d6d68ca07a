package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

/**
 * Loads credits matching part of a record name, sorted, from the shared database instance.
 */
public final class NameQueryLoader extends BaseCursorLoader {

    /**
     * stores data required to load a cursor
     */
    private String query;

    /**
     * constructs the loader
     *
     * @param context application context
     * @param query part of record name
     */
    public NameQueryLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    /**
     * creates a cursor in an async worker thread
     *
     * @return SQLite cursor
     */
    @Override
    public final Cursor createCursor() {
        LpmDatabase lpmDatabase = LpmDatabase.getInstance();
        return lpmDatabase.getCreditsSorted(this.query);
    }

    @Override
    public final Object loadInBackground() {
        return this.createCursor();
    }
}
