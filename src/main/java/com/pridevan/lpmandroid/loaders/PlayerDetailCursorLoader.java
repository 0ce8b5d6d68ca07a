/*
 * Fetches a single team_players row by _id with all of its columns, plus the country's name as
 * country_name and the team's name as team_name, taken from joins on ref_country_id and
 * ref_team_id.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

public final class PlayerDetailCursorLoader extends BaseCursorLoader {
 
        private long playerId;
        
        public PlayerDetailCursorLoader(Context context, long playerId) {
            super(context);
            
            this.playerId = playerId;
        }
  
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            long playerId = this.playerId;
            // The joins are INNER, so a player whose country or team id has no matching row
            // returns no row at all. The aliases keep the two joined names apart from the player's
            // own name column.
            String sqlQuery = String.format(
                    "SELECT p.*, c.%1$s AS %12$s, t.%2$s AS %11$s FROM %3$s p " +
                    "INNER JOIN %4$s c ON p.%5$s=c.%6$s " +
                    "INNER JOIN %7$s t ON p.%8$s=t.%9$s " +
                    "WHERE p.%10$s=?",
                    // arguments:
                   "name",                  // 1
                   "name",                  // 2
                   "team_players",          // 3
                   "countries",             // 4
                   "ref_country_id",        // 5
                   "_id",                   // 6
                   "teams",                 // 7
                   "ref_team_id",           // 8
                   "_id",                   // 9
                   "_id",                   // 10
                   "team_name",             // 11
                   "country_name"           // 12
            );
            
            // The cursor is returned unmoved, and an unknown id gives an empty cursor.
            return db.db.rawQuery(sqlQuery, 
                    new String[] {
                     String.valueOf(playerId)
            });   
        }

        @Override
        public final Object loadInBackground() {
            return createCursor();
        }

}
