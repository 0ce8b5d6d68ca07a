/*
 * Returns every country ordered by name, positioned on its first row. An empty table causes an
 * IllegalArgumentException to be thrown out of createCursor, and so out of loadInBackground.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

public final class CountriesCursorLoader extends BaseCursorLoader {
   
        public CountriesCursorLoader(Context context) {
            super(context);   
        }
  
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            
            String sqlQuery = String.format(
                    "SELECT * FROM %1$s " +
                    "ORDER BY %2$s ASC",
                    // arguments:
                    "countries",
                    "name"
            );
            Cursor cursor = db.db.rawQuery(sqlQuery, null);            
            // The cursor is closed before the exception is thrown, so the failed cursor is not
            // left open.
            if (!cursor.moveToFirst()) {
                cursor.close();
                throw new IllegalArgumentException("Unable to find any countries!");
            }
            return cursor;
        }

        @Override
        public final Object loadInBackground() {
            return createCursor();
        }
}
