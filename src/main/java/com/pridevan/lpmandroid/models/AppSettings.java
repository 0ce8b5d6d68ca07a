/*
 * Keeps the app's saved settings and small pieces of state as static accessors over one default
 * SharedPreferences instance, with each getter returning a built-in fallback while its key is
 * absent. Setters write through edit().apply(), which updates the in-memory preferences at once
 * and writes to disk in the background, so a getter called right after a setter already sees the
 * new value. A few getters also write: the first-run date and the last-seen What's New version are
 * stored on their first read. The cloud user is kept both as Gson JSON in the preferences and as a
 * static in-memory copy, and switching tracking on or off also starts or stops it through
 * BaseActivity.
 */
package com.pridevan.lpmandroid.models;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.activities.SplashActivity;
import com.pridevan.lpmandroid.cloud.User;

import java.util.Date;

public class AppSettings {

    /**
     * These string values are the keys actually stored on the device: renaming a constant is
     * harmless, but changing its value makes existing installs lose that setting and fall back to
     * the default. Several values differ from their constant or accessor names, such as the
     * trailing 2 on the sign-in key, and must be kept as they are.
     */
    private static final String USERIDPREF = "uid";
    private static final String TOKENPREF = "tkn";
    private static final String TOKEN_TIME = "tkntm";
    private static final String KEY_CACHED_CLOUD_USER = "keyCachedCloudUser";
    private static final String KEY_CLOUD_SERVICE_URL = "cloudServiceUrl";
    private static final String KEY_APP_INVITES_SENT_IDS = "appInvitesSentIds";
    private static final String KEY_USER_LOCAL_NAME = "userLocalName";
    /**
     * The two IAP keys are single-letter strings; like every key here they must stay unique within
     * the same preferences file, or two settings would overwrite each other.
     */
    private static final String KEY_IAP_USER_HASHED_ACCOUNT_NAME = "a";
    private static final String KEY_IAP_ENCRYPTED_PURCHASES = "b";
    private static final String KEY_TIPS_LAST_SHOWN_TIME = "tipsLastShownTime";
    private static final String KEY_LAST_SAVED_GAME = "lastSavedGame";
    private static final String KEY_MY_MATCH_SPEED = "myMatchSpeed";
    private static final String KEY_NEW_DATA_SETS_COUNT = "newDataSetsCount";
    private static final String KEY_MY_MATCH_COMMENTARY = "myMatchCommentary";
    private static final String KEY_MY_MATCH_COMMENTARY_TIME = "myMatchCommentaryTime";
    private static final String KEY_GAME_IN_PROGRESS = "GameInProgress";
    private static final String KEY_DELETE_REDUNDANT_PLAYER_STATS = "deleteRedundantPlayerStats";
    private static final String KEY_DELETE_ALL_PLAYER_STATS = "deleteAllPlayerStats";
    private static final String KEY_DISABLE_SCREEN_SAVER = "disableScreenSaver";
    private static final String KEY_NEWS_GENERATION_INTERVAL = "NewsGenerationInterval";
    private static final String KEY_APP_FIRST_RUN_DATE = "appFirstRunDate";
    private static final String KEY_APP_LAST_PLAYED = "appLastPlayed";
    private static final String KEY_LAST_FATAL_ERROR_DATE = "lastFatalErrorDate";
    private static final String KEY_LAST_CLICKED_BANNER_WINDOWS_DATE = "lastClickedBannerWindowsDate";
    private static final String KEY_LAST_NEW_DATA_SETS_COUNT_REFRESHED = "lastNewDataSetsCountRefreshed";
    private static final String KEY_USER_LAST_ASKED_TO_RATE_APP = "userLastAskedToRateApp";
    private static final String KEY_APP_INVITATIONS_COUNT_SEND = "appInvitationsCountSend";
    private static final String KEY_NEWS_GENERATION_IS_ACTIVE = "NewsGenerationIsActive";
    private static final String KEY_MENU_AUTO_COLLAPSE = "MenuAutoCollapse";
    private static final String KEY_MENU_SET_PLAY_SOUND_ON_NEWS = "isPlaySoundOnNews";
    private static final String KEY_SHOW_TIPS_ON_START = "showTipsOnStart";
    private static final String KEY_SHOW_GOALKEEPER_AT_TOP = "showGoalkeeperAtTop";
    private static final String KEY_SHOW_SAVE_GAME_BUTTON = "showSaveGameButton";
    private static final String KEY_SHOW_WHATS_NEW_ON_FIRST_START = "showWhatsNewOnFirstStart";
    private static final String KEY_SHOW_TEAMS_INFO_BEFORE_MY_MATCH = "showTeamsInfoBeforeMyMatch";
    private static final String KEY_SHOW_ONLY_MY_TEAM_NEWS = "showOnlyMyTeamNews";
    private static final String KEY_MENU_AUTO_COLLAPSE_ON_RETURN = "MenuAutoCollapseOnReturn";
    private static final String KEY_MENU_CONFIRM_ON_QUIT = "ConfirmOnQuit";
    private static final String KEY_ADD_ALL_SCORES_TO_STATS = "addAllScoresToStats";
    private static final String KEY_COUNT_STATS_FOR_FRIENDLY_MATCHES = "countStatsForFriendlyMatches";
    private static final String KEY_IS_PZPN_ACTIVE = "isPzpnActive";
    private static final String KEY_IS_NATIONAL_ASSOCIATION_ACTIVE = "isNationalAssociationActive";
    private static final String KEY_IS_APP_INVITATIONS_SEND_UNLOCKED = "isAppInvitationsSendUnlocked";
    private static final String KEY_IS_AUTO_LOAD_OR_NEW_ON_ERROR = "isAutoLoadOrNewOnError";
    private static final String KEY_IS_AUTO_START_SIGN_IN_PLAY_SERVICES = "isAutoStartSignInPlayServices2";
    private static final String KEY_APP_EXITED_PROPERLY = "isAppExitedProperly";
    private static final String KEY_TIPS_AND_TRICKS_REVISION_SEEN = "tipsAndTricksRevisionSeen";
    private static final String KEY_STARTING_MESSAGE_ACCEPTED = "isStartingMessageAccepted";
    private static final String KEY_STARTING_FULL_MESSAGE_ACCEPTED = "isStartingFullMessageAccepted";
    private static final String KEY_IS_DELETE_OLD_NEWS = "isDeleteOldNews";
    private static final String KEY_IS_MOVE_TO_FREE_TRANSFER = "moveToFreeTransfer";
    private static final String KEY_IS_TEST_MODE_ENABLED = "isTestModeEnabled";
    private static final String KEY_IS_DELETE_DAMAGED_DATA_SETS = "deleteDamagedDataSets";
    private static final String KEY_SHOULD_CHECK_TRANSFER_WINDOW = "shouldCheckTransferWindow";
    private static final String KEY_IS_TRACKING_ACTIVE = "isTrackingActive";
    private static final String KEY_WHATS_NEW_LAST_SEEN_VERSION = "whatsNewLastSeenVersion";

