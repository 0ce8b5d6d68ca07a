/*
 * Opens the bundled data set's file directly to confirm it ships at schema version 0. It then
 * loads the file through LpmDatabase.replaceDatabase and checks that the upgrade steps have run:
 * version 8, with the added columns, tables and views present and filled as expected. Closing and
 * reopening the database must leave the version at 8. text and number read the first column of the
 * first row of a query.
 */
package com.pridevan.lpmandroid.loaders;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevan.lpmandroid.models.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pridevan.lpmandroid.GameTestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bundled data set opens through LpmDatabase and its own upgrade from version 0 runs on it. */
@RunWith(RobolectricTestRunner.class)
public class DataSetUpgradeTest {

    /**
     * Reads only the first row's first column; a query with no rows makes getString throw.
     */
    private static String text(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    /**
     * A NULL result (for example SUM over no rows) gives parseInt(null), which throws
     * NumberFormatException rather than returning 0.
     */
    private static int number(SQLiteDatabase db, String sql) {
        return Integer.parseInt(text(db, sql));
    }

    @Test
    public void bundledDataSetOpensAndUpgradesFromVersionZeroOnce() throws Exception {
        reset();
        String file = GameData.getDataSets().get(0).getDbSourceFilePath();
        // The version is read before replaceDatabase, so the 0 is the version of the file as
        // shipped.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, raw.getVersion());
        raw.close();

        LpmDatabase.replaceDatabase(file);
        SQLiteDatabase db = LpmDatabase.getInstance().db;
        // 8 is the version after the last upgrade step.
        assertEquals(8, db.getVersion());
        // steps 2, 3, 6, 7: new columns and tables
        assertEquals(0, number(db, "SELECT SUM(goals_assisted + goals_lost) FROM team_players"));
        // Counts are never negative, so a sum of 0 means all three are empty: no history, no
        // negotiations and no news with the new flag or date set.
        assertEquals(0, number(db, "SELECT COUNT(*) FROM club_history") + number(db, "SELECT COUNT(*) FROM negotiations")
                + number(db, "SELECT COUNT(*) FROM news WHERE is_hidden != 0 OR date_txt IS NOT NULL"));
        // step 4: the advertisements view over the news
        assertEquals(0, number(db, "SELECT COUNT(*) FROM view_advertisements"));
        // step 5: coach contracts, countries and past teams, the coaches and TPV views
        assertEquals(0, number(db, "SELECT COUNT(*) FROM coaches WHERE _id IN (SELECT ref_coach_id FROM teams)"
                + " AND (contract_remaining NOT BETWEEN 1 AND 3 OR prev_teams_count != 1)"));
        // prev_teams is a ';'-terminated list. Coach 14 has one entry, matching the
        // prev_teams_count of 1 checked just above.
        assertEquals("Nordby IF;", text(db, "SELECT prev_teams FROM coaches WHERE _id = 14"));
        assertEquals(2, number(db, "SELECT ref_country_id FROM coaches WHERE _id = 14"));
        assertEquals(8, number(db, "SELECT COUNT(*) FROM coaches WHERE ref_country_id = 4 AND contract_remaining = 0"
                + " AND _id NOT IN (SELECT ref_coach_id FROM teams)"));
        // The same 8 coaches from country 4 have no team and appear in the view with ref_team_id
        // -1 and the name 'No team'.
        assertEquals(8, number(db, "SELECT COUNT(*) FROM view_coaches_info WHERE ref_team_id = -1 AND team_name = 'No team'"));
        assertEquals("Hillport Town", text(db, "SELECT team_name FROM view_coaches_info WHERE _id = 4"));
        assertEquals(16, number(db, "SELECT members_count FROM view_team_tpvs WHERE ref_team_id = 3"));
        assertTrue(number(db, "SELECT tpv FROM view_team_tpvs WHERE ref_team_id = 3") > 30000);

        // a second open does not run the steps again
        LpmDatabase.closeDatabase();
        // getInstance opens the file again after the close; the version stays 8.
        assertEquals(8, LpmDatabase.getInstance().db.getVersion());
    }
}
