/*
 * Lists every row of view_injured in ascending order of a caller-chosen column and returns the
 * cursor positioned on its first row.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

public final class InjuredPlayersCursorLoader extends BaseCursorLoader {

        private String sortColumn;
        
        public InjuredPlayersCursorLoader(Context context, String sortColumn) {
            super(context);
            
            this.sortColumn = sortColumn;
            
        }
  
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            String sortColumn = this.sortColumn;
            String sqlQuery;
            String sort;
            // Null or empty sorts by pause_count. Any other value is spliced into ORDER BY as
            // given, with ASC appended, so the order is always ascending.
            if (sortColumn == null || sortColumn.isEmpty()) {
                sort = "pause_count" + " ASC";
            } else {
                sort = sortColumn + " ASC";
            }
            sqlQuery = String.format(
                    "SELECT * FROM %1$s " +
                    "ORDER BY %2$s",
                    // arguments:
                    "view_injured",     
                    sort     
            );
            Cursor cursor = db.db.rawQuery(sqlQuery, null);   
            // The result is ignored, so an empty view still yields a valid cursor.
            cursor.moveToFirst();
            return cursor;
        }

        @Override
        public final Object loadInBackground() {
            return createCursor();
        }

}