    /**
     * Upper bound for the match speed; the default of 75 returned by getMyMatchSpeed lies below
     * it, and setMyMatchSpeed stores its argument without comparing it to this bound.
     */
    public static final int MY_MATCH_SPEED_MAX = 100;

    /**
     * Obtained once, when the class is first loaded, from BaseActivity's app context, so that
     * context must be available before any AppSettings member is first used; every accessor reads
     * and writes through this single instance.
     */
    private static SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(BaseActivity.getAppContext());
    /**
     * In-memory copy of the cloud user, filled lazily by getCloudUser and replaced by
     * setCloudUser; it is the only value here held outside the preferences.
     */
    private static User cachedCloudUser;

    // private constructor to prevent instantiation
    private AppSettings() {
    }

    public static String getCloudUserId() {
        return sharedPref.getString(USERIDPREF, null);
    }

    /**
     * Passing null removes the stored id, because putString with a null value acts as a remove, so
     * getCloudUserId returns null again.
     */
    public static void setCloudUserId(String cloudUserId) {
        sharedPref.edit().putString(USERIDPREF, cloudUserId).apply();
    }

    /**
     * Returns the string last passed to setLastSavedGame, or null when nothing has been saved.
     */
    public static String getLastSavedGame() {
        return sharedPref.getString(KEY_LAST_SAVED_GAME, null);
    }

