/*
 * Lists players joined to their teams, either for the player's own team or for every team in one
 * league and group. Both queries add the aliases player_name, team_name, p_goals_scored and
 * p_games_count, plus the PARAMS_AVG_SQL expression. They sort by the constructor's column with
 * locale-aware collation and the chosen direction. The cursor is moved to its first row before it
 * is returned.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

import com.pridevan.lpmandroid.engine.GameEngine;

public final class TeamPlayersCursorLoader extends BaseCursorLoader {
     
        /**
         * The initial value 1 is always overwritten by the constructor.
         */
        private byte league = 1;
        private byte group = 1;
        private boolean byCurrentTeam = false;
        private String sortColumn;
        private boolean ascending;
        private int position;
        
        public TeamPlayersCursorLoader(Context context, byte league, byte group, boolean forCurrentTeam,
                String sortColumn, boolean ascending) {
            super(context);
            
            this.league = league;
            this.group = group;
            this.byCurrentTeam = forCurrentTeam;
            this.sortColumn = sortColumn;
            this.ascending = ascending;
            position = -1;
        }
        
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            byte league = this.league;
            byte group = this.group;
            boolean byCurrentTeam = this.byCurrentTeam;
            String sql;
            // For example, "player_name" with ascending true gives "player_name COLLATE LOCALIZED
            // ASC". The column is used as given, with no default.
            String orderByClause = String.format("%s COLLATE LOCALIZED %s", sortColumn, ascending ? "ASC" : "DESC");
            String[] args;
           
             if (byCurrentTeam) {
                    // SELECT * brings in the _id of both tables, so p._id is selected again as _id
                    // to give the player's id under that name. Aliases with a p_ prefix keep the
                    // player's stats separate from any same-named team columns.
                    sql = String.format(
                            "SELECT *, p._id as _id, p.%1$s AS %2$s, t.%3$s AS %4$s, " +
                            "p.%9$s AS %10$s, p.%11$s AS %12$s, %7$s, %14$s " +
                            "FROM %5$s p INNER JOIN %6$s t ON p.%7$s=t.%8$s " +
                            "WHERE p.%7$s=? " +
                            "ORDER BY %13$s;",
                            // arguments:
                            "name",                          // 1
                            "player_name",                   // 2
                            "name",                          // 3
                            "team_name",                     // 4
                            "team_players",                  // 5
                            "teams",                         // 6
                            "ref_team_id",                   // 7
                            "_id",                           // 8
                            "goals_scored",                  // 9
                            "p_goals_scored",                // 10
                            "games_count",                   // 11
                            "p_games_count",                 // 12
                            orderByClause,                   // 13
                            LpmDatabase.PARAMS_AVG_SQL       // 14
                    );
                    // One value is bound, for p.ref_team_id, and it is read from GameEngine when
                    // the query runs.
                    args = new String [] {
                      GameEngine.getInstance().myTeamIdText
                    };
                } else {
                    // The same columns as above, but the filter is on the team's league and _group
                    // instead of the player's team reference.
                    sql = String.format(
                            "SELECT *, p._id as _id, p.%1$s AS %2$s, t.%3$s AS %4$s, " +
                            "p.%11$s AS %12$s, p.%13$s AS %14$s, %16$s " +
                            "FROM %5$s p INNER JOIN %6$s t ON p.%7$s=t.%8$s " +
                            "WHERE t.%9$s=? AND t.%10$s=? " +
                            "ORDER BY %15$s;",
                            // arguments:
                            "name",                          // 1
                            "player_name",                   // 2
                            "name",                          // 3
                            "team_name",                     // 4
                            "team_players",                  // 5
                            "teams",                         // 6
                            "ref_team_id",                   // 7
                            "_id",                           // 8
                            "league",                        // 9
                            "_group",                        // 10
                            "goals_scored",                  // 11
                            "p_goals_scored",                // 12
                            "games_count",                   // 13
                            "p_games_count",                 // 14
                            orderByClause,                   // 15
                            LpmDatabase.PARAMS_AVG_SQL       // 16
                    );
                    // The bytes are bound as decimal text; for example league 2 and group 1 give
                    // {"2", "1"}.
                    args = new String [] {
                            String.valueOf(league),
                            String.valueOf(group)
                    };
                }
             Cursor cursor = db.db.rawQuery(sql, args);
             // The cursor is moved to its first row even when it is empty, and the result of the
             // move is ignored.
             cursor.moveToFirst();
             return cursor;
        }

        @Override
        public final Object loadInBackground() {
            return createCursor();
        }

}
