/*
 * Declares a list adapter fed by a database Cursor, with a selectable row and a replaceable
 * cursor.
 */
package com.pridevan.lpmandroid.adapters;

import android.database.Cursor;
import android.widget.ListAdapter;

public interface CursorListAdapter extends ListAdapter {

    void setSelectedPosition(int position);

    Cursor swapCursor(Cursor newCursor);
}
