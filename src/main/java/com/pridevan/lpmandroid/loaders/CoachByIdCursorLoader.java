/*
 * Fetches the view_coaches_info row whose _id equals the coach id given to the constructor,
 * passing the long id as a bound string argument.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

public final class CoachByIdCursorLoader extends BaseCursorLoader {

        private long coachId;
        
        public CoachByIdCursorLoader(Context context, long coachId) {
            super(context);
            
            this.coachId = coachId;
        }
  
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            long coachId = this.coachId;
            String sqlQuery = String.format(
                    "SELECT * FROM %1$s " +
                    "WHERE %2$s == ?",
                    // arguments:
                    "view_coaches_info",
                    "_id"
            );
            
            // The cursor is not moved, so callers must position it. An id with no match gives an
            // empty cursor rather than an error.
            return db.db.rawQuery(sqlQuery, 
                    new String[] {
                     String.valueOf(coachId)
            });   
        }

        @Override
        public final Object loadInBackground() {
            return createCursor();
        }

}
