/*
 * Checks the ways a game is left. Quitting from Home finishes it, sets the clean-exit flag and
 * marks an exit pending. Backing out of the new-game screen opened from the menu asks to quit;
 * once Home gets the cancelled result, it finishes too. Premium is granted by the permanent
 * purchase and not by a consumable one.
 */
package com.pridevan.lpmandroid.activities;

import android.app.Activity;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.models.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quitting writes the clean-exit flag; the premium check is real. */
@RunWith(RobolectricTestRunner.class)
public class GameQuitTest {

    @Test
    public void quittingFromHomeIsACleanExit() throws Exception {
        HomeActivity home = newGame(0, 2);
        assertFalse(AppSettings.isAppExitedProperly()); // a game runs
        quit(home);
        assertTrue(home.isFinishing());
        assertTrue(AppSettings.isAppExitedProperly());
        // Besides the stored flag, the engine itself records that an exit is pending.
        assertTrue(GameEngine.isExitPending());
    }

    @Test
    public void leavingTheNewGameScreenOpenedFromTheMenuQuitsTheApp() throws Exception {
        ActivityController<HomeActivity> home = startNewGame(0, 2);
        ActivityController<BeginningActivity> begin = openFromMenu(home, R.string.menu_new_game, BeginningActivity.class);
        begin.get().onBackPressed();
        clickYes(); // "quit the app?"
        assertTrue(begin.get().isFinishing());
        assertTrue(AppSettings.isAppExitedProperly());
        assertTrue(GameEngine.isQuitRequested());
        // Robolectric does not route activity results between controllers, so the cancelled result
        // of the new-game screen is handed to Home by hand.
        shadowOf(home.get()).receiveResult(begin.getIntent(), Activity.RESULT_CANCELED, null); // Home comes back

        assertTrue(home.get().isFinishing());
    }

    @Test
    public void premiumNeedsAPermanentPurchase() throws Exception {
        reset();
        // After reset no purchase is recorded, so premium starts off.
        assertFalse(GameEngine.isPremium());
        addPurchase(IapManager.resetBudgetId); // a consumable is no premium
        assertFalse(GameEngine.isPremium());
        addPurchase(IapManager.permanentFeatureId);
        assertTrue(GameEngine.isPremium());
    }
}
