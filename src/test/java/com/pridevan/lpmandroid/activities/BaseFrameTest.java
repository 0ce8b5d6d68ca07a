/*
 * Checks the side menu of the common screen frame, opened on Home: how group expansion follows the
 * two AppSettings auto-collapse switches, and that Back first hides an open menu instead of
 * leaving the screen.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.menu.MenuItem2;
import com.pridevan.lpmandroid.models.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The common screen frame: the side menu's groups and Back. */
@RunWith(RobolectricTestRunner.class)
public class BaseFrameTest {

    @Before
    public void freshInstall() throws Exception {
        GameTestSupport.reset(); // statics of an earlier test class (prefs, game) would leak in
    }

    /** Splash builds the menu; Home is opened with the Intent MenuItem2.current builds. */
    private ActivityController<HomeActivity> startHome() {
        // Splash is set up first because navigate starts Home from it; the start is recorded by
        // the shadow, not run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MenuItem2.current.navigate();
        Intent homeIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
    }

    private HomeActivity openHome() {
        return startHome().get();
    }

    @Test
    public void sideMenuGroupsFollowTheTwoAutoCollapseSettings() {
        ActivityController<HomeActivity> hc = startHome();
        ExpandableListView menu = hc.get().getSideMenu();
        AppSettings.setMenuAutoCollapse(true);
        // With auto-collapse on, expanding group 1 closes group 0, so one group stays open at a
        // time.
        menu.expandGroup(0);
        menu.expandGroup(1);
        assertFalse(menu.isGroupExpanded(0));
        AppSettings.setMenuAutoCollapse(false);
        // With auto-collapse off, groups 1 and 2 stay open together.
        menu.expandGroup(2);
        assertTrue(menu.isGroupExpanded(1) && menu.isGroupExpanded(2));
        AppSettings.setMenuAutoCollapseOnReturn(false);
        // Pause then resume is a return to the screen; the on-return switch decides whether the
        // open groups are closed then.
        hc.pause().resume();
        assertTrue(menu.isGroupExpanded(1) && menu.isGroupExpanded(2));
        AppSettings.setMenuAutoCollapseOnReturn(true);
        hc.pause().resume();
        assertFalse(menu.isGroupExpanded(1) || menu.isGroupExpanded(2));
    }

    @Test
    public void backClosesTheSideMenuFirst() {
        HomeActivity home = openHome();
        // The home item opens the menu; Back then hides it and the activity keeps running.
        shadowOf(home).clickMenuItem(android.R.id.home);
        home.onBackPressed();
        assertEquals(View.GONE, home.getSideMenu().getVisibility());
        assertFalse(home.isFinishing());
    }
}