    public static void setLastSavedGame(String json) {
        sharedPref.edit().putString(KEY_LAST_SAVED_GAME, json).apply();
    }

    /**
     * Defaults to an empty string rather than null, so callers get a usable string even before any
     * ids have been stored.
     */
    public static String getAppInvitesSentIds() {
        return sharedPref.getString(KEY_APP_INVITES_SENT_IDS, "");
    }

    public static void setAppInvitesSentIds(String ids) {
        sharedPref.edit().putString(KEY_APP_INVITES_SENT_IDS, ids).apply();
    }

    public static String getUserLocalName() {
        return sharedPref.getString(KEY_USER_LOCAL_NAME, null);
    }

    public static void setUserLocalName(String localName) {
        sharedPref.edit().putString(KEY_USER_LOCAL_NAME, localName).apply();
    }

    public static String getUserIapHashedAccountName() {
        return sharedPref.getString(KEY_IAP_USER_HASHED_ACCOUNT_NAME, null);
    }

    /**
     * Both IAP values are stored exactly as the caller passes them; this class does no hashing or
     * encryption itself.
     */
    public static void setUserIapHashedAccountName(String hashedAccountName) {
        sharedPref.edit().putString(KEY_IAP_USER_HASHED_ACCOUNT_NAME, hashedAccountName).apply();
    }

    public static String getIapEncryptedPurchases() {
        return sharedPref.getString(KEY_IAP_ENCRYPTED_PURCHASES, null);
    }

    public static void setIapEncryptedPurchases(String encrypted) {
        sharedPref.edit().putString(KEY_IAP_ENCRYPTED_PURCHASES, encrypted).apply();
    }

    public static String getCloudUserToken() {
        return sharedPref.getString(TOKENPREF, null);
    }

    /**
     * Besides the token, stores the current time under TOKEN_TIME, which getCloudUserTokenTime
     * returns; the token and its time go through two separate edits, each applied on its own.
     */
    public static void setCloudUserToken(String token) {
        sharedPref.edit().putString(TOKENPREF, token).apply();
        sharedPref.edit().putLong(TOKEN_TIME, new java.util.Date().getTime()).apply();
    }

    /**
     * Parses the stored JSON on first use and keeps the result in cachedCloudUser. While nothing
     * is stored the cache stays null, so each call reads the preference again and returns null.
     */
    public static User getCloudUser() {
        if (cachedCloudUser == null) {
            String userJson = sharedPref.getString(KEY_CACHED_CLOUD_USER, null);
            if (userJson != null)
                cachedCloudUser = new Gson().fromJson(userJson, User.class);
        }
        return cachedCloudUser;
    }

    /**
     * Updates the cache and the stored JSON together; passing null puts a null string, which
     * SharedPreferences treats as removing the key, so a later getCloudUser returns null.
     */
    public static void setCloudUser(User user) {
        cachedCloudUser = user;
        sharedPref.edit().putString(KEY_CACHED_CLOUD_USER,
                cachedCloudUser != null ? new Gson().toJson(cachedCloudUser, User.class) : null).apply();
    }

    /**
     * Returns the epoch, Date(0), when no token has ever been set, so any token age computed from
     * it comes out very large.
     */
    public static Date getCloudUserTokenTime() {
        return new Date(sharedPref.getLong(TOKEN_TIME, 0));
    }

