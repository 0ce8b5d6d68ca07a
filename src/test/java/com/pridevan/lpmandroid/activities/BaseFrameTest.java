package com.pridevan.lpmandroid.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;

import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.MessageBox;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.menu.MenuItem2;
import com.pridevan.lpmandroid.models.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The common screen frame, the side menu and its items, a pending match reopened, the number dialog. */
@RunWith(RobolectricTestRunner.class)
public class BaseFrameTest {

    @Before
    public void freshInstall() throws Exception {
        GameTestSupport.reset(); // statics of an earlier test class (prefs, game) would leak in
    }

    /** Splash builds the menu; Home is opened with the Intent MenuItem2.current builds. */
    private ActivityController<HomeActivity> startHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MenuItem2.current.navigate2();
        Intent homeIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
    }

    private HomeActivity openHome() {
        return startHome().get();
    }

    /** opens the side menu with the action bar's home button and clicks an item of a group */
    private Intent clickMenuItem(HomeActivity home, int group, int titleRes) {
        ExpandableListView menu = home.getSideMenu();
        if (menu.getVisibility() != View.VISIBLE) shadowOf(home).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.expandGroup(group);
        MenuItem2[] items = MenuItem2.groups[group].items;
        for (int i = 0; i < items.length; i++) {
            if (items[i].title.equals(home.getString(titleRes))) {
                menu.getExpandableListAdapter().getChildView(group, i, i == items.length - 1, null, menu).performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu item " + home.getString(titleRes));
    }

    @Test
    public void sideMenuOpensAScreenWithItsTitle() {
        HomeActivity home = openHome();
        Intent next = clickMenuItem(home, 4, R.string.menu_options);
        assertEquals(OptionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(home.getString(R.string.menu_options), next.getStringExtra("ACTIVITY_EXTRA_TITLE"));
        assertNull(next.getStringExtra("INTENT_PARAM_PAGE_URI"));
    }

    @Test
    public void menuItemAdjustersPutTheirExtras() {
        HomeActivity home = openHome();
        Intent whatsNew = clickMenuItem(home, 4, R.string.menu_whats_new);
        assertEquals(OptionsActivity.class.getName(), whatsNew.getComponent().getClassName());
        assertEquals("file:///android_asset/misc_messages/whats_new.html", whatsNew.getStringExtra("INTENT_PARAM_PAGE_URI"));
        assertEquals(home.getString(R.string.menu_whats_new), whatsNew.getStringExtra("INTENT_PARAM_PAGE_TITLE"));

        Intent editor = clickMenuItem(home, 4, R.string.menu_editor);
        assertEquals(EditorMainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), editor.getIntExtra("INTENT_PARAM_SEASON", 0));
        assertEquals(1, editor.getIntExtra("INTENT_PARAM_ROUND", 0));

        MessageBox.suppressAppExit = false;
        Intent newGame = clickMenuItem(home, 4, R.string.menu_new_game);
        assertEquals(BeginningActivity.class.getName(), newGame.getComponent().getClassName());
        assertTrue(newGame.hasExtra("INTENT_PARAM_START_NEW_GAME"));
        assertTrue(MessageBox.suppressAppExit);
    }

    private static GameEngine.SaveState saveState(int myMatchId) throws Exception {
        Constructor<GameEngine.SaveState> make = GameEngine.SaveState.class.getDeclaredConstructor(int.class, boolean.class, int.class);
        make.setAccessible(true);
        return make.newInstance(myMatchId, false, 3);
    }

    @Test
    public void resumedGameWithMyMatchPendingReopensTheMatchScreen() throws Exception {
        BaseActivity.resumeWithState(saveState(7));
        HomeActivity home = openHome();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.drawable.background_match, next.getIntExtra("BACKGROUND_ID", 0));

        BaseActivity.resumeWithState(saveState(-1));
        HomeActivity again = openHome();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void sideMenuGroupsFollowTheTwoAutoCollapseSettings() {
        ActivityController<HomeActivity> hc = startHome();
        ExpandableListView menu = hc.get().getSideMenu();
        AppSettings.setMenuAutoCollapse(true);
        menu.expandGroup(0);
        menu.expandGroup(1);
        assertFalse(menu.isGroupExpanded(0));
        AppSettings.setMenuAutoCollapse(false);
        menu.expandGroup(2);
        assertTrue(menu.isGroupExpanded(1) && menu.isGroupExpanded(2));
        AppSettings.setMenuAutoCollapseOnReturn(false);
        hc.pause().resume();
        assertTrue(menu.isGroupExpanded(1) && menu.isGroupExpanded(2));
        AppSettings.setMenuAutoCollapseOnReturn(true);
        hc.pause().resume();
        assertFalse(menu.isGroupExpanded(1) || menu.isGroupExpanded(2));
    }

    @Test
    public void backClosesTheSideMenuFirst() {
        HomeActivity home = openHome();
        shadowOf(home).clickMenuItem(android.R.id.home);
        home.onBackPressed();
        assertEquals(View.GONE, home.getSideMenu().getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void numberDialogHandsTheChosenValueToTheCaller() {
        HomeActivity home = openHome();
        final int[] chosen = { -1 };
        home.showNumberInputDialog("%d seats", 50, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chosen[0] = which;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.id_seek_bar)).setProgress(20);
        dialog.findViewById(R.id.btn_dialog_yes).performClick();
        assertEquals(20, chosen[0]);
        assertNull(BaseActivity.getPositiveListener());
    }
}
