/*
 * Exercises the options screen under Robolectric: its check boxes and sliders, the what's-new and
 * tips pages, the store account link and the support mail with a saved game attached. Parallel
 * arrays pair each control id with the AppSettings getter that holds its value, index by index, so
 * one loop can check what is shown and another what is stored after a change. Every test opens the
 * screen through openOptions, which resets the shared test state first, and tearDown resets it
 * again afterward. Reopening the screen from its own menu shows that it rereads the stored
 * settings.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.models.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import standin.billing.PlayStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Options from the side menu: the settings, the pages, the support mail and the store account. */
@RunWith(RobolectricTestRunner.class)
public class OptionsScreenTest {
    /**
     * Check box ids; entry i matches the getter at index i of STORED, and both arrays hold 18
     * entries.
     */
    private static final int[] BOXES = {R.id.chk_show_tips_tricks, R.id.chk_show_whats_new, R.id.chk_show_goalkeeper_at_top,
            R.id.chk_show_save_game_button, R.id.chk_show_teams_info_before_my_match, R.id.chk_add_all_scores_to_stats,
            R.id.chk_count_stats_for_friendly_matches, R.id.chk_play_sound_on_news, R.id.chk_delete_wrong_data_sets,
            R.id.chk_menu_auto_collapse, R.id.chk_menu_auto_collapse_on_return, R.id.chk_menu_tracking_and_stats,
            R.id.chk_menu_special_action_on_error, R.id.chk_delete_all_player_stats, R.id.chk_delete_old_news,
            R.id.chk_disable_screen_saver, R.id.chk_move_to_free_transfer, R.id.chk_auto_start_sign_in_play_services};
    /**
     * Getters for the stored value behind each box in BOXES, in the same order.
     */
    private static final BooleanSupplier[] STORED = {AppSettings::isShowTipsOnStart, AppSettings::isShowWhatsNewOnNewAppVersion,
            AppSettings::isShowGoalkeeperAtTop, AppSettings::isShowSaveGameButton, AppSettings::isShowTeamsInfoBeforeMyMatch,
            AppSettings::isAddAllScoresToStats, AppSettings::isCountStatsForFriendlyMatches, AppSettings::isPlaySoundOnNews,
            AppSettings::isDeleteDamagedDataSets, AppSettings::isMenuAutoCollapse, AppSettings::isMenuAutoCollapseOnReturn,
            AppSettings::isTrackingActive, AppSettings::isAutoLoadOrNewOnError, AppSettings::isDeleteAllPlayerStats,
            AppSettings::isDeleteOldNews, AppSettings::isDisableScreenSaver, AppSettings::isMoveToFreeTransfer,
            AppSettings::isAutoStartSignInPlayServices};
    /**
     * Slider fragments, matched index by index with SLIDER_STORED.
     */
    private static final int[] SLIDERS = {R.id.frag_match_speed, R.id.frag_match_commentary, R.id.frag_match_commentary_time};
    private static final IntSupplier[] SLIDER_STORED = {AppSettings::getMyMatchSpeed, AppSettings::getMyMatchCommentary,
            AppSettings::getMyMatchCommentaryTime};

    @After
    public void tearDown() throws Exception {
        // Settings changed by a test would otherwise remain for the next one.
        GameTestSupport.reset();
    }

    /** Splash, first run, then Options from the new-game screen's side menu */
    private static OptionsActivity openOptions(int menuTitle) throws Exception {
        GameTestSupport.reset();
        // This openFromMenu returns the activity itself, not a controller.
        return PurchasesScreenTest.openFromMenu(GameTestSupport.openNewGameScreen().get(), menuTitle, OptionsActivity.class);
    }

    /**
     * Asserts that every box and slider shows its stored value; the index in the message tells
     * which control failed.
     */
    private static void assertShown(OptionsActivity options) {
        for (int i = 0; i < BOXES.length; i++) {
            assertEquals("box " + i, STORED[i].getAsBoolean(), ((CheckBox) options.findViewById(BOXES[i])).isChecked());
        }
        for (int i = 0; i < SLIDERS.length; i++) {
            SeekBarLabelFragment f = (SeekBarLabelFragment) options.getFragmentManager().findFragmentById(SLIDERS[i]);
            assertEquals("slider " + i, SLIDER_STORED[i].getAsInt(), f.getValue());
        }
    }

    @Test
    public void eachSettingIsShownAndStored() throws Exception {
        OptionsActivity options = openOptions(R.string.menu_options);
        assertShown(options);
        for (int i = 0; i < BOXES.length; i++) {
            // Each click must flip exactly its own stored setting.
            boolean was = STORED[i].getAsBoolean();
            options.findViewById(BOXES[i]).performClick();
            assertEquals("box " + i, !was, STORED[i].getAsBoolean());
        }
        int[] chosen = {100, 0, 7};
        for (int i = 0; i < SLIDERS.length; i++) {
            SeekBar bar = (SeekBar) ((SeekBarLabelFragment) options.getFragmentManager().findFragmentById(SLIDERS[i])).getView().findViewById(R.id.seekBar);
            // The first slider stores its progress plus one, so progress 99 must store 100; the
            // other two store progress as is.
            bar.setProgress(chosen[i] - (i == 0 ? 1 : 0));
            // setProgress does not raise the stop-tracking callback, so it is invoked directly
            // before the stored value is checked.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals("slider " + i, chosen[i], SLIDER_STORED[i].getAsInt());
        }
        // test mode is stored only once confirmed
        options.findViewById(R.id.chk_test_mode_enabled).performClick();
        // Before the confirmation is answered, ticking the box alone leaves test mode off.
        assertTrue(!AppSettings.isTestModeEnabled());
        GameTestSupport.clickYes();
        assertTrue(AppSettings.isTestModeEnabled());

        // A new screen must show every value stored above, test mode included.
        OptionsActivity again = PurchasesScreenTest.openFromMenu(options, R.string.menu_options, OptionsActivity.class);
        assertShown(again);
        assertTrue(((CheckBox) again.findViewById(R.id.chk_test_mode_enabled)).isChecked());
    }

