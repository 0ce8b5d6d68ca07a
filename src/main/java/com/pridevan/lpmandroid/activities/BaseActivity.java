package com.pridevan.lpmandroid.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.adapters.ExpandableMenuAdapter;
import com.pridevan.lpmandroid.controls.MessageBox;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.menu.MenuItem2;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.security.BillingHelper;
import com.pridevan.lpmandroid.security.BillingResult;
import com.pridevan.lpmandroid.security.Inventory;
import com.pridevan.lpmandroid.security.ProductDetails;

import java.io.Serializable;
import java.util.ArrayList;

import standin.analytics.AnalyticsRecorder;
import standin.games.PlayGames;

/**
 * Base of every screen: the application context and the current screen, strings, logging,
 * messages and dialogs (through MessageBox), the common frame (title, background, side menu),
 * engine notifications, analytics, Play Games and the store. Analytics, crash reports and Play
 * Games go to the recorder stand-ins; the store goes through security.BillingHelper.
 */
public abstract class BaseActivity extends Activity {

    public enum AnalyticsCategory { Banner, DeviceInfo, Editor, GameStarted, General, InGame, Social }

    public enum AnalyticsEvent {
        AppExpired, BankLoanTaken, BannerLm2017WindowsClicked, BannerLm2017WindowsNavigated, BribeOffered,
        CoachContract, CoachHired, DataEdited, DataPublishedError, DataPublishedOk, DevicePhone, DeviceTablet,
        DifficultyLevel, FansBrawlPenalty, FriendlyMatch, GameCalendar, GameEventGenerated, GameEventNotGenerated,
        GameInProgress, InMatchSubstitution, InfrastructureChanged, InfrastructureInstalled, Initialize,
        MatchDetails, MyTeamMatch, PlayerContract, RateAppNever, RateAppNow, RateAppSendComment,
        SeasonPassesSold, SelelectedLeague, Settings, StartedNewGame, StartedNewGameShortHash, UnableToContinueGame
    }

    public enum GameAction { DeleteTeamPlayerStats, MonthChanged, MoveToNextGameEvent, TotalGameTime }

    public enum MessageType { INFO, SUCCESS, WARNING, ERROR, HELP }

    private static final String TAG = "FootballManager";
    private static final String WHATS_NEW_PAGE = "file:///android_asset/misc_messages/whats_new.html";
    private static final String TIPS_PAGE = "file:///android_asset/misc_messages/tips.html";

    public static Context appContext;
    /** the resumed screen; null while none is in front */
    public static BaseActivity foregroundActivity;
    /** the last created or resumed screen; unlike foregroundActivity it survives onPause */
    private static BaseActivity currentActivity;
    private static boolean fatalErrorHandlerInstalled;
    private static MenuItem2 resumeItem;

    private static DialogInterface.OnClickListener positiveListener, negativeListener;
    private static MessageBox.SelectionListener selectListener, selectCancelListener;
    private static MessageBox.InputListener textInputListener;

    protected int backgroundResId;
    private ExpandableListView sideMenu;

    private BillingHelper billingHelper;
    private boolean storeConnected;
    private String selectedProductId, selectedProductType;

    /*=======================================================================*
                                Lifecycle
     *=======================================================================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppSettings reads the application context when it is first used.
        appContext = getApplicationContext();
        currentActivity = this;
        backgroundResId = getIntent().getIntExtra("BACKGROUND_ID", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        foregroundActivity = this;
        currentActivity = this;
        invalidateOptionsMenu(); // the Save action follows the option and the loaded game
        if (sideMenu != null) {
            sideMenu.setVisibility(View.GONE);
            if (AppSettings.isMenuAutoCollapseOnReturn()) collapseMenuGroups(-1);
        }
    }

    @Override
    protected void onPause() {
        if (foregroundActivity == this) foregroundActivity = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (currentActivity == this) currentActivity = null;
        super.onDestroy();
    }

    /*=======================================================================*
                                Context, strings
     *=======================================================================*/

    public static Context getAppContext() {
        return appContext;
    }

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean isActive() {
        return foregroundActivity != null;
    }

    public static String getResString(int resId) {
        return appContext.getString(resId);
    }

    /*=======================================================================*
                                Logging and errors
     *=======================================================================*/

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logWarning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logException(Throwable ex) {
        Log.e(TAG, String.valueOf(ex), ex);
    }

