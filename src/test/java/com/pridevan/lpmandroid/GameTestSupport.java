package com.pridevan.lpmandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.activities.BeginningActivity;
import com.pridevan.lpmandroid.activities.GamesDataActivity;
import com.pridevan.lpmandroid.activities.HomeActivity;
import com.pridevan.lpmandroid.activities.MatchActivity;
import com.pridevan.lpmandroid.activities.MatchMyTeamActivity;
import com.pridevan.lpmandroid.activities.OptionsActivity;
import com.pridevan.lpmandroid.activities.PurchasesActivity;
import com.pridevan.lpmandroid.activities.SplashActivity;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.LeagueAndGroupFragment;
import com.pridevan.lpmandroid.fragments.SpinnerLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.menu.MenuItem2;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;
import com.pridevan.lpmandroid.security.Inventory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.billing.PlayStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the game tests: the user's way from the launcher into a game. */
public final class GameTestSupport {
    private GameTestSupport() {
    }

    /** Statics outlive a test: a fresh install (settings, files of the engine, store, purchases). */
    public static void reset() throws Exception {
        BaseActivity.appContext = RuntimeEnvironment.getApplication();
        restartApp();
        PlayStore.clearForTest();
        IapManager.loadProducts(new Inventory(), "", null);
        ((SharedPreferences) field(AppSettings.class, "sharedPref").get(null)).edit().clear().commit();
        BaseActivity.resumeWithState(null);
    }

    /** The process ends and the app is started again: the statics of the engine and the news go; files and settings stay. */
    public static void restartApp() throws Exception {
        NewsManager news = (NewsManager) field(NewsManager.class, "instance").get(null);
        if (news != null) news.stopNewsTimer();
        field(NewsManager.class, "instance").set(null, null);
        field(GameEngine.class, "instance").set(null, null);
        for (String flag : new String[] { "appClosing", "quitRequested", "exitPending", "processing", "backgroundWork", "resumeMode" })
            field(GameEngine.class, flag).set(null, false);
        LpmDatabase.closeDatabase();
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** lets background tasks deliver and the main looper run */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** runs the main looper until the condition holds (background tasks on real threads), 20 s at most */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
        settle();
    }