    /** Test mode ticked and No answered: the box is cleared again, as the setting stays off. */
    @Test
    public void testModeRefusedClearsTheBox() throws Exception {
        OptionsActivity options = openOptions(R.string.menu_options);
        CheckBox box = options.findViewById(R.id.chk_test_mode_enabled);
        box.performClick();
        assertEquals(options.getString(R.string.confirm_test_mode), GameTestSupport.dialogMessage());
        GameTestSupport.clickNo();
        assertFalse(AppSettings.isTestModeEnabled());
        assertFalse(box.isChecked());
    }

    @Test
    public void whatsNewAndTipsShowTheirPages() throws Exception {
        OptionsActivity whatsNew = openOptions(R.string.menu_whats_new);
        assertEquals(whatsNew.getString(R.string.menu_whats_new), whatsNew.getActionBar().getTitle().toString());
        // Each page is shown in a dialog whose WebView loads a file from the app's assets.
        WebView page = (WebView) GameTestSupport.dialog().findViewById(R.id.webView);
        assertEquals("file:///android_asset/misc_messages/whats_new.html", shadowOf(page).getLastLoadedUrl());
        // Checks that the asset exists and is not empty, not only that its URL was loaded.
        assertTrue(whatsNew.getAssets().open("misc_messages/whats_new.html").available() > 0);

        OptionsActivity tips = PurchasesScreenTest.openFromMenu(whatsNew, R.string.menu_tips, OptionsActivity.class);
        assertEquals(tips.getString(R.string.menu_tips), tips.getActionBar().getTitle().toString());
        page = (WebView) GameTestSupport.dialog().findViewById(R.id.webView);
        assertEquals("file:///android_asset/misc_messages/tips.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(tips.getAssets().open("misc_messages/tips.html").available() > 0);
    }

    @Test
    public void storeAccountIsChosenThroughTheStore() throws Exception {
        OptionsActivity options = openOptions(R.string.menu_options);
        // A fresh state has no linked store account.
        assertNull(AppSettings.getUserIapHashedAccountName());
        // With no account linked, the click links the store's local account at once, stored only
        // as its salted hash.
        options.findViewById(R.id.btn_iap_account).performClick();
        String linked = AppSettings.getUserIapHashedAccountName();
        assertEquals(IapManager.hashWithSalt(PlayStore.LOCAL_ACCOUNT), linked);

        // changing a linked account asks first; No keeps it
        AppSettings.setUserIapHashedAccountName("another");
        options.findViewById(R.id.btn_iap_account).performClick();
        assertEquals(options.getString(R.string.msg_iap_confirm_account_change), GameTestSupport.dialogMessage());
        GameTestSupport.clickNo();
        assertEquals("another", AppSettings.getUserIapHashedAccountName());
        options.findViewById(R.id.btn_iap_account).performClick();
        GameTestSupport.clickYes();
        // Yes replaces it with the hash of the store's local account again.
        assertEquals(linked, AppSettings.getUserIapHashedAccountName());
    }

    @Test
    public void supportMailCarriesTheSavedGame() throws Exception {
        OptionsActivity options = openOptions(R.string.menu_options);
        options.findViewById(R.id.btn_send_mail).performClick();
        // Without a saved game the mail is refused with a toast and no activity is started.
        assertEquals(options.getString(R.string.msg_send_mail_no_saved_game), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(options).getNextStartedActivity());

        HomeActivity home = GameTestSupport.newGame(0, 1);
        GamesDataActivity saved = PurchasesScreenTest.openFromMenu(home, R.string.menu_saved_games, GamesDataActivity.class);
        saved.findViewById(R.id.btn_save).performClick();
        String savedGame = AppSettings.getLastSavedGame();
        assertTrue(savedGame != null);

        options = PurchasesScreenTest.openFromMenu(saved, R.string.menu_options, OptionsActivity.class);
        options.findViewById(R.id.btn_send_mail).performClick();
        GameTestSupport.clickYes();
        // The mail intent is wrapped in a chooser intent and carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@game-portal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body names the data set in use.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Data set: "));
        // The attachment is a zip file whose path is taken from the stream URI.
        File archive = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(archive)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) names.add(e.getName());
        }
        assertEquals(2, names.size());
        // The archive holds exactly two entries, both named from the last saved game.
        assertTrue(names.toString(), names.get(0).startsWith(savedGame) && names.get(1).startsWith(savedGame));

        // From here on no activity resolves the chooser, so sending must end in the
        // no-mail-program toast.
        shadowOf(options.getApplication()).checkActivities(true); // no mail program on the device
        options.findViewById(R.id.btn_send_mail).performClick();
        GameTestSupport.clickYes();
        assertEquals(options.getString(R.string.msg_no_email_programs), ShadowToast.getTextOfLatestToast());
    }
}