    /**
     * The address of the cloud service, e.g. http://127.0.0.1:8080; without one (no setting and no
     * system property lpm.cloud.url) the cloud is off.
     */
    public static String getCloudServiceUrl() {
        // The system property is only the fallback: once setCloudServiceUrl stores a value, the
        // property is no longer read, and storing null removes the key so the property applies
        // again.
        return sharedPref.getString(KEY_CLOUD_SERVICE_URL, System.getProperty("lpm.cloud.url"));
    }

    public static void setCloudServiceUrl(String url) {
        sharedPref.edit().putString(KEY_CLOUD_SERVICE_URL, url).apply();
    }

    /**
     * Returns the epoch when tips have never been shown; updateTipsLastShownTime stores the
     * current time.
     */
    public static Date getTipsLastShownTime() {
        return new Date(sharedPref.getLong(KEY_TIPS_LAST_SHOWN_TIME, 0));
    }

    public static void updateTipsLastShownTime() {
        sharedPref.edit().putLong(KEY_TIPS_LAST_SHOWN_TIME, new Date().getTime()).apply();
    }

    /**
     * A stored 0 means no version has been saved yet. For example, on a first run with version
     * code 57, the call stores 57 and returns 57; after an update to 58 it still returns 57 until
     * updateWhatsNewLastSeenVersion stores 58.
     */
    public static int getWhatsNewLastSeenVersion() {
        int savedVersion = sharedPref.getInt(KEY_WHATS_NEW_LAST_SEEN_VERSION, 0);
        if (savedVersion == 0) {
            // first run -> so it is logical to store the current version so WhatsNew dialog will appear only after version update
            updateWhatsNewLastSeenVersion();
            savedVersion = SplashActivity.getVersionCode();
        }
        return savedVersion;
    }

    public static void updateWhatsNewLastSeenVersion() {
        // Stores the running app's version code from SplashActivity, not a value chosen by the
        // caller.
        sharedPref.edit().putInt(KEY_WHATS_NEW_LAST_SEEN_VERSION, SplashActivity.getVersionCode()).apply();
    }

    /**
     * Returns 75 while unset; setMyMatchSpeed stores any int as given.
     */
    public static int getMyMatchSpeed() {
        return sharedPref.getInt(KEY_MY_MATCH_SPEED, 75);
    }

    public static void setMyMatchSpeed(int value) {
        sharedPref.edit().putInt(KEY_MY_MATCH_SPEED, value).apply();
    }

    public static int getNewDataSetsCount() {
        // Returns -1 when no count has been stored, which keeps that case apart from a stored
        // count of 0.
        return sharedPref.getInt(KEY_NEW_DATA_SETS_COUNT, -1);
    }

    public static void setNewDataSetsCount(int count) {
        sharedPref.edit().putInt(KEY_NEW_DATA_SETS_COUNT, count).apply();
    }

    /**
     * The defaults of 40 here and 4 for the commentary time apply only while nothing is stored;
     * neither setter checks its argument.
     */
    public static int getMyMatchCommentary() {
        return sharedPref.getInt(KEY_MY_MATCH_COMMENTARY, 40);
    }

    public static void setMyMatchCommentary(int value) {
        sharedPref.edit().putInt(KEY_MY_MATCH_COMMENTARY, value).apply();
    }

    public static int getMyMatchCommentaryTime() {
        return sharedPref.getInt(KEY_MY_MATCH_COMMENTARY_TIME, 4);
    }

    public static void setMyMatchCommentaryTime(int value) {
        sharedPref.edit().putInt(KEY_MY_MATCH_COMMENTARY_TIME, value).apply();
    }

    public static int getTipsAndTricksRevisionSeen() {
        // Returns 0 until a revision has been recorded with setTipsAndTricksRevisionSeen.
        return sharedPref.getInt(KEY_TIPS_AND_TRICKS_REVISION_SEEN, 0);
    }

    public static void setTipsAndTricksRevisionSeen(int revision) {
        sharedPref.edit().putInt(KEY_TIPS_AND_TRICKS_REVISION_SEEN, revision).apply();
    }

    public static boolean isGameInProgress() {
        // Defaults to false, so an install that has never stored the flag reads as having no game
        // in progress.
        return sharedPref.getBoolean(KEY_GAME_IN_PROGRESS, false);
    }

