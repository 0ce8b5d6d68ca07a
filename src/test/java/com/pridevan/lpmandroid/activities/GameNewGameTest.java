/*
 * Builds new games through the new-game screen and checks what a started game holds: the chosen
 * team, league 1, the stored difficulty level, the starting money, fresh tables and the
 * in-progress and clean-exit flags. It also checks the guards of Start. Without a permanent
 * purchase the bundled data set is refused with a toast and no team is written. With nothing
 * chosen, Start asks for a data set first and then for a team.
 */
package com.pridevan.lpmandroid.activities;

import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new game from the launcher, and the purchase check of the bundled data set. */
@RunWith(RobolectricTestRunner.class)
public class GameNewGameTest {

    /**
     * Runs a single-value SQL query on the game database and narrows the long result to int; the
     * queries used here return counts.
     */
    private static int count(String sql) {
        return (int) android.database.DatabaseUtils.longForQuery(LpmDatabase.getInstance().db, sql, null);
    }

    @Test
    public void newGameStartsOnTheChosenTeamWithTheMoneyOfItsDifficulty() throws Exception {
        ActivityController<BeginningActivity> begin = openNewGameOnBundledDataSet();
        BeginningActivity b = begin.get();
        TableWithHeaderFragment teams = (TableWithHeaderFragment) b.getFragmentManager().findFragmentById(R.id.available_teams);
        chooseTeam(b, 1);
        // The name is read from the list's child at index 1, the same index passed to chooseTeam,
        // so it can be compared with the engine's team once the game starts.
        String chosen = ((TextView) teams.listView.getChildAt(1).findViewById(android.R.id.text1)).getText().toString();
        pressStart(b, 3);
        // Home opens only after the game has been set up, so the wait lasts until an activity
        // start is queued.
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        HomeActivity home = next(b, HomeActivity.class).get();

        GameEngine engine = GameEngine.getInstance();
        assertEquals(home.getString(R.string.menu_home), home.getActionBar().getTitle().toString());
        assertEquals(chosen, engine.teamName);
        assertEquals(1, engine.currentLeague);
        // The level passed to pressStart is the one stored under difficulty_level in the misc
        // table.
        assertEquals(3, LpmDatabase.getInstance().getMiscIntOrDefault("difficulty_level", 0));
        // 5,000,000 / cost divisor 1 (league 1) x 0.75 for level 3, and the start bonus 3,000
        assertEquals(0, new BigDecimal(3753000).compareTo(engine.getMoney()));
        // Twelve table rows exist at the start and none has a game counted yet.
        assertEquals(12, count("SELECT COUNT(*) FROM group_stats WHERE games_count = 0"));
        assertTrue(AppSettings.isGameInProgress());
        // The clean-exit flag is off while a game runs, so an abrupt end from here would be
        // treated as a crash on the next launch.
        assertFalse(AppSettings.isAppExitedProperly());
    }

    @Test
    public void startIsRefusedWithoutThePurchaseAndAcceptedWithIt() throws Exception {
        reset();
        ActivityController<BeginningActivity> begin = openNewGameScreen();
        BeginningActivity b = begin.get();
        chooseBundledDataSet(begin);
        chooseTeam(b, 0);
        pressStart(b, 2);
        // After settle, the refused start has produced its toast and opened no activity.
        settle();
        assertEquals(b.getString(R.string.msg_error_starting_game), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).peekNextStartedActivity());
        assertFalse(AppSettings.isGameInProgress());
        // No team id was written, so a refused start leaves the database without a chosen team.
        assertNull(LpmDatabase.getInstance().getMiscInteger("my_team_id"));

        // The purchase is added while the screen is paused; resuming it lets the screen see the
        // purchase before Start is pressed again.
        begin.pause();
        addPurchase(IapManager.permanentFeatureId);
        begin.resume();
        pressStart(b, 2);
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        next(b, HomeActivity.class);
        assertTrue(GameEngine.isRunning());
    }

    @Test
    public void startAsksForADataSetThenForATeam() throws Exception {
        reset();
        ActivityController<BeginningActivity> begin = openNewGameScreen();
        BeginningActivity b = begin.get();
        b.findViewById(R.id.btn_start).performClick();
        assertEquals(b.getString(R.string.message_no_dataset_selected), dialogMessage());
        // Yes closes the no-data-set dialog; the second Start then fails on the missing team
        // instead, and the engine is never started.
        clickYes();
        chooseBundledDataSet(begin);
        b.findViewById(R.id.btn_start).performClick();
        assertEquals(b.getString(R.string.warning_no_team_selected), dialogMessage());
        assertFalse(GameEngine.isRunning());
    }
}
