/*
 * Lists coaches from view_coaches_info, leaving out any coach whose ref_team_id matches the
 * player's team and the database's unknown-coach id. Mode 0 keeps every other coach. Mode 1 keeps
 * coaches whose ref_country_id equals db.getNationalLeagueId(). Any other mode keeps coaches whose
 * ref_country_id differs from it. The constructor fixes the sort column and direction, and each
 * branch binds its own arguments in placeholder order.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

import com.pridevan.lpmandroid.engine.GameEngine;

public final class CoachesCursorLoader extends BaseCursorLoader {

        private String sortColumn;
        private boolean ascending;
        private int mode;
        private boolean includeZero;
        
        public CoachesCursorLoader(Context context, String sortColumn, 
                boolean ascending, int mode, boolean includeZero) {
            super(context);
            
            this.sortColumn = sortColumn;
            this.ascending = ascending;
            this.mode = mode;
            this.includeZero = includeZero;
        }
  
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            String sortColumn = this.sortColumn;
            boolean ascending = this.ascending;
            int mode = this.mode;
            boolean includeZero = this.includeZero;
            
            if (sortColumn == null) {
                // A null column defaults to result_factor; any other value is used as given.
                sortColumn = "result_factor";
            }
            // The appended text gives, for example, "result_factor COLLATE LOCALIZED  DESC", which
            // sorts text with Android's locale-aware collation.
            sortColumn += " COLLATE LOCALIZED ";
            String sqlQuery;
            String [] args;
            if (mode == 0) { // any coach:
                sqlQuery = String.format(
                        "SELECT * FROM %1$s " +
                        "WHERE %2$s != ? AND %5$s != ? AND %2$s < ? " + 
                        "ORDER BY %3$s %4$s",
                        // arguments: 
                        "view_coaches_info",
                        "ref_team_id",
                        sortColumn,
                        (ascending ? "ASC" : "DESC"),
                        "_id"
                );
                // The third value fills the "ref_team_id < ?" bound: "0" when includeZero is true
                // and "100000" when it is false.
                args = new String [] {
                        GameEngine.getInstance().myTeamIdText,
                        String.valueOf(db.getCoachUnknownId()),
                        (includeZero ? "0" : "100000")
                };
            } else if (mode == 1){ // national coaches only:
                // This is the same filter as mode 0 plus ref_country_id = ?, so four placeholders
                // are bound, with the national league id third.
                sqlQuery = String.format(
                        "SELECT * FROM %1$s " +
                        "WHERE %2$s != ? AND %5$s != ? AND %6$s = ? AND %2$s < ? " +
                        "ORDER BY %3$s %4$s",
                        // arguments: 
                        "view_coaches_info",
                        "ref_team_id",
                        sortColumn,
                        (ascending ? "ASC" : "DESC"),
                        "_id",
                        "ref_country_id"
                );
                args = new String [] {
                     GameEngine.getInstance().myTeamIdText, 
                     String.valueOf(db.getCoachUnknownId()), 
                     String.valueOf(db.getNationalLeagueId()),
                     (includeZero ? "0" : "100000")
                };
            } else { // foreign coaches only:
                // Any mode other than 0 or 1, for example 2 or -1, lands here; the query is the
                // mode 1 query with = replaced by !=.
                sqlQuery = String.format(
                        "SELECT * FROM %1$s " +
                        "WHERE %2$s != ? AND %5$s != ? AND %6$s != ? AND %2$s < ? " +
                        "ORDER BY %3$s %4$s",
                        // arguments: 
                        "view_coaches_info",
                        "ref_team_id",
                        sortColumn,
                        (ascending ? "ASC" : "DESC"),
                        "_id",
                        "ref_country_id"
                );
                args = new String [] {
                      GameEngine.getInstance().myTeamIdText,
                      String.valueOf(db.getCoachUnknownId()),
                      String.valueOf(db.getNationalLeagueId()),
                      (includeZero ? "0" : "100000")
                };
            } 
            
            return db.db.rawQuery(sqlQuery, args);            
        }

        @Override
        public final Object loadInBackground() {
            return createCursor();
        }

}
