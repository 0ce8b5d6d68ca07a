/*
 * Loads the team_players rows whose _id equals the player id of any selected match. It returns
 * player_kind, name and _id sorted by player_kind. The ids are bound as query arguments rather
 * than written into the SQL text.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.pridevan.lpmandroid.models.SelectedTeamPlayerMatch;

public final class SelectedPlayersLoader extends BaseCursorLoader {

    /**
     * stores an array of selected players
     */
    private SelectedTeamPlayerMatch[] selectedMatches;

    /**
     * constructs the loader
     *
     * @param context application context
     * @param selectedMatches array of selected player matches
     */
    public SelectedPlayersLoader(Context context, SelectedTeamPlayerMatch[] selectedMatches) {
        super(context);
        this.selectedMatches = selectedMatches;
    }

    /**
     * creates a cursor in an async worker thread
     *
     * @return SQLite cursor (or null if no players are selected)
     */
    @Override
    public final Cursor createCursor() {
        LpmDatabase lpmDatabase = LpmDatabase.getInstance();
        Cursor cursor = null;
        SelectedTeamPlayerMatch[] selectedPlayers = this.selectedMatches;
        // A null array gives a null cursor; an empty array still runs a query, with an empty
        // placeholder list.
        if (selectedPlayers != null) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String[] args = new String[selectedPlayers.length];
            StringBuilder playerIds = new StringBuilder();
            // Adds one "?" per player, separated by commas, and stores each id as a string; for
            // three players the list is "?,?,?" and args holds three ids in the same order.
            for (int i = 0; i < selectedPlayers.length; ++i) {
                playerIds.append("?");
                if (i < selectedPlayers.length - 1) {
                    playerIds.append(",");
                }
                args[i] = String.valueOf(selectedPlayers[i].getPlayerId());
            }
            String[] projection = { "player_kind", "name", "_id" };
            // %2$s takes the placeholder list, giving "_id IN (?,?,?)" for three players.
            String selection = String.format("%1$s IN (%2$s)", "_id", playerIds);
            String sortOrder = "player_kind ASC";
            qb.setTables("team_players");
            cursor = qb.query(lpmDatabase.db, projection, selection, args, null, null, sortOrder);
            // Moves to the first row on the worker thread so the query runs there; on an empty
            // result it returns false and there is no current row.
            cursor.moveToFirst();
        }
        return cursor;
    }

    @Override
    public final Object loadInBackground() {
        return this.createCursor();
    }
}