    public static void setGameInProgress(boolean value) {
        sharedPref.edit().putBoolean(KEY_GAME_IN_PROGRESS, value).apply();
    }

    public static boolean isDeleteRedundantPlayerStats() {
        return sharedPref.getBoolean(KEY_DELETE_REDUNDANT_PLAYER_STATS, false);
    }

    public static void setisDeleteRedundantPlayerStats(boolean value) {
        sharedPref.edit().putBoolean(KEY_DELETE_REDUNDANT_PLAYER_STATS, value).apply();
    }

    /**
     * Unlike isDeleteRedundantPlayerStats, which defaults to false, this flag defaults to true
     * while unset.
     */
    public static boolean isDeleteAllPlayerStats() {
        return sharedPref.getBoolean(KEY_DELETE_ALL_PLAYER_STATS, true);
    }

    public static void setisDeleteAllPlayerStats(boolean value) {
        sharedPref.edit().putBoolean(KEY_DELETE_ALL_PLAYER_STATS, value).apply();
    }

    public static boolean isDisableScreenSaver() {
        return sharedPref.getBoolean(KEY_DISABLE_SCREEN_SAVER, true);
    }

    public static void setDisableScreenSaver(boolean value) {
        sharedPref.edit().putBoolean(KEY_DISABLE_SCREEN_SAVER, value).apply();
    }

    public static boolean isAppExitedProperly() {
        // Defaults to false, so an install that has never stored the flag reads as not having
        // exited properly.
        return sharedPref.getBoolean(KEY_APP_EXITED_PROPERLY, false);
    }

    public static void setAppExitedProperly(boolean value) {
        sharedPref.edit().putBoolean(KEY_APP_EXITED_PROPERLY, value).apply();
    }

    /**
     * Reads KEY_STARTING_MESSAGE_ACCEPTED, whose stored key does not contain the word beta; the
     * full-message flag below is a separate key with its own value.
     */
    public static boolean isStartingBetaMessageAccepted() {
        return sharedPref.getBoolean(KEY_STARTING_MESSAGE_ACCEPTED, false);
    }

    public static void setStartingBetaMessageAccepted(boolean value) {
        sharedPref.edit().putBoolean(KEY_STARTING_MESSAGE_ACCEPTED, value).apply();
    }

    public static boolean isStartingFullMessageAccepted() {
        return sharedPref.getBoolean(KEY_STARTING_FULL_MESSAGE_ACCEPTED, false);
    }

    public static void setStartingFullMessageAccepted(boolean value) {
        sharedPref.edit().putBoolean(KEY_STARTING_FULL_MESSAGE_ACCEPTED, value).apply();
    }

    public static boolean isAutoLoadOrNewOnError() {
        return sharedPref.getBoolean(KEY_IS_AUTO_LOAD_OR_NEW_ON_ERROR, true);
    }

    public static void setAutoLoadOrNewOnError(boolean value) {
        sharedPref.edit().putBoolean(KEY_IS_AUTO_LOAD_OR_NEW_ON_ERROR, value).apply();
    }

    public static int getNewsGenerationInterval() {
        // Defaults to 40 while unset; setNewsGenerationInterval stores the value without any range
        // check.
        return sharedPref.getInt(KEY_NEWS_GENERATION_INTERVAL, 40);
    }

    public static void setNewsGenerationInterval(int value) {
        sharedPref.edit().putInt(KEY_NEWS_GENERATION_INTERVAL, value).apply();
    }

    /**
     * Lazily stores the first-run date: the first call ever saves the current time, and every
     * later call returns that same saved time. The date therefore marks the first call to this
     * method.
     */
    public static Date getAppFirstRunDate() {
        long date = sharedPref.getLong(KEY_APP_FIRST_RUN_DATE, 0);
        if (date == 0) {
            date = new Date().getTime();
            sharedPref.edit().putLong(KEY_APP_FIRST_RUN_DATE, date).apply();
        }
        return new Date(date);
    }

