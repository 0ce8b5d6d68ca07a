/*
 * Checks two paths of the new-game screen under Robolectric, using the shared test helpers to
 * start games, choose data sets and teams, and answer dialogs. One test saves a game first so that
 * it can be picked as a saved-game data set and the confirmation answered; the other picks the
 * same bundled data set twice around a team choice and checks which team the started game uses.
 */
package com.pridevan.lpmandroid.activities;

import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The new-game screen. */
@RunWith(RobolectricTestRunner.class)
public class NewGameScreenTest {

    /** Any saved game picked asks for confirmation; Yes drops the choice. */
    @Test
    public void aPickedSavedGameAsksAndYesDropsIt() throws Exception {
        HomeActivity home = newGame(0, 2);
        GamesDataActivity saved = openFromMenu(home, R.string.menu_saved_games, GamesDataActivity.class).get();
        // Saving here creates the saved game that the new-game screen can then pick as its data
        // set.
        saved.findViewById(R.id.btn_save).performClick();
        ActivityController<BeginningActivity> begin = openFromMenu(home, R.string.menu_new_game, BeginningActivity.class);
        // Picks the saved game last written, which is the one just created.
        chooseGameData(begin, GameData.Kind.SavedGame, AppSettings.getLastSavedGame());
        assertEquals(home.getString(R.string.confirm_selected_saved_game_reported_errors), dialogMessage());
        clickYes();
        // After Yes, the data set tag on the screen is empty, showing that the pick was dropped.
        assertEquals("", ((TextView) begin.get().findViewById(R.id.txt_gd_tag)).getText().toString());
    }

    /** Picking the data set that is already chosen keeps the team choice: Start begins with that team. */
    @Test
    public void pickingTheSameDataSetAgainKeepsTheTeam() throws Exception {
        ActivityController<BeginningActivity> begin = openNewGameOnBundledDataSet();
        BeginningActivity b = begin.get();
        // Team row 1 is chosen, and its name is read from the same row below.
        chooseTeam(b, 1);
        TableWithHeaderFragment teams = (TableWithHeaderFragment) b.getFragmentManager().findFragmentById(R.id.available_teams);
        String chosen = ((TextView) teams.listView.getChildAt(1).findViewById(android.R.id.text1)).getText().toString();
        // Choosing the data set again must not reset the team selected above.
        chooseBundledDataSet(begin);
        pressStart(b, 2);
        assertEquals(chosen, GameEngine.getInstance().teamName);
        // Start must also launch the next activity, not only set the engine's team.
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
    }
}
