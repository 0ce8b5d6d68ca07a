package com.pridevan.lpmandroid.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.menu.MenuItem2;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Slips of the new-game screen. */
@RunWith(RobolectricTestRunner.class)
public class SlipsBeginningTest {

    /** opens the side menu and clicks the item titled titleRes; returns the Intent it started */
    static Intent menu(BaseActivity screen, int titleRes) {
        ExpandableListView side = screen.getSideMenu();
        if (side.getVisibility() != View.VISIBLE) shadowOf(screen).clickMenuItem(android.R.id.home);
        String title = screen.getString(titleRes);
        for (int g = 0; g < MenuItem2.groups.length; g++) {
            MenuItem2[] items = MenuItem2.groups[g].items;
            for (int i = 0; i < items.length; i++) {
                if (items[i].title.equals(title)) {
                    side.expandGroup(g);
                    side.getExpandableListAdapter().getChildView(g, i, i == items.length - 1, null, side).performClick();
                    return shadowOf(screen).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Any saved game picked asks for confirmation; Yes drops the choice. */
    @Test
    public void aPickedSavedGameAsksAndYesDropsIt() throws Exception {
        HomeActivity home = newGame(0, 2);
        GamesDataActivity saved = Robolectric.buildActivity(GamesDataActivity.class, menu(home, R.string.menu_saved_games)).setup().get();
        saved.findViewById(R.id.btn_save).performClick();
        ActivityController<BeginningActivity> begin = Robolectric.buildActivity(BeginningActivity.class, menu(home, R.string.menu_new_game)).setup();
        chooseGameData(begin, GameData.Kind.SavedGame, AppSettings.getLastSavedGame());
        assertEquals(home.getString(R.string.confirm_selected_saved_game_reported_errors), dialogMessage());
        clickYes();
        assertEquals("", ((TextView) begin.get().findViewById(R.id.txt_gd_tag)).getText().toString());
    }
}
