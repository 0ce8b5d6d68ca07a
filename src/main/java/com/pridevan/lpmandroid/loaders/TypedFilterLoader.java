package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

import com.pridevan.lpmandroid.activities.BaseActivity;

/**
 * loader that creates a cursor filtered by type and subtype in a background thread
 */
public final class TypedFilterLoader extends BaseCursorLoader {

    /**
     * stores filter data for the loader itself
     */
    private byte filterType = 1;
    /**
     * These defaults of 1 never take effect, because the only constructor always overwrites both
     * fields.
     */
    private byte filterSubtype = 1;

    /**
     * constructs the loader
     *
     * @param context application context
     * @param filterType filter type
     * @param filterSubtype filter subtype
     */
    public TypedFilterLoader(Context context, byte filterType, byte filterSubtype) {
        super(context);
        this.filterType = filterType;
        this.filterSubtype = filterSubtype;
    }

    /**
     * creates a cursor in an async worker thread
     *
     * @return SQLite cursor (or null if error)
     */
    @Override
    public final Cursor createCursor() {
        // Any exception from the query is logged and null is returned, so the client receives no
        // data instead of a failed load.
        Cursor cursor = null;
        try {
            LpmDatabase lpmDatabase = LpmDatabase.getInstance();
            cursor = lpmDatabase.getTeamsByLeagueGroup(filterType, filterSubtype);
        } catch (Exception exp) {
            BaseActivity.logException(exp);
        }
        return cursor;
    }

    @Override
    public final Object loadInBackground() {
        return this.createCursor();
    }
}
