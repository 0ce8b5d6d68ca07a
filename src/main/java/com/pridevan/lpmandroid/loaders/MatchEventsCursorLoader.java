/*
 * Selects all columns of view_match_events for one match and one side, through SQLiteQueryBuilder
 * with both values bound as arguments.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

public final class MatchEventsCursorLoader extends BaseCursorLoader {

    private boolean isHost;
    private int matchId;
    
        public MatchEventsCursorLoader(Context context, int matchId, boolean isHost) {
            super(context);
            
            this.isHost = isHost;
            this.matchId = matchId;            
        }
  
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            int matchId = this.matchId;
            boolean isHost = this.isHost;
            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            sqb.setTables("view_match_events");
            String selection = 
                    String.format("%1$s == ? AND %2$s == ?", 
                    // arguments:
                    "ref_match_id",  // 1
                    "is_host");      // 2
            // The boolean becomes "1" or "0" because selection arguments are strings compared with
            // an is_host column.
            String [] args = new String [] {
                    String.valueOf(matchId),
                    isHost ? "1" : "0"
            };
            
            // A null projection selects every column. No ORDER BY is given, so the row order is
            // whatever SQLite returns.
            return sqb.query(db.db, null, 
                    selection, args, null, null, null);   
        }

        @Override
        public final Object loadInBackground() {
            return createCursor();
        }

}
