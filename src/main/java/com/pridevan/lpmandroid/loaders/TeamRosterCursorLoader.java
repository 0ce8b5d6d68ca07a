/*
 * Loads six columns for the player's own team from team_players through SQLiteQueryBuilder,
 * filtered by ref_team_id bound to GameEngine's myTeamIdText, and sorted by the constructor's
 * column or by kind then name.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.pridevan.lpmandroid.engine.GameEngine;

public final class TeamRosterCursorLoader extends BaseCursorLoader {
    
        private String sortColumn;
        
        public TeamRosterCursorLoader(Context context, String sortColumn) {
            super(context);
            
            this.sortColumn = sortColumn;
            
        }
  
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            String [] columns = new String [] {
                    "_id",
                    "player_kind",
                    "name",
                    "form",
                    "resistance",
                    "birth_year"
            };
            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            sqb.setTables("team_players");
            String sort;
            // Null or empty sorts by player_kind, then name. Any other value becomes the whole
            // ORDER BY clause unchanged, so it may carry its own direction.
            if (this.sortColumn == null || this.sortColumn.isEmpty()) {
                sort = "player_kind, name";
            } else {
                sort = this.sortColumn;
            }
            String selection = String.format("%1$s=?", "ref_team_id");
            // The team id is read at query time, so the roster follows whatever team GameEngine
            // holds when the load runs.
            String[] selectionArgs = new String[] {
                    GameEngine.getInstance().myTeamIdText
            };
            return sqb.query(db.db, columns, 
                    selection, selectionArgs, null, null, sort);        
        }

        @Override
        public final Object loadInBackground() {
           return createCursor();
        }

}
