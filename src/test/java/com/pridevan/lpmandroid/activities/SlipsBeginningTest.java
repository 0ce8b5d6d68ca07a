package com.pridevan.lpmandroid.activities;

import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;

/** Slips of the new-game screen. */
@RunWith(RobolectricTestRunner.class)
public class SlipsBeginningTest {

    /** Any saved game picked asks for confirmation; Yes drops the choice. */
    @Test
    public void aPickedSavedGameAsksAndYesDropsIt() throws Exception {
        HomeActivity home = newGame(0, 2);
        GamesDataActivity saved = openFromMenu(home, R.string.menu_saved_games, GamesDataActivity.class).get();
        saved.findViewById(R.id.btn_save).performClick();
        ActivityController<BeginningActivity> begin = openFromMenu(home, R.string.menu_new_game, BeginningActivity.class);
        chooseGameData(begin, GameData.Kind.SavedGame, AppSettings.getLastSavedGame());
        assertEquals(home.getString(R.string.confirm_selected_saved_game_reported_errors), dialogMessage());
        clickYes();
        assertEquals("", ((TextView) begin.get().findViewById(R.id.txt_gd_tag)).getText().toString());
    }
}
