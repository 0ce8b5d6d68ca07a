/*
 * Saves a game in two ways and loads it back in two: the Save button of the saved-games screen and
 * the Save action of Home's options menu, then loading from the new-game screen or from the
 * saved-games list. savedThenPlayedOn saves at event 0 and plays one event, so a loaded game shows
 * up as the calendar going back from 1 to 0. The Save action stays in the menu only while its
 * option is on.
 */
package com.pridevan.lpmandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved-games screen and the Save action save the game; a saved game is loaded on that screen or the new-game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameSaveLoadTest {

    /**
     * The index of the calendar event to be played next, used to tell the saved state (0) from the
     * played-on one (1).
     */
    private static int eventIndex() {
        return GameEngine.getInstance().getCalendar().getCurrentGameEventIndex();
    }

    /** a new game saved at its start on the saved-games screen, then one event played */
    private static ActivityController<HomeActivity> savedThenPlayedOn() throws Exception {
        ActivityController<HomeActivity> home = startNewGame(0, 2);
        ActivityController<GamesDataActivity> saved = openFromMenu(home, R.string.menu_saved_games, GamesDataActivity.class);
        GamesDataActivity screen = saved.get();
        // Saving shows a toast and adds a row to the saved-games table; the table fills in later,
        // hence the wait for exactly one row.
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.msg_game_saved), ShadowToast.getTextOfLatestToast());
        TableWithHeaderFragment table = (TableWithHeaderFragment) screen.getFragmentManager().findFragmentById(R.id.table_data_sets);
        waitFor(() -> table.listView.getAdapter() != null && table.listView.getAdapter().getCount() == 1);
        GameData game = (GameData) table.getItemAt(0);
        // The row's file name is the one stored as the last saved game, which the loading tests
        // choose by that name.
        assertEquals(AppSettings.getLastSavedGame(), game.fileNameCore);
        // The description starts with the team name and the game month at the save, July 2026.
        assertTrue(game.description.startsWith(GameEngine.getInstance().teamName + ", July 2026, "));
        back(saved, home);
        ActivityController<MatchActivity> match = openFromMenu(home, R.string.menu_match, MatchActivity.class);
        // One event is played after the save, so the running game is one event ahead of the saved
        // one.
        playNextEvent(match);
        back(match, home);
        assertEquals(1, eventIndex());
        return home;
    }

    @Test
    public void theSaveActionOfTheGameScreensSavesTheGameWhileTheOptionIsOn() throws Exception {
        ActivityController<HomeActivity> home = startNewGame(0, 2); // the option is on in a fresh install
        MenuItem save = shadowOf(home.get()).getOptionsMenu().findItem(R.id.action_save_game);
        assertEquals("Save", save.getTitle().toString());
        // The action saves under the name quicksave, which must then appear in the saved-games
        // list.
        home.get().onOptionsItemSelected(save);
        assertEquals("The game is saved as quicksave.", ShadowToast.getTextOfLatestToast());
        ActivityController<GamesDataActivity> saved = openFromMenu(home, R.string.menu_saved_games, GamesDataActivity.class);
        TableWithHeaderFragment table = (TableWithHeaderFragment) saved.get().getFragmentManager().findFragmentById(R.id.table_data_sets);
        // rowOf from CloudGamesDataTest gives -1 until a row named quicksave is listed.
        waitFor(() -> CloudGamesDataTest.rowOf(table, "quicksave") >= 0);
        back(saved, home);

        ActivityController<OptionsActivity> options = openFromMenu(home, R.string.menu_options, OptionsActivity.class);
        // The click turns the option off, since it was on in a fresh install.
        options.get().findViewById(R.id.chk_show_save_game_button).performClick();
        back(options, home);
        // After settle, Home's menu has been rebuilt and no longer holds the Save action.
        settle();
        assertNull(shadowOf(home.get()).getOptionsMenu().findItem(R.id.action_save_game));
    }

    @Test
    public void aSavedGameIsLoadedThroughTheNewGameScreen() throws Exception {
        ActivityController<HomeActivity> home = savedThenPlayedOn();
        String team = GameEngine.getInstance().teamName;
        ActivityController<BeginningActivity> begin = openFromMenu(home, R.string.menu_new_game, BeginningActivity.class);
        chooseGameData(begin, GameData.Kind.SavedGame, AppSettings.getLastSavedGame());
        clickNo(); // "drop this choice?" No keeps the saved game
        pressStart(begin.get(), 2);
        // The new-game screen finishes once the saved game is loaded, and only then is the
        // calendar checked.
        waitFor(() -> begin.get().isFinishing());
        // Index 0 shows the saved state came back, not the played-on game at index 1.
        assertEquals(0, eventIndex());
        assertEquals(team, GameEngine.getInstance().teamName);
        assertTrue(AppSettings.isGameInProgress());
    }

    @Test
    public void aSavedGameIsLoadedOnTheSavedGamesScreen() throws Exception {
        ActivityController<HomeActivity> home = savedThenPlayedOn();
        ActivityController<GamesDataActivity> saved = openFromMenu(home, R.string.menu_saved_games, GamesDataActivity.class);
        GamesDataActivity screen = saved.get();
        TableWithHeaderFragment table = (TableWithHeaderFragment) screen.getFragmentManager().findFragmentById(R.id.table_data_sets);
        // Row 0 is the only saved game, selected before Load is pressed.
        clickRow(table, 0);
        screen.findViewById(R.id.btn_load).performClick();
        // Load ends the screen with RESULT_OK and a result intent; Home acts on it when it
        // receives the result.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        back(saved, home);
        // Robolectric does not route the result between controllers, so it is handed to Home by
        // hand, and then the game is checked as loaded.
        shadowOf(home.get()).receiveResult(saved.getIntent(), Activity.RESULT_OK, result);
        assertEquals(0, eventIndex());
        assertTrue(GameEngine.isRunning());
    }
}
