/*
 * Drives the hospital screen in a fresh game on a tall screen qualifier, so the lists lay out
 * enough rows to read children by index. The injure helper writes an injury straight into the
 * database, the way a match leaves one, before the screen is opened from the menu. The first test
 * works the injured list, the medical-cost slider and the wellness buttons through GameTestSupport
 * and SquadSteps helpers. After each action it checks the engine's money and state and the values
 * stored in the misc table. The second test plays match events until the injured player is fit and
 * checks that he has left the list.
 */
package com.pridevan.lpmandroid.activities;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.PlayerStatus;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static com.pridevan.lpmandroid.activities.SquadSteps.*;
import static com.pridevan.lpmandroid.format.AppUtils.formatCurrency;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Hospital (menu Players → Hospital): the injured players, the medical budget, the wellness centre and its costs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HospitalScreenTest {
    /**
     * Reads the formatted amount of a wellness row that is already laid out as a child of the
     * list.
     */
    private static String amountAt(HospitalActivity h, int row) {
        return ((TextView) h.wellnessTable.listView.getChildAt(row).findViewById(R.id.txt_amount)).getText().toString();
    }

    /** the player is injured for that many matches with that injury of the data set's list, as a match leaves him */
    private static void injure(long player, int pause, int injuryId) {
        // Two writes are needed: the status with its pause count on team_players, and a row in
        // injured_team_players naming the injury, which the test later compares against
        // ge.getInjury(injuryId).
        LpmDatabase.getInstance().setTeamPlayerStatus(player, pause, PlayerStatus.Injured);
        ContentValues row = new ContentValues();
        row.put("ref_player_id", player);
        row.put("ref_injury_id", injuryId);
        LpmDatabase.getInstance().db.insert("injured_team_players", null, row);
    }

    @Test
    public void injuredPlayersMedicalCostAndWellness() throws Exception {
        HomeActivity home = newGame(0, 2);
        GameEngine ge = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        String[] mine = { ge.myTeamIdText };
        // The lowest player _id of my team gives a fixed choice without depending on list order.
        long injured = android.database.DatabaseUtils.longForQuery(db.db, "SELECT MIN(_id) FROM team_players WHERE ref_team_id = ?", mine);
        // a match left him injured: status, pause, injury 2 of the data set's list
        injure(injured, 3, 2);

        ActivityController<HospitalActivity> c = openFromMenu(home, R.string.menu_hospital, HospitalActivity.class);
        HospitalActivity h = c.get();
        waitFor(() -> h.injuredTable.listView.getAdapter() != null && h.injuredTable.listView.getChildCount() == 1);
        assertEquals(db.getTeamPlayerName(injured), ((TextView) h.injuredTable.listView.getChildAt(0).findViewById(R.id.txt_name)).getText());
        // Touching the middle of the only row selects that player, and the info view must then
        // show the name of injury 2.
        touchRow(h.injuredTable, 0, 0.5f);
        assertEquals(ge.getInjury(2).getName(), h.injuryInfoView.getText().toString());

        // A single slider move must reach both the engine's value and the stored medical_cost
        // entry, so 3000 is checked in both places.
        slide((SeekBarLabelFragment) h.getFragmentManager().findFragmentById(R.id.seek_medical_cost), 3000);
        assertEquals(3000, ge.getMedicalCost().intValue());
        assertEquals(3000, db.getMiscBigDecimal("medical_cost", BigDecimal.ZERO).intValue());

        BigDecimal before = ge.getMoney();
        h.findViewById(R.id.btn_install_welness).performClick();
        assertEquals(h.getString(R.string.news_installed_wellness), dialogMessage());
        clickYes();
        assertTrue(ge.isWellnessInstalled());
        // The installation must take exactly 125000 from the club's money, measured as the
        // difference from the balance before the click.
        assertEquals(125000, before.subtract(ge.getMoney()).intValue()); // difficulty 2: price factor 1

        h.findViewById(R.id.btn_wellnes_team).performClick(); // the same amount for everybody
        ((SeekBar) dialog().findViewById(R.id.id_seek_bar)).setProgress(500);
        clickYes();
        // The player count is read from the database so that the expected total, 500 for each
        // player, holds for any squad size.
        int players = (int) android.database.DatabaseUtils.queryNumEntries(db.db, "team_players", "ref_team_id = ?", mine);
        waitFor(() -> h.wellnessTable.listView.getChildCount() > 1 && formatCurrency(500).equals(amountAt(h, 1)));
        assertEquals(500 * players, ge.getWellnessCost());
        touchRow(h.wellnessTable, 1, 0.5f); // one player gets more
        slide(h.wellnessCostSeekBar, 800);
        waitFor(() -> formatCurrency(800).equals(amountAt(h, 1)));
        // Raising one row from 500 to 800 adds 300 to the total; with 25 players, for example, it
        // goes from 12500 to 12800.
        assertEquals(500 * players + 300, ge.getWellnessCost());
        // Pausing the activity stores the per-player amounts in wellness_costs; the check looks
        // for the second row's item id followed by ":800".
        c.pause();
        assertTrue(db.getMiscString("wellness_costs", false).contains(h.wellnessTable.listView.getItemIdAtPosition(1) + ":800"));
    }

    @Test
    public void healedPlayerLeavesTheInjuredList() throws Exception {
        ActivityController<HomeActivity> home = startNewGame(0, 2);
        LpmDatabase db = LpmDatabase.getInstance();
        long injured = android.database.DatabaseUtils.longForQuery(db.db, "SELECT MIN(_id) FROM team_players WHERE ref_team_id = ?",
                new String[] { GameEngine.getInstance().myTeamIdText });
        // a match left him out of the next one with a bruised knee
        injure(injured, 1, 1);

        ActivityController<MatchActivity> mc = openFromMenu(home, R.string.menu_match, MatchActivity.class);
        // At most two events are played, and the loop stops as soon as the database reports the
        // player fit.
        for (int i = 0; i < 2 && !db.isTeamPlayerOk(injured); i++) playNextEvent(mc); // my team's next match: he sits it out and heals
        HospitalActivity h = openFromMenu(mc, R.string.menu_hospital, HospitalActivity.class).get();
        waitFor(() -> h.injuredTable.listView.getAdapter() != null);
        // The test checks that he is absent rather than that the list is empty, because the played
        // match may have injured others.
        for (int i = 0; i < h.injuredTable.listView.getAdapter().getCount(); i++) // others may have been hurt in it
            assertNotEquals(injured, h.injuredTable.listView.getItemIdAtPosition(i));
    }
}
