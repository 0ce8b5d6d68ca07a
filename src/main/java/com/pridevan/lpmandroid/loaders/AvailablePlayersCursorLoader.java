/*
 * Lists players from other teams whose on_sale value equals MarketState.ON_SALE - 1, joined to
 * their team for its name and extended with the LpmDatabase.PARAMS_AVG_SQL expression. In filtered
 * mode the teams are limited to one league and group. Otherwise they are limited to teams whose
 * ref_country_id differs from the player's own country id. Both modes leave out the player's own
 * team (myTeamIdText), and both sort with the same mapped ORDER BY term.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

import com.pridevan.lpmandroid.engine.GameEngine;

public final class AvailablePlayersCursorLoader extends BaseCursorLoader {

        private final int leagueId, groupId;
        private final boolean filtered;
        private String sortColumn;
        
        public AvailablePlayersCursorLoader(Context context, String sortColumn, int leagueId, int groupId, boolean filtered) {
            super(context);
            
            this.sortColumn = sortColumn;
            this.leagueId = leagueId;
            this.groupId = groupId;
            this.filtered = filtered;
        }
  
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            /* Parameters */
            int leagueId = this.leagueId;
            int groupId = this.groupId;
            String sortColumn;
            boolean filteredList = this.filtered;
            
            // The requested sort is mapped to an ORDER BY term that is always ascending. Null or
            // empty becomes player_kind. "team_name" becomes t.name, because both tables have a
            // name column. "params_avg" stays unprefixed, with player_kind as a tie-breaker.
            // Anything else gets the p. prefix; for example "birth_year" becomes "p.birth_year
            // ASC".
            if (this.sortColumn == null || this.sortColumn.isEmpty()) {
                sortColumn = "player_kind ASC";
            }
            else {
                if ("team_name".equals(this.sortColumn)) {
                    sortColumn = "t.name ASC";
                } else if ("params_avg".equals(this.sortColumn)) {
                    sortColumn = "params_avg ASC, player_kind ASC";
                } else {
                    sortColumn = "p." + this.sortColumn + " ASC";
                }
            }
            
            String sqlQuery;
            String [] args;
            // The two branches differ only in their WHERE clause and bound arguments; the selected
            // columns and sort are the same.
            if (filteredList) {
                sqlQuery = String.format(
                        "SELECT p.%9$s, p.%10$s, p.%11$s, p.%12$s, p.%13$s, t.%14$s AS %15$s, %17$s " +
                        "FROM %1$s p INNER JOIN %2$s t ON p.%3$s=t.%4$s WHERE t.%5$s=? AND t.%6$s=? AND t.%7$s != ? "
                        + "AND %8$s == ? " +
                        "ORDER BY %16$s",
                        // arguments:
                        "team_players",              // 1
                        "teams",                     // 2
                        "ref_team_id",               // 3                 
                        "_id",                       // 4                
                        "league",                    // 5  
                        "_group",                    // 6  
                        "_id",                       // 7  
                        "on_sale",                   // 8  
                        "_id",                       // 9  
                        "player_kind",               // 10  
                        "birth_year",                // 11  
                        "name",                      // 12  
                        "price",                     // 13  
                        "name",                      // 14                
                        "team_name",                 // 15
                        sortColumn,                       // 16
                        LpmDatabase.PARAMS_AVG_SQL        // 17     
                        );
                
                // The order must match the four placeholders: league, _group, the team _id to
                // exclude, then on_sale. The bound on-sale value is one less than the ON_SALE
                // constant.
                args = new String[] {
                        String.valueOf(leagueId),
                        String.valueOf(groupId),
                        GameEngine.getInstance().myTeamIdText,
                        String.valueOf(GameEngine.MarketState.ON_SALE - 1)
                };
            } else {
                // Arguments 5 and 6 are not referenced by this template, but they must stay in
                // place, because the positional specifiers such as %16$s and %18$s count from the
                // start of the argument list.
                sqlQuery = String.format(
                      "SELECT p.%9$s, p.%10$s, p.%11$s, p.%12$s, p.%13$s, t.%14$s AS %15$s, %18$s "
                      + "FROM %1$s p "          // 1
                      + "INNER JOIN %2$s t "    // 2
                      + "ON p.%3$s=t.%4$s "     // 3, 4 - teamId, _id             
                      + "WHERE t.%17$s != ? "   // 17 - country id
                      + "AND t.%7$s != ? "      // 7  - team _id    
                      + "AND %8$s == ? "         // 8  - onSale
                      + "ORDER BY %16$s",        // 16  
                      // arguments:
                      "team_players",              // 1
                      "teams",                     // 2
                      "ref_team_id",               // 3                 
                      "_id",                       // 4                
                      "league",                    // 5                            
                      "_group",                    // 6                 
                      "_id",                       // 7 
                      "on_sale",                   // 8 
                      "_id",                       // 9 
                      "player_kind",               // 10 
                      "birth_year",                // 11 
                      "name",                      // 12 
                      "price",                     // 13 
                      "name",                      // 14                
                      "team_name",                 // 15
                      sortColumn,                       // 16
                      "ref_country_id",                 // 17 
                      LpmDatabase.PARAMS_AVG_SQL        // 18 
                    );
                
                // Three values for the three placeholders, in order: the country id to exclude,
                // the own team id to exclude, and the on_sale value.
                args = new String[] {
                    String.valueOf(GameEngine.getInstance().getMyCountryId()),
                    GameEngine.getInstance().myTeamIdText,
                    String.valueOf(GameEngine.MarketState.ON_SALE - 1)
                };
            }
            // Unlike some other loaders, this one does not move the cursor to its first row.
            return db.db.rawQuery(sqlQuery, args);            
        }

        @Override
        public final Object loadInBackground() {
            return createCursor();
        }
}