    /**
     * When markAppLastPlayed has never run, returns the current time instead of the epoch, so the
     * time since last played comes out as about zero.
     */
    public static Date getAppLastPlayed() {
        long date = sharedPref.getLong(KEY_APP_LAST_PLAYED, 0);
        if (date > 0)
            return new Date(date);
        else
            return new Date();
    }

    public static void markAppLastPlayed() {
        // Each mark method stores the current time in milliseconds, replacing any earlier value
        // under its key.
        sharedPref.edit().putLong(KEY_APP_LAST_PLAYED, new Date().getTime()).apply();
    }

    /**
     * Returns null, not the epoch, when no fatal error has been marked, so callers must check for
     * null.
     */
    public static Date getLastFatalErrorDate() {
        long lfeDateLong = sharedPref.getLong(KEY_LAST_FATAL_ERROR_DATE, 0);
        if (lfeDateLong > 0)
            return new Date(lfeDateLong);
        else
            return null;
    }

    public static void markLastFatalErrorDate() {
        sharedPref.edit().putLong(KEY_LAST_FATAL_ERROR_DATE, new Date().getTime()).apply();
    }

    /**
     * Follows the same null-when-unset rule as getLastFatalErrorDate.
     */
    public static Date getLastClickedBannerWindowsDate() {
        long lcbwDateLong = sharedPref.getLong(KEY_LAST_CLICKED_BANNER_WINDOWS_DATE, 0);
        if (lcbwDateLong > 0)
            return new Date(lcbwDateLong);
        else
            return null;
    }

    public static void markLastClickedBannerWindowsDate() {
        sharedPref.edit().putLong(KEY_LAST_CLICKED_BANNER_WINDOWS_DATE, new Date().getTime()).apply();
    }

    /**
     * Returns raw milliseconds rather than a Date, and 0 when the count has never been refreshed.
     */
    public static long getLastNewDataSetsCountRefreshed() {
        return sharedPref.getLong(KEY_LAST_NEW_DATA_SETS_COUNT_REFRESHED, 0);
    }

    public static void markLastNewDataSetsCountRefreshed() {
        sharedPref.edit().putLong(KEY_LAST_NEW_DATA_SETS_COUNT_REFRESHED, new Date().getTime()).apply();
    }

    /**
     * When the user was never asked, returns Date(1000), one second after the epoch, instead of
     * null or now, so any elapsed time computed from it is very large.
     */
    public static Date getUserLastAskedToRateApp() {
        long askedDateLong = sharedPref.getLong(KEY_USER_LAST_ASKED_TO_RATE_APP, 0);
        if (askedDateLong > 0)
            return new Date(askedDateLong);
        else
            return new Date(1000);
    }

    public static void markUserLastAskedToRateApp() {
        sharedPref.edit().putLong(KEY_USER_LAST_ASKED_TO_RATE_APP, new Date().getTime()).apply();
    }

    public static int getAppInvitationsCountSend() {
        // Starts at 0; setAppInvitationsCountSend overwrites the count, so any increment is done
        // by the caller.
        return sharedPref.getInt(KEY_APP_INVITATIONS_COUNT_SEND, 0);
    }

    public static void setAppInvitationsCountSend(int count) {
        sharedPref.edit().putInt(KEY_APP_INVITATIONS_COUNT_SEND, count).apply();
    }

    /**
     * Each boolean getter returns its default only while the key is absent; a stored false
     * overrides a default of true, and a stored true overrides a default of false.
     */
    public static boolean isNewsGenerationActive() {
        return sharedPref.getBoolean(KEY_NEWS_GENERATION_IS_ACTIVE, true);
    }

    public static void setNewsGenerationActive(boolean value) {
        sharedPref.edit().putBoolean(KEY_NEWS_GENERATION_IS_ACTIVE, value).apply();
    }

    public static boolean isMenuAutoCollapse() {
        return sharedPref.getBoolean(KEY_MENU_AUTO_COLLAPSE, true);
    }