    /** the latest dialog (MessageBox) */
    public static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    /** Yes / OK of the latest dialog */
    public static void clickYes() {
        dialog().findViewById(R.id.btn_dialog_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No / Cancel of the latest dialog */
    public static void clickNo() {
        dialog().findViewById(R.id.btn_dialog_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** types into the latest text-input dialog and presses OK */
    public static void enterText(String text) {
        ((EditText) dialog().findViewById(R.id.id_text_input)).setText(text);
        clickYes();
    }

    /** the text the latest dialog shows */
    public static String dialogMessage() {
        return ((android.widget.TextView) dialog().findViewById(R.id.txt_dialog_message)).getText().toString();
    }

    /** clicks a row of a table fragment's list (laid out first) */
    public static void clickRow(TableWithHeaderFragment table, int row) throws InterruptedException {
        final ListView list = table.listView;
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        View child = list.getChildAt(row);
        list.performItemClick(child, row, list.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the launcher's own Intent, started as the user does */
    public static ActivityController<SplashActivity> launch() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** taps the splash screen's root view (onScreenClicked) */
    public static void tap(SplashActivity splash) {
        ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the activity a screen started next, built from that Intent and brought to the front */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** opens the side menu (action-bar home) and clicks the item with that title; the screen it starts */
    public static <T extends Activity> ActivityController<T> openFromMenu(BaseActivity from, int titleRes, Class<T> cls) {
        return openFromMenu(from, null, titleRes, cls);
    }

    /** the same, the first screen paused as the new one comes (so that back(screen, first) can resume it) */
    public static <T extends Activity> ActivityController<T> openFromMenu(ActivityController<? extends BaseActivity> screen, int titleRes, Class<T> cls) {
        return openFromMenu(screen.get(), screen, titleRes, cls);
    }

    private static <T extends Activity> ActivityController<T> openFromMenu(BaseActivity from, ActivityController<?> screen, int titleRes, Class<T> cls) {
        ExpandableListView menu = from.getSideMenu();
        if (menu.getVisibility() != View.VISIBLE) shadowOf(from).clickMenuItem(android.R.id.home);
        for (int g = 0; g < MenuItem2.groups.length; g++) {
            MenuItem2[] items = MenuItem2.groups[g].items;
            for (int i = 0; i < items.length; i++) {
                if (items[i].title.equals(from.getString(titleRes))) {
                    menu.expandGroup(g);
                    menu.getExpandableListAdapter().getChildView(g, i, i == items.length - 1, null, menu).performClick();
                    Intent intent = shadowOf(from).getNextStartedActivity();
                    assertEquals(cls.getName(), intent.getComponent().getClassName());
                    if (screen != null) screen.pause();
                    return Robolectric.buildActivity(cls, intent).setup();
                }
            }
        }
        throw new AssertionError("no menu item " + from.getString(titleRes));
    }

    /**
     * Start on the match screen: plays the current event (waits for the task); when that leads into
     * my match (now or already pending), Start again opens it, and it is played at top speed
     * (the user's match-speed option) until its screen closes. Returns whether my match was played.
     */
    public static boolean playNextEvent(ActivityController<MatchActivity> mc) throws InterruptedException {
        MatchActivity match = mc.get();
        final View start = match.findViewById(R.id.btn_start_game);
        boolean mine = LpmDatabase.getInstance().getMyMatchToPlayId() != -1;
        final int before = GameEngine.getInstance().getCalendar().getCurrentGameEventIndex();
        if (!mine) {
            start.performClick();
            waitFor(() -> start.isEnabled() && !GameEngine.isLocked());
            mine = LpmDatabase.getInstance().getMyMatchToPlayId() != -1;
            if (mine && shadowOf(match).peekNextStartedActivity() == null) start.performClick();
        } else {
            start.performClick();
        }
        if (!mine && before == GameEngine.getInstance().getCalendar().getCurrentGameEventIndex()) throw new AssertionError("the event was not played: " + ShadowToast.getTextOfLatestToast() + " next " + shadowOf(match).peekNextStartedActivity()
                + " dialog " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? dialogMessage() : "-") + " " + errors());
        if (!mine) return false;
        AppSettings.setMyMatchSpeed(100);
        AppSettings.setMyMatchCommentaryTime(0);
        if (shadowOf(match).peekNextStartedActivity() == null)
            throw new AssertionError("my match not opened: " + ShadowToast.getTextOfLatestToast());
        mc.pause();
        ActivityController<MatchMyTeamActivity> mmc = next(match, MatchMyTeamActivity.class);
        final MatchMyTeamActivity mm = mmc.get();
        final View startPause = mm.findViewById(R.id.btn_start_pause);
        for (int i = 0; i < 20 && !mm.isFinishing(); i++) { // Start; again after half time or an injury pause
            if (startPause.isEnabled()) startPause.performClick();
            waitFor(() -> !GameEngine.isLocked() && (mm.isFinishing() || startPause.isEnabled()));
        }
        mmc.pause();
        mc.resume();
        mmc.stop().destroy();
        if (before == GameEngine.getInstance().getCalendar().getCurrentGameEventIndex()) throw new AssertionError("my match did not end the event: " + ShadowToast.getTextOfLatestToast() + " " + LpmDatabase.getInstance().getMyMatchToPlayId() + " " + errors());
        return true;
    }

    /** Start on the match screen, the task waited for: the event's other matches are played, my match (if any) waits with the teams shown */
    public static void startEvent(ActivityController<MatchActivity> mc) throws InterruptedException {
        final View start = mc.get().findViewById(R.id.btn_start_game);
        AppSettings.setShowTeamsInfoBeforeMyMatch(true);
        start.performClick();
        waitFor(() -> start.isEnabled() && !GameEngine.isLocked());
    }

    /** the game's next random draws from a fixed seed: the same on every run */
    public static void fixDraws(long seed) throws Exception {
        field(AppUtils.class, "random").set(null, new java.util.Random(seed));
    }

    /** the errors the app logged */
    public static String errors() {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FootballManager"))
            if (item.type >= android.util.Log.WARN) b.append(item.msg).append(": ").append(android.util.Log.getStackTraceString(item.throwable)).append('\n');
        return b.toString();
    }

    /** leaves a screen (Back): the one under it comes to the front again */
    public static void back(ActivityController<?> screen, ActivityController<?> under) {
        screen.pause();
        under.resume();
        screen.stop().destroy();
    }

    /** Back on Home, confirmed when the setting asks: the app quits */
    public static void quit(HomeActivity home) {
        home.onBackPressed();
        if (AppSettings.isConfirmOnQuit()) clickYes();
    }

    /** a first run: Splash, the notice accepted, the user name entered, tap → the new-game screen */
    public static ActivityController<BeginningActivity> openNewGameScreen() throws InterruptedException {
        SplashActivity splash = launch().get();
        tap(splash);
        clickYes(); // the first-run notice
        tap(splash);
        enterText("Tester");
        tap(splash);
        ActivityController<BeginningActivity> begin = next(splash, BeginningActivity.class);
        return begin;
    }

    /** the data-set button, the row of the bundled data set, Load: the screen reads the data set */
    public static void chooseBundledDataSet(ActivityController<BeginningActivity> begin) throws InterruptedException {
        chooseGameData(begin, GameData.Kind.DataSet, "default");
    }

    /** the data-set button, the row of that kind and name, Load; the new-game screen reloads (a saved game then asks) */
    public static void chooseGameData(ActivityController<BeginningActivity> begin, GameData.Kind kind, String name)
            throws InterruptedException {
        BeginningActivity b = begin.get();
        b.findViewById(R.id.btn_saved_games_data_sets).performClick();
        Intent intent = shadowOf(b).getNextStartedActivity();
        begin.pause();
        ActivityController<GamesDataActivity> gdc = Robolectric.buildActivity(GamesDataActivity.class, intent).setup();
        GamesDataActivity gd = gdc.get();
        TableWithHeaderFragment table = (TableWithHeaderFragment) gd.getFragmentManager().findFragmentById(R.id.table_data_sets);
        waitFor(() -> table.listView.getAdapter() != null && table.listView.getChildCount() > 0);
        int row = -1;
        for (int i = 0; i < table.listView.getAdapter().getCount() && row < 0; i++) {
            GameData g = (GameData) table.getItemAt(i);
            if (g.kind == kind && g.fileNameCore.equals(name)) row = i;
        }
        if (row < 0) throw new AssertionError("no game data " + name);
        Dialog before = ShadowDialog.getLatestDialog();
        clickRow(table, row);
        if (ShadowDialog.getLatestDialog() != before) clickYes(); // "reported errors: use it anyway?"
        gd.findViewById(R.id.btn_load).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gd).getResultCode());
        Intent result = shadowOf(gd).getResultIntent();
        gdc.pause().stop().destroy();
        shadowOf(b).receiveResult(intent, Activity.RESULT_OK, result);
        begin.resume();
        waitFor(() -> b.findViewById(R.id.btn_start).isEnabled());
    }

    /** clicks the row of the team list of the new-game screen */
    public static void chooseTeam(BeginningActivity b, int row) throws InterruptedException {
        TableWithHeaderFragment teams = (TableWithHeaderFragment) b.getFragmentManager().findFragmentById(R.id.available_teams);
        clickRow(teams, row);
    }

    /**
     * The test's own purchase on the store stand-in, brought in the app's way: Options' store-account
     * button links the account, the Purchases screen loads the inventory.
     */
    public static void addPurchase(String productId) throws InterruptedException {
        PlayStore.addPurchaseForTest(productId);
        Context ctx = RuntimeEnvironment.getApplication();
        ActivityController<OptionsActivity> opt = Robolectric.buildActivity(OptionsActivity.class, new Intent(ctx, OptionsActivity.class)).setup();
        opt.get().findViewById(R.id.btn_iap_account).performClick();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) clickYes();
        opt.pause().stop().destroy();
        ActivityController<PurchasesActivity> pur = Robolectric.buildActivity(PurchasesActivity.class, new Intent(ctx, PurchasesActivity.class)).setup();
        settle();
        pur.pause().stop().destroy();
    }

    /** picks the difficulty (1..4) and presses Start */
    public static void pressStart(BeginningActivity b, int difficulty) {
        ((SpinnerLabelFragment) b.getFragmentManager().findFragmentById(R.id.control_difficulty_level)).spinner.setSelection(difficulty - 1);
        b.findViewById(R.id.btn_start).performClick();
    }

    /** From a clean start to the new-game screen: first run, a purchase, the bundled data set chosen. */
    public static ActivityController<BeginningActivity> openNewGameOnBundledDataSet() throws Exception {
        reset();
        ActivityController<BeginningActivity> begin = openNewGameScreen();
        addPurchase(IapManager.permanentFeatureId);
        begin.resume();
        chooseBundledDataSet(begin);
        return begin;
    }

    /** From a clean start to Home: first run, the bundled data set, a purchase, team row, difficulty, Start. */
    public static HomeActivity newGame(int teamRow, int difficulty) throws Exception {
        return startNewGame(teamRow, difficulty).get();
    }

    /** newGame, giving Home's controller (to come back to Home with back(screen, home)) */
    public static ActivityController<HomeActivity> startNewGame(int teamRow, int difficulty) throws Exception {
        return startNewGame(1, teamRow, difficulty);
    }

    /** the same with a club of that league, picked on the new-game screen's league spinner */
    public static ActivityController<HomeActivity> startNewGame(int league, int teamRow, int difficulty) throws Exception {
        ActivityController<BeginningActivity> begin = openNewGameOnBundledDataSet();
        BeginningActivity b = begin.get();
        if (league > 1) {
            TableWithHeaderFragment teams = (TableWithHeaderFragment) b.getFragmentManager().findFragmentById(R.id.available_teams);
            Object before = ((android.widget.CursorAdapter) teams.getTableAdapter()).getCursor();
            ((LeagueAndGroupFragment) b.getFragmentManager().findFragmentById(R.id.selected_league_group)).leagueSpinner.setSelection(league - 1);
            waitFor(() -> ((android.widget.CursorAdapter) teams.getTableAdapter()).getCursor() != before);
        }
        chooseTeam(b, teamRow);
        pressStart(b, difficulty);
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        begin.pause().stop();
        return next(b, HomeActivity.class);
    }
}
