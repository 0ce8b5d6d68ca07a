package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

/**
 * Loads the players of one team, each joined with the name of their country, in an order picked by
 * a sort field name.
 */
public final class TeamPlayersLoader extends BaseCursorLoader {

    /**
     * stores data required to load players
     */
    private String teamId;
    private String sortOrder;

    /**
     * constructs the loader
     *
     * @param context application context
     * @param teamId team id
     * @param sortOrder sort order (typically a field name)
     */
    public TeamPlayersLoader(Context context, String teamId, String sortOrder) {
        super(context);
        this.teamId = teamId;
        this.sortOrder = sortOrder;
    }

    /**
     * creates a cursor in an async worker thread
     *
     * @return SQLite cursor (or null if no team id is set)
     */
    @Override
    public final Cursor createCursor() {
        LpmDatabase lpmDatabase = LpmDatabase.getInstance();
        String playerId = teamId;
        String sortField = this.sortOrder;
        // a few sort fields get their own ordering, any other field is sorted ascending, then by name
        String sortOrder = sortField == null ? "player_kind,name COLLATE LOCALIZED ASC"
                : sortField.equals("birth_year") ? "p." + sortField + " DESC,name COLLATE LOCALIZED ASC"
                : sortField.equals("name") ? "p.name COLLATE LOCALIZED ASC"
                : sortField.equals("country_name") ? "p.ref_country_id ASC,name COLLATE LOCALIZED ASC"
                : sortField.equals("params_avg") ? "params_avg ASC,player_kind COLLATE LOCALIZED ASC"
                : sortField.equals("goals_scored") ? "goals_scored ASC,goals_lost DESC,player_kind COLLATE LOCALIZED ASC"
                : "p." + sortField + " ASC,name COLLATE LOCALIZED ASC";
        String[] selectionArgs = { playerId };
        Cursor cursor;
        // A null team id gives a null cursor instead of a query, and deliverResult passes that on
        // as no data.
        if (playerId == null) {
            cursor = null;
        } else {
            // Format arguments are taken by position, so %7$s and %8$s produce "c.name AS
            // country_name"; reordering the argument list changes the SQL.
            String query = String.format("SELECT p.*, %9$s, %10$s, c.%7$s AS %8$s FROM %1$s p INNER JOIN %2$s c ON p.%3$s = c.%4$s WHERE p.%5$s = ? ORDER BY %6$s", "team_players", "countries", "ref_country_id", "_id", "ref_team_id", sortOrder, "name", "country_name", LpmDatabase.PARAMS_AVG_SQL, "goals_scored");
            cursor = lpmDatabase.db.rawQuery(query, selectionArgs);
            // Moving to the first row makes the query run here on the worker thread, not later
            // when the cursor is first read.
            cursor.moveToFirst();
        }
        return cursor;
    }

    @Override
    public final Object loadInBackground() {
        return this.createCursor();
    }
}