    public static void setMenuAutoCollapse(boolean value) {
        sharedPref.edit().putBoolean(KEY_MENU_AUTO_COLLAPSE, value).apply();
    }

    public static boolean isPlaySoundOnNews() {
        return sharedPref.getBoolean(KEY_MENU_SET_PLAY_SOUND_ON_NEWS, true);
    }

    public static void setPlaySoundOnNews(boolean value) {
        sharedPref.edit().putBoolean(KEY_MENU_SET_PLAY_SOUND_ON_NEWS, value).apply();
    }

    public static boolean isShowTipsOnStart() {
        return sharedPref.getBoolean(KEY_SHOW_TIPS_ON_START, true);
    }

    public static void setShowTipsOnStart(boolean value) {
        sharedPref.edit().putBoolean(KEY_SHOW_TIPS_ON_START, value).apply();
    }

    public static boolean isShowGoalkeeperAtTop() {
        return sharedPref.getBoolean(KEY_SHOW_GOALKEEPER_AT_TOP, false);
    }

    public static void setShowGoalkeeperAtTop(boolean value) {
        sharedPref.edit().putBoolean(KEY_SHOW_GOALKEEPER_AT_TOP, value).apply();
    }

    public static boolean isShowSaveGameButton() {
        return sharedPref.getBoolean(KEY_SHOW_SAVE_GAME_BUTTON, true);
    }

    public static void setShowSaveGameButton(boolean value) {
        sharedPref.edit().putBoolean(KEY_SHOW_SAVE_GAME_BUTTON, value).apply();
    }

    /**
     * Reads the key stored as showWhatsNewOnFirstStart; the method name differs from the key, but
     * both refer to the same saved flag.
     */
    public static boolean isShowWhatsNewOnNewAppVersion() {
        return sharedPref.getBoolean(KEY_SHOW_WHATS_NEW_ON_FIRST_START, true);
    }

    public static void setShowWhatsNewOnNewAppVersion(boolean value) {
        sharedPref.edit().putBoolean(KEY_SHOW_WHATS_NEW_ON_FIRST_START, value).apply();
    }

    public static boolean isShowTeamsInfoBeforeMyMatch() {
        return sharedPref.getBoolean(KEY_SHOW_TEAMS_INFO_BEFORE_MY_MATCH, true);
    }

    public static void setShowTeamsInfoBeforeMyMatch(boolean value) {
        sharedPref.edit().putBoolean(KEY_SHOW_TEAMS_INFO_BEFORE_MY_MATCH, value).apply();
    }

    public static boolean isShowOnlyMyTeamNews() {
        return sharedPref.getBoolean(KEY_SHOW_ONLY_MY_TEAM_NEWS, false);
    }

    public static void setShowOnlyMyTeamNews(boolean value) {
        sharedPref.edit().putBoolean(KEY_SHOW_ONLY_MY_TEAM_NEWS, value).apply();
    }

    public static boolean isAddAllScoresToStats() {
        return sharedPref.getBoolean(KEY_ADD_ALL_SCORES_TO_STATS, true);
    }

    public static void setAddAllScoresToStats(boolean value) {
        sharedPref.edit().putBoolean(KEY_ADD_ALL_SCORES_TO_STATS, value).apply();
    }

    public static boolean isCountStatsForFriendlyMatches() {
        return sharedPref.getBoolean(KEY_COUNT_STATS_FOR_FRIENDLY_MATCHES, false);
    }

    public static void setCountStatsForFriendlyMatches(boolean value) {
        sharedPref.edit().putBoolean(KEY_COUNT_STATS_FOR_FRIENDLY_MATCHES, value).apply();
    }

    public static boolean isMenuAutoCollapseOnReturn() {
        return sharedPref.getBoolean(KEY_MENU_AUTO_COLLAPSE_ON_RETURN, true);
    }

    public static void setMenuAutoCollapseOnReturn(boolean value) {
        sharedPref.edit().putBoolean(KEY_MENU_AUTO_COLLAPSE_ON_RETURN, value).apply();
    }

