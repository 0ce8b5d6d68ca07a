/*
 * Splash screen that prepares the app on creation and routes the user on a screen tap. On creation
 * it attaches crash-report keys, records the launch, builds the static navigation menu held in
 * MenuItem2, reports the current settings as analytics events, may show a rating prompt, and
 * finishes startup. onScreenClicked runs a chain of gates: expiry, the start notices and the user
 * name. Each gate shows one dialog and returns, so the user taps again after each one. Only when
 * every gate passes does it resume the saved game, recover from an abrupt exit, or start a new
 * game. The version code is cached in a shared static field, and onResume closes the screen once
 * the engine has flagged a pending exit.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pridevan.rating.RateAppDialog;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.MessageBox;
import com.pridevan.lpmandroid.menu.MenuItem2;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import java.io.File;
import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Date;

public class SplashActivity extends BaseActivity {



    /**
     * Fills the static cache on the first successful lookup and returns it. If the package lookup
     * throws, it returns -1 and the cache stays -1, so the next call tries the package manager
     * again.
     */
    private static int readVersionCode(Context context) {
        int result = -1;
        try {
            if(cachedVersionCode == -1) {
                cachedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }
            result = cachedVersionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return result;
    }

    /**
     * -1 means the version code has not been read yet. The field is static, so one successful read
     * serves every caller for the life of the process.
     */
    private static int cachedVersionCode = -1;
    /**
     * Returns the cached value when one is present. Otherwise it reads through the shared
     * appContext, which onCreate assigns before doing anything else.
     */
    public static int getVersionCode() {
        return (cachedVersionCode != -1)
                ? cachedVersionCode
                : readVersionCode(appContext);
    }

    /**
     * Not cached, so each call queries the package manager. If the package lookup fails, it
     * returns "?" so callers formatting version text still get a string.
     */
    public static String getVersionName(Context context) {
        String result = "?";
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because the menu built below and the What's New and Tips adjusters read
        // their strings through appContext.
        appContext = this.getApplicationContext();

        /**
         * Initialize Analytics SDK
         */
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        // Registers the crash reporting kit and the answers kit before anything later in this
        // method can fail, so errors from the rest of startup can be reported.
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.answers.Answers());

        setContentView(R.layout.activity_splash);

        String appVersionName = getVersionName(this);
        try {
            // Only the MD5 hex digest of the token is attached as the user identifier, and a null
            // token is skipped. Any exception is swallowed so that startup continues without the
            // identifier.
            String deviceId = getUserToken();
            if(deviceId != null) {
                com.crashlytics.android.Crashlytics.setUserIdentifier(AppUtils.md5Hex(deviceId));
            }
        } catch (Exception ignored) {
        }

        try {
            // Each crash-report key is set in its own try block, so one failing value does not
            // stop the others. A missing last fatal error date is sent as "---".
            com.crashlytics.android.Crashlytics.setString("app_first_run_date", AppSettings.getAppFirstRunDate().toString());
        } catch (Exception ignored) {
        }
        try {
            Date lastFatalErrordate = AppSettings.getLastFatalErrorDate();
            com.crashlytics.android.Crashlytics.setString("last_fatal_error_date",
                    lastFatalErrordate != null ? lastFatalErrordate.toString() : "---");
        } catch (Exception ignored) {
        }

        // Runs after the first-run and fatal-error dates have been read for the crash report.
        AppSettings.markAppLastPlayed();

        TextView txtVersionInfo = (TextView) findViewById(R.id.txt_version_info);
        // The version label format receives two arguments: the version name read above, then the
        // device name string resource.
        txtVersionInfo.setText(String.format(
                getString(R.string.lbl_version_info),
                appVersionName,
                getString(R.string.device_name)));

        TextView txtWebLink = (TextView) findViewById(R.id.txt_web_link);
        txtWebLink.setText("https://www.footballapp.example/");

        getActionBar().hide();
        // Static current entry, set to Home. resumeFromSavedState later calls
        // MenuItem2.resumeCurrent, which works from this shared menu state.
        MenuItem2.current = new MenuItem2(
                    appContext.getString(R.string.menu_home),
                    HomeActivity.class);

        // Builds the five shared menu groups that every screen's menu uses. Richer entries take an
        // array of key-value entries to pass as intent extras, an int argument, and an adjuster
        // that receives the outgoing Intent so it can add or change values before navigation.
        MenuItem2.groups = new MenuItem2.MenuGroup[]{
                new MenuItem2.MenuGroup(appContext.getString(R.string.menu_category_games),
                        new MenuItem2[]{
                            new MenuItem2(appContext.getString(R.string.menu_match),
                                    MatchActivity.class, (byte) 0),
                            new MenuItem2(appContext.getString(R.string.menu_grouptable),
                                    GroupTablesActivity.class),
                            new MenuItem2(appContext.getString(R.string.menu_timetable),
                                    TimetableActivity.class)
                        }),
                new MenuItem2.MenuGroup(appContext.getString(R.string.menu_category_players),
                        new MenuItem2[]{
                                new MenuItem2(appContext.getString(R.string.menu_team_players),
                                        TeamPlayersActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_training),
                                        TrainingActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_rankings),
                                        TopScorersActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_loaned_players),
                                        LoanedPlayersActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_transfer_market),
                                        TransferMarketActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_hospital),
                                        HospitalActivity.class)
                        }),
                new MenuItem2.MenuGroup(appContext.getString(R.string.menu_category_office),
                        new MenuItem2[]{
                                new MenuItem2(appContext.getString(R.string.menu_notebook_pl),
                                        NotebookPlActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_notebook_foreign),
                                        NotebookForeignActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_advertising),
                                        AdvertisingActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_stadium),
                                        StadiumActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_statistics),
                                        StatisticsActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_coaches),
                                        CoachesActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_expenses),
                                        ExpensesActivity.class)
                        }),
                new MenuItem2.MenuGroup(appContext.getString(R.string.menu_category_funds),
                        new MenuItem2[]{
                                new MenuItem2(appContext.getString(R.string.menu_banks),
                                        BanksActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_investments),
                                        InvestmentsActivity.class)
                        }),
                new MenuItem2.MenuGroup(appContext.getString(R.string.menu_category_other),
                        new MenuItem2[]{
                                new MenuItem2(
                                        appContext.getString(R.string.menu_new_game),
                                        BeginningActivity.class,
                                        new Object[]{new AbstractMap.SimpleImmutableEntry("INTENT_PARAM_START_NEW_GAME", "")},
                                        1,
                                        new IMenuIntentAdjuster() {
                                            @Override
                                            public void onAdjust(Intent intent) {
                                                // Sets the static MessageBox.suppressAppExit flag
                                                // each time the New Game intent is adjusted.
                                                MessageBox.suppressAppExit = true;
                                            }
                                        }),
                                new MenuItem2(appContext.getString(R.string.menu_saved_games),
                                        GamesDataActivity.class,
                                        new Object[] {
                                                new AbstractMap.SimpleImmutableEntry("INTENT_PARAM_MODE_GAME_DATA", GamesDataActivity.GameMode.SavedGamesOnly),
                                                new AbstractMap.SimpleImmutableEntry("INTENT_PARAM_MODE_SELECTION", GamesDataActivity.SelectionMode.ReadAndWrite)},
                                        2, null),
                                new MenuItem2(appContext.getString(R.string.menu_options),
                                        OptionsActivity.class),
                                new MenuItem2(appContext.getString(R.string.menu_purchases),
                                        PurchasesActivity.class, null, 0,
                                        new IMenuIntentAdjuster() {
                                                    // Empty adjuster: the Purchases entry passes its
                                                    // intent through unchanged.
                                                    @Override
                                                    public void onAdjust(Intent intent) {
                                                    }
                                        }),
                                new MenuItem2(appContext.getString(R.string.menu_whats_new),OptionsActivity.class, null, 1,
                                        new IMenuIntentAdjuster() {
                                            @Override
                                            public void onAdjust(Intent intent) {
                                                // What's New and Tips both open OptionsActivity and
                                                // differ only in these two extras: a bundled asset
                                                // page URI and the title shown for it.
                                                intent.putExtra("INTENT_PARAM_PAGE_URI", "file:///android_asset/misc_messages/whats_new.html");
                                                intent.putExtra("INTENT_PARAM_PAGE_TITLE", BaseActivity.appContext.getString(R.string.menu_whats_new));
                                            }
                                        }),
                                new MenuItem2(appContext.getString(R.string.menu_tips),OptionsActivity.class, null, 1,
                                        new IMenuIntentAdjuster() {
                                            @Override
                                            public void onAdjust(Intent intent) {
                                                intent.putExtra("INTENT_PARAM_PAGE_URI", "file:///android_asset/misc_messages/tips.html");
                                                intent.putExtra("INTENT_PARAM_PAGE_TITLE", BaseActivity.appContext.getString(R.string.menu_tips));
                                            }
                                        }),
                                new MenuItem2(appContext.getString(R.string.menu_editor),
                                        EditorMainActivity.class, null, 4,
                                        new IMenuIntentAdjuster() {
                                            @Override
                                            public void onAdjust(Intent intent) {
                                                // The season extra is the device clock's current
                                                // year, so a clock in year Y opens the editor at
                                                // season Y, round 1.
                                                Calendar calendar = Calendar.getInstance();
                                                intent.putExtra("INTENT_PARAM_SEASON", (int)calendar.get(Calendar.YEAR));
                                                intent.putExtra("INTENT_PARAM_ROUND", 1);
                                            }
                                        })
                        })
        };

        // Tracking is switched on or off from the stored setting before the startup events below
        // are sent.
        if(AppSettings.isTrackingActive()) {
            startTracking();
        } else {
            stopTracking();
        }
        // Sends one Initialize event, then one device-class event chosen by the isLarge boolean
        // resource: tablet when it is true, phone otherwise.
        BaseActivity.trackEvent(AnalyticsCategory.General, AnalyticsEvent.Initialize, null, 0L);
        BaseActivity.trackEvent(AnalyticsCategory.DeviceInfo,
                getResources().getBoolean(R.bool.isLarge)
                        ? AnalyticsEvent.DeviceTablet
                        : AnalyticsEvent.DevicePhone, null, 0L);

        /**
         * Track total game time and main settings
         */
        startAction(AnalyticsCategory.General, GameAction.TotalGameTime);
        // Each setting goes out as a Settings event labelled with its own name. The news interval
        // is sent as its numeric value, and each flag below is sent as 1 for true and 0 for false.
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "NewsGenerationInterval", AppSettings.getNewsGenerationInterval());
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isConfirmOnQuit", AppSettings.isConfirmOnQuit() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isMenuAutoCollapse", AppSettings.isMenuAutoCollapse() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isMenuAutoCollapseOnReturn", AppSettings.isMenuAutoCollapseOnReturn() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isAddAllScoresToStats", AppSettings.isAddAllScoresToStats() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isAutoLoadOrNewOnError", AppSettings.isAutoLoadOrNewOnError() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isDeleteAllPlayerStats", AppSettings.isDeleteAllPlayerStats() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isDisableScreenSaver", AppSettings.isDisableScreenSaver() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isPlaySoundOnNews", AppSettings.isPlaySoundOnNews() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isShowGoalkeeperAtTop", AppSettings.isShowGoalkeeperAtTop() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isAutoStartSignInPlayServices", AppSettings.isAutoStartSignInPlayServices() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isShowTeamsInfoBeforeMyMatch", AppSettings.isShowTeamsInfoBeforeMyMatch() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isShowOnlyMyTeamNews", AppSettings.isShowOnlyMyTeamNews() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isShowTipsOnStart", AppSettings.isShowTipsOnStart() ? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isShowWhatsNewOnNewAppVersion", AppSettings.isShowWhatsNewOnNewAppVersion()? 1L : 0L);
        trackEvent(AnalyticsCategory.General, AnalyticsEvent.Settings, "isMoveToFreeTransfer", AppSettings.isMoveToFreeTransfer() ? 1L : 0L);

        // The rating prompt is offered only when the game is not premium.
        if(!GameEngine.isPremium()) {
            ShowRateDialog(this);
        }

        if(AppSettings.isAutoStartSignInPlayServices()) {
            // Play services sign-in starts here only when the user has enabled auto sign-in.
            signInPlayServices();
        }

        // Last step of onCreate, run after the menu and analytics are set up.
        finishStartup(true);
    }

    /**
     * Configures the rating dialog with thresholds of 4 launches and 6 days, then shows it. Each
     * text is read from resources, with an English fallback if the lookup throws. All three
     * callbacks report an analytics event, and only Send Comment does more.
     */
    private static void ShowRateDialog(final SplashActivity this_) {
        final RateAppDialog rateDialog = new RateAppDialog(this_);
        rateDialog.minLaunches = 4;
        rateDialog.minDays = 6;
        try {rateDialog.title = rateDialog.context.getString(R.string.rate_title);} catch (Exception ignored){rateDialog.title = "Rate this app";}
        try {rateDialog.explanation = rateDialog.context.getString(R.string.rate_explanation);} catch (Exception ignored){rateDialog.explanation = "Has this app convinced you? We would be very happy if you could rate our application on Google Play. Thanks for your support!";}
        try {rateDialog.rateNowText = rateDialog.context.getString(R.string.rate_now);} catch (Exception ignored){rateDialog.rateNowText = "Rate now";}
        try {rateDialog.laterText = rateDialog.context.getString(R.string.rate_later);} catch (Exception ignored){rateDialog.laterText = "Later";}
        try {rateDialog.neverText = rateDialog.context.getString(R.string.rate_never);} catch (Exception ignored){rateDialog.neverText = "No, thanks";}
        rateDialog.onRateNow = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                BaseActivity.trackEvent(AnalyticsCategory.Social, AnalyticsEvent.RateAppNow);
            }
        };
        rateDialog.onSendComment = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                BaseActivity.trackEvent(AnalyticsCategory.Social, AnalyticsEvent.RateAppSendComment);

                // Opens an email whose body is formatted with the current version name, so the
                // feedback identifies the build the user is running.
                OptionsActivity.sendEmail(this_,
                        String.format(this_.getString(R.string.mail_rate_app_body), getVersionName(this_)),
                        this_.getString(R.string.mail_rate_app_subject), null);
            }
        };
        rateDialog.onNever = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                BaseActivity.trackEvent(AnalyticsCategory.Social, AnalyticsEvent.RateAppNever);
            }
        };
        rateDialog.show();
    }

    /**
     * Restores BaseActivity from the engine's save state before calling MenuItem2.resumeCurrent.
     * This sequence is shared by both resume choices in the error dialog and by the running-engine
     * branch.
     */
    static void resumeFromSavedState(){
        BaseActivity.resumeWithState(GameEngine.getInstance().getSaveState());
        MenuItem2.resumeCurrent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.splash, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action, so it never reaches the base
            // class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*=======================================================================*
                                Public methods
     *=======================================================================*/

    public void onScreenClicked(View v)
    {
        // An expired app blocks every tap: the user sees a warning and the event is logged each
        // time.
        if (GameEngine.isExpired()) {
            showWarning(getString(R.string.warning_app_expired));
            trackEvent(AnalyticsCategory.General, AnalyticsEvent.AppExpired, null, 0L);
            return;
        }

        // When the beta notice is accepted but the full notice is not, the IAP notice is shown and
        // the full flag is set at once, without asking for confirmation. A fresh install, with
        // neither notice accepted, skips this branch and reaches the confirm dialog below.
        if (AppSettings.isStartingBetaMessageAccepted() && !AppSettings.isStartingFullMessageAccepted()) {
            // Beta message already accepted: show the IAP notice instead of the full message
            MessageBox.showHtml(this,
                    "file:///android_asset" + File.separator + "misc_messages" + File.separator + "iap_in_game.html");
            AppSettings.setStartingFullMessageAccepted(true);
            return;
        }

        // The flag is set only in the confirm callback. If the dialog is dismissed any other way,
        // the flag stays false and the next tap shows the dialog again.
        if (!AppSettings.isStartingFullMessageAccepted()) {
            showConfirmDialog(String.format(
                    getString(R.string.msg_starting_message_full),
                    getString(R.string.app_name),
                    "https://www.footballapp.example/"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppSettings.setStartingFullMessageAccepted(true);
                        }
                    });
            return;
        }

        // A null or empty entry is ignored, so the name prompt reappears on the next tap until a
        // non-empty name is saved.
        if (AppSettings.getUserLocalName() == null) {
            showTextInput(getString(R.string.msg_enter_user_name),
                new MessageBox.InputListener() {
                    @Override
                    public void onTextEntered(String value) {
                        if(value != null && value.length() > 0) {
                            AppSettings.setUserLocalName(value);
                        }
                    }
                });
            return;
        }

        // Reached only after every gate has passed, so news generation never starts while a notice
        // or the name prompt is still pending.
        AppSettings.setNewsGenerationActive(true);

        // A local copy, because the recovery branch below may clear it and send the user to a new
        // game without touching the stored setting.
        boolean isCurrentGame = AppSettings.isGameInProgress();
        if (isCurrentGame) {
            IapManager.isRestoreSupported();
        }

        // Recovery runs only when a game was in progress, the app did not exit properly, and
        // auto-load on error is enabled. With auto-load off, the game is treated as in progress
        // and goes to the resume logic below.
        if (isCurrentGame && !AppSettings.isAppExitedProperly()) {
            // App exited abruptly: load the last saved game or start a new one
            if (AppSettings.isAutoLoadOrNewOnError()) {
                String lastSavedGame = AppSettings.getLastSavedGame();
                if (lastSavedGame != null) {
                    // Resolves the database file for the last saved game's name, using the
                    // saved-game kind.
                    String dbFilePath = GameData.getDbSourceFilePath(GameData.Kind.SavedGame, lastSavedGame);
                    try {
                        // The database is replaced before loadGame reads it. If either step
                        // throws, the user gets a new game with no warning, because the warning is
                        // only shown after both steps succeed.
                        LpmDatabase.replaceDatabase(dbFilePath);
                        // Load the game from the replaced database
                        GameEngine.loadGame(true);
                        String message = getString(R.string.msg_app_crashed_starting_from_last_saved);
                        super.showMessage(MessageType.WARNING, message, 0);
                    } catch (Exception e) {
                        isCurrentGame = false;
                    }
                } else {
                    // No saved game exists to fall back on, so the user is warned and a new game
                    // is started.
                    String message = getString(R.string.msg_app_crashed_starting_new_game);
                    super.showMessage(MessageType.WARNING, message, 0);
                    isCurrentGame = false;
                }
            }
        }
        // The game in progress is resumed; when its data set has reported errors the user chooses
        // first. Only a game that cannot be loaded is dropped for a new one.
        if (isCurrentGame) {
            // When the data set has reported errors, its stored semantic hash is sent as the event
            // label. The dialog's first listener abandons the game, and the other two both resume
            // it, so only an explicit abandon discards progress.
            if (GameEngine.hasReportedErrors()) {
                String dataSemanticVersion = LpmDatabase.getInstance().getMiscString("data_set_semantic_hash", false);
                trackEvent(AnalyticsCategory.General, AnalyticsEvent.GameInProgress, dataSemanticVersion, 0L);
                showChoice(R.string.confirm_current_game_data_set_reported_errors,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                log("The user decided to abandon the current game state");
                                // Game state is cleared and the in-progress flag dropped before
                                // navigating, so the new game does not start on stale state.
                                GameEngine.getInstance().clearGameState();
                                AppSettings.setGameInProgress(false);
                                MenuItem2.createNewGame()
                                        .navigate();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resumeFromSavedState();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resumeFromSavedState();
                            }
                        });
            } else if (GameEngine.isRunning()) {
                // A running engine with no reported errors resumes silently.
                resumeFromSavedState();
            } else {
                // The engine is not running, so the game cannot continue. The user is told, the
                // stored flag is cleared so the next launch does not retry this game, a new game
                // starts, and the failure is tracked.
                String message = getString(R.string.message_unable_to_continue_current_game);
                super.showMessage(MessageType.ERROR, message, 0);
                AppSettings.setGameInProgress(false);
                MenuItem2.createNewGame()
                        .navigate();
                trackEvent(AnalyticsCategory.General, AnalyticsEvent.UnableToContinueGame, null, 0L);
            }
        } else {
            // No game is in progress, or recovery failed, so the user goes straight to a new game.
            MenuItem2.createNewGame()
                 .navigate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The exit flag is cleared before finish, so a pending exit is consumed once and does not
        // close the next splash screen.
        if (GameEngine.isExitPending()) {
            GameEngine.clearExitPending();
            finish();
        }
    }
}
