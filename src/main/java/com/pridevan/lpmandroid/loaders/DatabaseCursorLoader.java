/*
 * Runs LpmDatabase.getClubHistory in the background; loadInBackground returns exactly the cursor
 * createCursor obtains.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

public final class DatabaseCursorLoader extends BaseCursorLoader {
  
    public DatabaseCursorLoader(Context context) {
        super(context);  
    }
  
    @Override
    public final Cursor createCursor() {
           return LpmDatabase.getInstance().getClubHistory();
    }

    @Override
    public final Object loadInBackground() {
        return createCursor();
    }

}
