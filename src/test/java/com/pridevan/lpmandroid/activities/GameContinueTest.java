/*
 * Drives the launcher screen through a simulated app restart to check how a game in progress comes
 * back. After a clean quit the game resumes at the same calendar event and the same pending match.
 * A data set with reported errors makes the splash ask whether to resume or abandon. Without a
 * clean exit, the last saved game is loaded or, when none exists, a new game is started. Each case
 * builds a game, leaves it either by quit or not at all, then calls relaunchAndTap and inspects
 * what the splash does next.
 */
package com.pridevan.lpmandroid.activities;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash continues the game in progress; reported errors; the abrupt exit. */
@RunWith(RobolectricTestRunner.class)
public class GameContinueTest {

    /**
     * Restarts the app, brings up a fresh splash screen and taps it, so the caller can read the
     * dialog, toast or next activity that the splash chose from the stored state.
     */
    private static SplashActivity relaunchAndTap() throws Exception {
        restartApp();
        SplashActivity splash = launch().get();
        tap(splash);
        return splash;
    }

    @Test
    public void afterQuittingSplashResumesTheGameOnTheScreenItWasOn() throws Exception {
        ActivityController<HomeActivity> home = startNewGame(0, 2);
        String team = GameEngine.getInstance().teamName;
        ActivityController<MatchActivity> match = openFromMenu(home, R.string.menu_match, MatchActivity.class);
        playNextEvent(match); // the first event; the second is a league round, with my match
        match.get().findViewById(R.id.btn_start_game).performClick();
        // Start plays the round's other matches in a background step; the engine being unlocked
        // and the button enabled again marks the point where the round has stopped before my own
        // match.
        waitFor(() -> !GameEngine.isLocked() && match.get().findViewById(R.id.btn_start_game).isEnabled());
        int myMatch = LpmDatabase.getInstance().getMyMatchToPlayId();
        // -1 means no pending match, so this shows the round stopped with my match still to be
        // played.
        assertTrue(myMatch != -1);
        back(match, home);
        quit(home.get());
        // Quitting sets the clean-exit flag, which is what lets the splash resume the game instead
        // of treating the restart as a crash.
        assertTrue(AppSettings.isAppExitedProperly());

        SplashActivity splash = relaunchAndTap();
        HomeActivity resumed = next(splash, HomeActivity.class).get();
        assertEquals(team, GameEngine.getInstance().teamName);
        assertEquals(1, GameEngine.getInstance().getCalendar().getCurrentGameEventIndex());
        // Once the game runs again the flag is cleared, so a kill from this point on would count
        // as an abrupt exit.
        assertFalse(AppSettings.isAppExitedProperly());
        // my match was pending: Home goes on to the match screen
        next(resumed, MatchActivity.class);
        // The same match id is still pending, so resuming neither replayed nor skipped my match.
        assertEquals(myMatch, LpmDatabase.getInstance().getMyMatchToPlayId());
    }

    @Test
    public void aDataSetWithReportedErrorsLetsTheUserResumeOrAbandon() throws Exception {
        reset();
        ActivityController<BeginningActivity> begin = openNewGameScreen();
        GameData.getDataSets(); // the bundled data sets are in place; this one arrives as a download would
        FileUtils.copyFile(new File(GameData.getDbSourceFilePath(GameData.Kind.DataSet, "default")),
                new File(GameData.getDbSourceFilePath(GameData.Kind.DataSet, "GOWoxe")));
        FileUtils.copyFile(new File(GameData.getDbIndexSourceFilePath(GameData.Kind.DataSet, "default")),
                new File(GameData.getDbIndexSourceFilePath(GameData.Kind.DataSet, "GOWoxe")));
        // Start on a data set needs the permanent purchase, as GameNewGameTest shows for the
        // bundled one.
        addPurchase(IapManager.permanentFeatureId);
        // The screen is resumed only after the purchase is in place, the same order
        // GameNewGameTest uses with pause and resume.
        begin.resume();
        BeginningActivity b = begin.get();
        chooseGameData(begin, GameData.Kind.DataSet, "GOWoxe");
        chooseTeam(b, 0);
        pressStart(b, 2);
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        quit(next(b, HomeActivity.class).get());

        SplashActivity splash = relaunchAndTap();
        // The splash asks about the data set before going on; No keeps the game running, Yes drops
        // it.
        assertEquals(splash.getString(R.string.confirm_current_game_data_set_reported_errors), dialogMessage());
        clickNo(); // resume
        next(splash, HomeActivity.class);
        assertTrue(GameEngine.isRunning());

        // Home was reached through the splash, so no controller exists for it here and the current
        // activity is taken from BaseActivity.
        quit((HomeActivity) BaseActivity.getCurrentActivity());
        splash = relaunchAndTap();
        clickYes(); // abandon
        next(splash, BeginningActivity.class);
        // Abandoning clears the game-in-progress setting, so the new-game screen is where the app
        // goes on.
        assertFalse(AppSettings.isGameInProgress());
    }

    @Test
    public void afterAnAbruptExitTheLastSavedGameIsLoaded() throws Exception {
        ActivityController<HomeActivity> home = startNewGame(0, 2);
        ActivityController<GamesDataActivity> saved = openFromMenu(home, R.string.menu_saved_games, GamesDataActivity.class);
        // Saving at the first event makes event index 0 the saved point, one event behind the game
        // as it is then played on.
        saved.get().findViewById(R.id.btn_save).performClick();
        back(saved, home);
        ActivityController<MatchActivity> match = openFromMenu(home, R.string.menu_match, MatchActivity.class);
        playNextEvent(match);
        assertEquals(1, GameEngine.getInstance().getCalendar().getCurrentGameEventIndex());

        SplashActivity splash = relaunchAndTap(); // the process was killed: no clean exit
        assertEquals(splash.getString(R.string.msg_app_crashed_starting_from_last_saved), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(next(splash, HomeActivity.class).get()).getNextStartedActivity()); // no match of mine pending: Home stays
        // Index 0 rather than 1 shows that the saved game was loaded and the unsaved event was
        // lost.
        assertEquals(0, GameEngine.getInstance().getCalendar().getCurrentGameEventIndex());
        assertTrue(GameEngine.isResumeMode());
    }

    @Test
    public void afterAnAbruptExitWithoutASavedGameANewGameStarts() throws Exception {
        // No save is made here, so after the restart there is no saved game to fall back on.
        newGame(0, 2);
        SplashActivity splash = relaunchAndTap();
        assertEquals(splash.getString(R.string.msg_app_crashed_starting_new_game), ShadowToast.getTextOfLatestToast());
        assertFalse(next(splash, BeginningActivity.class).getIntent().hasExtra("INTENT_PARAM_START_NEW_GAME"));
    }
}