    public static void logException(Throwable ex, String where) {
        Log.e(TAG, String.valueOf(where), ex);
    }

    /** hands the exception to the crash reporter; both arguments may be null */
    public static void reportException(Throwable ex) {
        reportException(ex, null);
    }

    public static void reportException(Throwable ex, String text) {
        logException(ex, text);
        AnalyticsRecorder.recordException(ex, text);
    }

    /** last resort of MessageBox when a dialog cannot be shown; never throws */
    public static void handleException(Throwable ex) {
        try {
            reportException(ex, "Unable to show a dialog");
        } catch (Throwable ignored) {
        }
    }

    /*=======================================================================*
                                Messages and dialogs
     *=======================================================================*/

    public static DialogInterface.OnClickListener getPositiveListener() {
        return positiveListener;
    }

    public static DialogInterface.OnClickListener getNegativeListener() {
        return negativeListener;
    }

    public static MessageBox.SelectionListener getSelectListener() {
        return selectListener;
    }

    public static MessageBox.SelectionListener getSelectCancelListener() {
        return selectCancelListener;
    }

    public static MessageBox.InputListener getTextInputListener() {
        return textInputListener;
    }

    public static void clearDialogListeners() {
        positiveListener = null;
        negativeListener = null;
        selectListener = null;
        selectCancelListener = null;
        textInputListener = null;
    }

    /** a toast on the application context, so it outlives a screen that finishes right after */
    public void showMessage(MessageType type, String text, int duration) {
        if (type == MessageType.ERROR) logError(text);
        Toast.makeText(appContext, text, duration).show();
    }

    public static void displayMessage(BaseActivity activity, String text, MessageType type) {
        activity.showMessage(type, text, Toast.LENGTH_SHORT);
    }

    public void showMessage(String text) {
        showMessage(MessageType.INFO, text, Toast.LENGTH_SHORT);
    }

    public void showAlert(String text) {
        showMessage(MessageType.WARNING, text, Toast.LENGTH_SHORT);
    }

    /** the label of a finance event with its amount */
    public static void showFormattedToast(int resId, int value) {
        Toast.makeText(appContext, getResString(resId) + " " + AppUtils.formatCurrency(value), Toast.LENGTH_LONG).show();
    }

    public void showWarning(String text) {
        clearDialogListeners();
        MessageBox.showWarning(this, text);
    }

    public void showError(String text) {
        clearDialogListeners();
        MessageBox.showWarning(this, text);
    }

    public void showInfo(String text) {
        clearDialogListeners();
        MessageBox.showInfo(this, text);
    }

    public void showMessageDialog(String text, DialogInterface.OnClickListener ok) {
        clearDialogListeners();
        positiveListener = ok;
        MessageBox.showInfo(this, text);
    }

    public void showErrorDialog(String text, DialogInterface.OnClickListener ok) {
        clearDialogListeners();
        positiveListener = ok;
        MessageBox.showWarning(this, text);
    }

    /** a Yes/No question; either listener may be null */
    public void showConfirmDialog(String text, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        clearDialogListeners();
        positiveListener = yes;
        negativeListener = no;
        MessageBox.showConfirmation(this, text, R.drawable.dialog_icon_question);
    }

    public void showConfirmDialog(String text, DialogInterface.OnClickListener yes) {
        showConfirmDialog(text, yes, null);
    }