    public static boolean isConfirmOnQuit() {
        return sharedPref.getBoolean(KEY_MENU_CONFIRM_ON_QUIT, true);
    }

    public static void setConfirmOnQuit(boolean value) {
        sharedPref.edit().putBoolean(KEY_MENU_CONFIRM_ON_QUIT, value).apply();
    }

    public static boolean isPzpnActive() {
        return sharedPref.getBoolean(KEY_IS_PZPN_ACTIVE, true);
    }

    public static void setPzpnActive(boolean value) {
        sharedPref.edit().putBoolean(KEY_IS_PZPN_ACTIVE, value).apply();
    }

    public static boolean isAppInvitationsSendUnlocked() {
        return sharedPref.getBoolean(KEY_IS_APP_INVITATIONS_SEND_UNLOCKED, false);
    }

    /**
     * Writes the same key that isAppInvitationsSendUnlocked reads.
     */
    public static void setAppInvitationsSendUnlocked(boolean value) {
        sharedPref.edit().putBoolean(KEY_IS_APP_INVITATIONS_SEND_UNLOCKED, value).apply();
    }

    /**
     * Reads the key whose stored string ends in 2; a value saved under any other string is not
     * seen here.
     */
    public static boolean isAutoStartSignInPlayServices() {
        return sharedPref.getBoolean(KEY_IS_AUTO_START_SIGN_IN_PLAY_SERVICES, true);
    }

    public static void setAutoStartSignInPlayServices(boolean value) {
        sharedPref.edit().putBoolean(KEY_IS_AUTO_START_SIGN_IN_PLAY_SERVICES, value).apply();
    }

    public static boolean isDeleteOldNews() {
        return sharedPref.getBoolean(KEY_IS_DELETE_OLD_NEWS, true);
    }

    public static void setDeleteOldNews(boolean value) {
        sharedPref.edit().putBoolean(KEY_IS_DELETE_OLD_NEWS, value).apply();
    }

    public static boolean isMoveToFreeTransfer() {
        return sharedPref.getBoolean(KEY_IS_MOVE_TO_FREE_TRANSFER, true);
    }

    public static void setMoveToFreeTransfer(boolean value) {
        sharedPref.edit().putBoolean(KEY_IS_MOVE_TO_FREE_TRANSFER, value).apply();
    }

    public static boolean isTestModeEnabled() {
        return sharedPref.getBoolean(KEY_IS_TEST_MODE_ENABLED, false);
    }

    public static void setTestModeEnabled(boolean value) {
        sharedPref.edit().putBoolean(KEY_IS_TEST_MODE_ENABLED, value).apply();
    }

    public static boolean isDeleteDamagedDataSets() {
        return sharedPref.getBoolean(KEY_IS_DELETE_DAMAGED_DATA_SETS, true);
    }

    public static void setDeleteDamagedDataSets(boolean value) {
        sharedPref.edit().putBoolean(KEY_IS_DELETE_DAMAGED_DATA_SETS, value).apply();
    }

    public static boolean shouldCheckTransferWindow() {
        // Named shouldCheckTransferWindow rather than with the is prefix used elsewhere; it
        // defaults to true while unset.
        return sharedPref.getBoolean(KEY_SHOULD_CHECK_TRANSFER_WINDOW, true);
    }

    public static void setShouldCheckTransferWindow(boolean value) {
        sharedPref.edit().putBoolean(KEY_SHOULD_CHECK_TRANSFER_WINDOW, value).apply();
    }

    public static boolean isTrackingActive() {
        return sharedPref.getBoolean(KEY_IS_TRACKING_ACTIVE, true);
    }

    public static void setTrackingActive(boolean value) {
        // Saves the flag first and then starts or stops tracking through BaseActivity, so the
        // change takes effect in the running app and the saved value remains for later reads.
        sharedPref.edit().putBoolean(KEY_IS_TRACKING_ACTIVE, value).apply();

        if (value)
            BaseActivity.startTracking();
        else
            BaseActivity.stopTracking();
    }

}
