/*
 * Lists the players whose ref_loaned_team_id equals the given team id. Each row has the player's
 * kind, id, name and loan_time, and the owning team's name, joined through ref_team_id and
 * returned as team_name.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

public final class PlayerLoanCursorLoader extends BaseCursorLoader {

        private String sortColumn;
        private int loanedTeamId;
        
        public PlayerLoanCursorLoader(Context context, String sortColumn, int loanedTeamId) {
            super(context);
            
            this.sortColumn = sortColumn;
            this.loanedTeamId = loanedTeamId;
            
        }
  
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            String sortColumn = this.sortColumn;
            int loanedTeamId = this.loanedTeamId;
            String sqlQuery;
            
            // Null defaults to loan_time. "name" is rewritten to p.name because teams also has a
            // name column, and a bare name would not say which one. Other values pass through. No
            // direction is appended, so SQLite's default ascending order applies.
            if (sortColumn == null) {
                sortColumn = "loan_time";
            } else {
                if ("name".equals(sortColumn)) {
                    sortColumn = "p.name";
                }
            }
            sqlQuery = String.format(
                    "SELECT p.%1$s, p.%2$s, t.%3$s AS %4$s, p.%5$s, p.%11$s " +
                    "FROM %6$s p INNER JOIN %7$s t ON p.%8$s=t.%9$s " +
                    "WHERE %10$s=? " +
                    "ORDER BY %12$s",
                    // arguments:
                    "player_kind",                              // 1
                    "_id",                                      // 2
                    "name",                                     // 3
                    "team_name",                                // 4
                    "loan_time",                                // 5
                    "team_players",                             // 6
                    "teams",                                    // 7
                    "ref_team_id",                              // 8
                    "_id",                                      // 9
                    "ref_loaned_team_id",                       // 10
                    "name",                                     // 11
                    sortColumn                                  // 12
            );
            String [] args = new String [] {
                    String.valueOf(loanedTeamId)
            };
            // The cursor is not moved to its first row.
            Cursor cursor = db.db.rawQuery(sqlQuery, args);            
            return cursor;
                   
        }

        @Override
        public final Object loadInBackground() {
            return createCursor();
        }

}