    /**
     * A Yes/No question of a price: the text is a format string with one %s for the price; yes
     * receives the price as its second argument.
     */
    public void showPriceConfirmation(String text, final int price, final DialogInterface.OnClickListener yes) {
        showConfirmDialog(String.format(text, AppUtils.formatCurrency(price)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                yes.onClick(dialog, price);
            }
        });
    }

    /**
     * A Yes/No question of a string resource: first = Yes, second = No. MessageBox has no cancel
     * callback, so the third cannot fire.
     */
    public void showChoice(int textResId, DialogInterface.OnClickListener first, DialogInterface.OnClickListener second,
                           DialogInterface.OnClickListener third) {
        showConfirmDialog(getString(textResId), first, second);
    }

    public void showTextInput(String text, MessageBox.InputListener listener) {
        clearDialogListeners();
        textInputListener = listener;
        MessageBox.showTextInput(this, text);
    }

    public void showSelectableList(String header, int iconId, ArrayList<Serializable> items,
                                   MessageBox.SelectionListener onSelect, MessageBox.SelectionListener onCancel,
                                   int cancelLabelResId) {
        clearDialogListeners();
        selectListener = onSelect;
        selectCancelListener = onCancel;
        MessageBox.showSelectableList(this, header, items, cancelLabelResId, iconId);
    }

    /**
     * A number picked with a seek bar from 0 to max; ok receives it as its second argument. The
     * text is a format string with one %d.
     */
    public void showNumberInputDialog(String text, int max, DialogInterface.OnClickListener ok) {
        clearDialogListeners();
        positiveListener = ok;
        MessageBox.showSeekBar(this, text, max);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /*=======================================================================*
                                The common screen frame
     *=======================================================================*/

    /**
     * Called by each in-game screen after setContentView: background, title from the menu, the
     * side menu opened by the home button, a page the menu asked for, and the screen-on setting.
     */
    protected void initViews() {
        applyBackground();
        ActionBar actionBar = getActionBar();
        String title = getIntent().getStringExtra("ACTIVITY_EXTRA_TITLE");
        if (actionBar != null && title != null) actionBar.setTitle(title);

        if (AppSettings.isDisableScreenSaver()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (sideMenu == null && MenuItem2.groups != null) {
            sideMenu = new ExpandableListView(this);
            sideMenu.setAdapter(new ExpandableMenuAdapter(getLayoutInflater(), MenuItem2.groups));
            sideMenu.setBackgroundColor(Color.WHITE);
            sideMenu.setVisibility(View.GONE);
            sideMenu.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    if (AppSettings.isMenuAutoCollapse()) collapseMenuGroups(groupPosition);
                }
            });
            int width = (int) (280 * getResources().getDisplayMetrics().density);
            FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
            content.addView(sideMenu, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START));
            if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // What's new and Tips open the options screen with a page to show.
        String pageUri = getIntent().getStringExtra("INTENT_PARAM_PAGE_URI");
        if (pageUri != null) {
            String pageTitle = getIntent().getStringExtra("INTENT_PARAM_PAGE_TITLE");
            if (actionBar != null && pageTitle != null) actionBar.setTitle(pageTitle);
            MessageBox.showHtml(this, pageUri);
        }
    }

    protected void applyBackground() {
        if (backgroundResId != 0) getWindow().setBackgroundDrawableResource(backgroundResId);
    }

    /** the side menu, or null on a screen without the frame */
    public ExpandableListView getSideMenu() {
        return sideMenu;
    }

    private void toggleSideMenu() {
        if (sideMenu != null) {
            sideMenu.setVisibility(sideMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            sideMenu.bringToFront();
        }
    }

    private void collapseMenuGroups(int exceptGroup) {
        for (int i = 0; i < sideMenu.getExpandableListAdapter().getGroupCount(); i++) {
            if (i != exceptGroup) sideMenu.collapseGroup(i);
        }
    }

    /** the Save action, while a game is loaded and the option asks for it */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppSettings.isShowSaveGameButton() && GameEngine.isRunning()) getMenuInflater().inflate(R.menu.save_game, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && sideMenu != null) {
            toggleSideMenu();
            return true;
        }
        if (item.getItemId() == R.id.action_save_game) {
            GamesDataActivity.saveGame(this, null, getString(R.string.quick_save_designation));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (sideMenu != null && sideMenu.getVisibility() == View.VISIBLE) {
            sideMenu.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /*=======================================================================*
                                Engine notifications
     *=======================================================================*/

    /** hook: the engine processed an event and news arrived; called on the UI thread */
    public void onEngineEvent(NewsManager.NewsKind kind) {
    }

    /** tells the screen in front about new news, on the UI thread; may be called from any thread */
    public static void notifyNewsKind(final NewsManager.NewsKind kind) {
        final BaseActivity activity = foregroundActivity;
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onEngineEvent(kind);
            }
        });
        if (AppSettings.isPlaySoundOnNews()) {
            try {
                Ringtone sound = RingtoneManager.getRingtone(appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (sound != null) sound.play();
            } catch (Exception ex) {
                logException(ex, "news sound");
            }
        }
    }

    /** the news list changed: Home, when in front, reloads it */
    public static void refreshNews() {
        final BaseActivity activity = foregroundActivity;
        if (activity instanceof HomeActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((HomeActivity) activity).reloadNews();
                }
            });
        }
    }

    /** may be called from a worker thread: the screen in front refreshes its action bar */
    public static void refreshUi() {
        final BaseActivity activity = foregroundActivity;
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.invalidateOptionsMenu();
            }
        });
    }

    /** the data set with this short hash is on the list of data sets with reported errors */
    public static void notifyReportedErrors(String shortHash) {
        log("Data set with reported errors: " + shortHash);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.GameInProgress, "ReportedErrors-" + shortHash, 0L);
    }

    /**
     * The engine's saved position, restored before MenuItem2.resumeCurrent() reopens Home: when a
     * match of mine was pending, Home opens the match screen over itself (takeResumeItem).
     */
    public static void resumeWithState(GameEngine.SaveState state) {
        resumeItem = state != null && state.myMatchId != -1
                ? new MenuItem2(getResString(R.string.menu_match), MatchActivity.class, (byte) 0) : null;
    }

    /** the screen resumeWithState asks Home to reopen, once; null when none */
    static MenuItem2 takeResumeItem() {
        MenuItem2 item = resumeItem;
        resumeItem = null;
        return item;
    }

    /*=======================================================================*
                                Navigation, start-up, misc
     *=======================================================================*/

    /** records the screen a menu item is opening */
    public static void setNextActivityName(String simpleClassName) {
        Crashlytics.setString("next_activity", simpleClassName);
    }

    /** the What's new page (MenuItem2.MenuActionGuard) */
    public static void performMenuAction() {
        if (currentActivity != null) MessageBox.showHtml(currentActivity, WHATS_NEW_PAGE);
    }

    /** the Tips page (MenuItem2.AlternateMenuActionGuard) */
    public static void performAlternateMenuAction() {
        if (currentActivity != null) MessageBox.showHtml(currentActivity, TIPS_PAGE);
    }

    /**
     * The end of the start-up: a crash is dated for the next start's report, and the What's new
     * page (after an update) or the tips (at most once a day) are shown when the settings say so.
     */
    protected void finishStartup(boolean showStartPages) {
        if (!fatalErrorHandlerInstalled) {
            fatalErrorHandlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    try {
                        AppSettings.markLastFatalErrorDate();
                    } catch (Throwable ignored) {
                    }
                    if (previous != null) previous.uncaughtException(thread, ex);
                }
            });
        }
        if (showStartPages) {
            if (AppSettings.isShowWhatsNewOnNewAppVersion()
                    && SplashActivity.getVersionCode() > AppSettings.getWhatsNewLastSeenVersion()) {
                MessageBox.showHtml(this, WHATS_NEW_PAGE);
                AppSettings.updateWhatsNewLastSeenVersion();
            } else if (AppSettings.isShowTipsOnStart()
                    && System.currentTimeMillis() - AppSettings.getTipsLastShownTime().getTime() > 24L * 3600 * 1000) {
                MessageBox.showHtml(this, TIPS_PAGE);
                AppSettings.updateTipsLastShownTime();
            }
        }
    }

    /** a stable id of this installation, or null */
    public String getUserToken() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** records the data set being loaded or started, for the crash reports */
    public void setCurrentDataSet(String fileNameCore) {
        Crashlytics.setString("data_set", fileNameCore);
    }

    public static void onFragmentCreated() {
        trackView("Fragment");
    }

    /*=======================================================================*
                                Analytics (recorder stand-in)
     *=======================================================================*/

    public static void startTracking() {
        AnalyticsRecorder.setEnabled(true);
    }

    public static void stopTracking() {
        AnalyticsRecorder.setEnabled(false);
    }

    public static void trackEvent(AnalyticsCategory category, AnalyticsEvent event) {
        trackEvent(category, event, null, 0L);
    }

    public static void trackEvent(AnalyticsCategory category, AnalyticsEvent event, String label, long value) {
        AnalyticsRecorder.record(category.name(), event.name(), label, value);
    }

    public static void trackEvent(String action) {
        AnalyticsRecorder.record(AnalyticsCategory.General.name(), action, null, 0L);
    }

    public static void trackLabel(AnalyticsCategory category, AnalyticsEvent event, String label) {
        trackEvent(category, event, label, 0L);
    }

    public static void trackView(String screen) {
        AnalyticsRecorder.record("View", screen, null, 0L);
    }

    /** starts timing an action; endAction records the time taken */
    public static void startAction(AnalyticsCategory category, GameAction action) {
        AnalyticsRecorder.startTiming(category.name(), action.name());
    }

    public static void endAction(AnalyticsCategory category, GameAction action) {
        AnalyticsRecorder.endTiming(category.name(), action.name());
    }

    /*=======================================================================*
                                Play Games (stand-in)
     *=======================================================================*/

    public void signInPlayServices() {
        if (!PlayGames.signIn()) log("Play Games: not signed in");
    }

    public static void unlockAchievement(int achievementId) {
        PlayGames.unlock(achievementId);
    }

    public static boolean isAchievementUnlocked(int achievementId) {
        return PlayGames.isUnlocked(achievementId);
    }

    public static void incrementAchievement(int achievementId, int steps) {
        PlayGames.increment(achievementId, steps);
    }

    public static void incrementEventCounter(int eventId) {
        PlayGames.increment(eventId, 1);
    }

    public static void reportAction(int actionId) {
        PlayGames.increment(actionId, 1);
    }

    /*=======================================================================*
                                The store (through BillingHelper)
     *=======================================================================*/

    /** connects to the store; ends in onSetupFinished. queryAfter: then load the products too */
    protected void startBillingSetup(final boolean queryAfter) {
        billingHelper = new BillingHelper(getApplicationContext());
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                BaseActivity.this.onSetupFinished(result);
                if (queryAfter && result.isSuccess()) loadStoreProducts();
            }
        });
    }

    protected void onSetupFinished(BillingResult result) {
        storeConnected = result.isSuccess();
    }

    public boolean isStoreConnected() {
        return storeConnected;
    }

    /** asks the store for the products and the purchases; false when no query was started */
    protected boolean queryInventory(BillingHelper.InventoryListener listener) {
        return billingHelper != null && storeConnected
                && billingHelper.queryInventory(IapManager.getAllProductIds(), listener);
    }

    private void loadStoreProducts() {
        queryInventory(new BillingHelper.InventoryListener() {
            @Override
            public void onInventoryLoaded(BillingResult result, Inventory inventory) {
                if (result.isSuccess())
                    IapManager.loadProducts(inventory, getString(R.string.iap_postfix_to_remove), BaseActivity.this);
            }
        });
    }

    protected void setSelectedProduct(String productId, String productType) {
        selectedProductId = productId;
        selectedProductType = productType;
    }

    protected void markHelpSeen(String productId) {
        log("Product help shown: " + productId);
    }

    /** starts buying a product; false when the store did not start it */
    protected boolean purchaseProduct(String productId) {
        if (billingHelper == null || !storeConnected) return false;
        log("Purchasing " + productId + (productId.equals(selectedProductId) ? " (" + selectedProductType + ")" : ""));
        String itemType = IapManager.isSubscriptionProduct(productId) ? IapManager.billingRecurringType : IapManager.billingItemType;
        return billingHelper.launchPurchaseFlow(this, productId, itemType, IapManager.encryptForUser(productId),
                new BillingHelper.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(BillingResult result, ProductDetails purchase) {
                        if (result.isSuccess()) loadStoreProducts();
                        else log("Purchase not made: " + result);
                    }
                });
    }

    /** an owned consumable found while a game runs: its effect is applied, then it is consumed */
    public void onProductLoaded(ProductDetails purchase) {
        int messageId = IapManager.applyPurchaseEffect(purchase);
        if (messageId != 0) showMessage(MessageType.SUCCESS, getString(messageId), Toast.LENGTH_LONG);
        if (billingHelper != null) billingHelper.consume(purchase);
    }

    /** links the store account to the purchases kept on this device */
    public void selectIapAccount() {
        BillingHelper helper = billingHelper != null ? billingHelper : new BillingHelper(getApplicationContext());
        String accountName = helper.getAccountName();
        if (accountName == null) {
            showWarning(getString(R.string.msg_no_connection_to_store));
            return;
        }
        AppSettings.setUserIapHashedAccountName(IapManager.hashWithSalt(accountName));
        IapManager.loadEncryptedPurchases();
    }
}
