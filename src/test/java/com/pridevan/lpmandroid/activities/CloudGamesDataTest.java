/*
 * Runs the saved-games screen against a LocalCloudServer created with port 0 for each test, whose
 * start result becomes the app's cloud service URL; the cloud user is cleared before and after.
 * Data sets are published to that server as if by another user, and the tests then connect and
 * disconnect, refresh the list, download a set and hand it back to the new-game screen, and stop
 * the server mid-session to see each cloud action fail with the screen left open. Cloud answers
 * arrive later, so each step waits through waitFor on the progress bar or the table's rows before
 * it asserts.
 */
package com.pridevan.lpmandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.cloud.LocalCloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved-games screen against the cloud stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class CloudGamesDataTest {
    /**
     * One server per test, started in setUp and stopped in tearDown; one test also stops it early
     * to cut the connection.
     */
    private LocalCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        GameTestSupport.reset();
        // Cleared first so no sign-in left from an earlier test makes the screen start connected.
        AppSettings.setCloudUser(null);
        cloud = new LocalCloudServer(0);
        AppSettings.setCloudServiceUrl(cloud.start());
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
        AppSettings.setCloudUser(null);
        GameTestSupport.reset();
    }

    /** another user's data set: the bundled one packed as the editor packs it */
    static String publishElsewhere(LocalCloudServer cloud, String description) throws Exception {
        // Builds the zip in memory with two entries, default.lmds and default.lmdsi, copied from
        // the bundled assets; the record then gives description, model version 4, creation time
        // and author, and addDataSet returns the value the list shows as that set's fileNameCore.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String ext : new String[]{".lmds", ".lmdsi"}) {
                zip.putNextEntry(new ZipEntry("default" + ext));
                try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("data_sets/default" + ext)) {
                    // Copies to the end of the asset into the current entry; the next putNextEntry
                    // or closing the zip ends the entry.
                    in.transferTo(zip);
                }
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("description", description);
        record.addProperty("dbModelVersion", 4);
        record.addProperty("creationTime", System.currentTimeMillis());
        record.addProperty("publicAuthorName", "other-player");
        return cloud.addDataSet(record, bytes.toByteArray());
    }

    static int rowOf(TableWithHeaderFragment table, String fileNameCore) {
        // The adapter may not be set yet, so the loop checks it each time; -1 means no row, which
        // callers poll with waitFor.
        for (int i = 0; table.listView.getAdapter() != null && i < table.listView.getAdapter().getCount(); i++) {
            if (((GameData) table.getItemAt(i)).fileNameCore.equals(fileNameCore)) return i;
        }
        return -1;
    }

    /** the connect button, until the sign-in has answered */
    static void connect(GamesDataActivity gd) throws InterruptedException {
        // The same button signs in and out; the wait ends when the progress bar is gone, i.e. the
        // cloud has answered.
        gd.findViewById(R.id.btn_connect).performClick();
        GameTestSupport.waitFor(() -> gd.progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void connectAndDisconnectShowTheStateAndNewDataSetsAreCounted() throws Exception {
        // Two sets are published before the screen opens, so the badge and the toast both report
        // 2.
        publishElsewhere(cloud, "Cloud league one");
        publishElsewhere(cloud, "Cloud league two");
        BeginningActivity begin = GameTestSupport.openNewGameScreen().get();
        GamesDataActivity gd = PurchasesScreenTest.openFromMenu(begin, R.string.menu_saved_games, GamesDataActivity.class);
        TextView badge = (TextView) gd.findViewById(R.id.id_txt_new_data_sets_count);
        GameTestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertTrue(ShadowToast.showedToast(String.format(gd.getString(R.string.msg_new_game_data_set_count_info), 2)));

        Button button = (Button) gd.findViewById(R.id.btn_connect);
        assertEquals(gd.getString(R.string.lbl_connect_cloud), button.getText().toString());
        connect(gd);
        assertEquals(String.format(gd.getString(R.string.msg_user_authenticated), gd.getString(R.string.name_defult_user_public_name),
                "local.player@localhost"), ShadowToast.getTextOfLatestToast());
        // The signed-in id is the one the local server hands out.
        assertEquals(LocalCloudServer.LOCAL_USER_ID, AppSettings.getCloudUserId());
        assertEquals(gd.getString(R.string.lbl_logout_user), button.getText().toString());

        // The second click signs out, and its toast, cleared id and label are asserted without
        // waiting.
        button.performClick();
        assertEquals(gd.getString(R.string.msg_user_logged_out), ShadowToast.getTextOfLatestToast());
        assertNull(AppSettings.getCloudUserId());
        assertEquals(gd.getString(R.string.lbl_connect_cloud), button.getText().toString());
    }

    @Test
    public void signingInAndOutReloadsTheList() throws Exception {
        String hash = publishElsewhere(cloud, "Cloud league");
        BeginningActivity begin = GameTestSupport.openNewGameScreen().get();
        begin.findViewById(R.id.btn_saved_games_data_sets).performClick();
        GamesDataActivity gd = Robolectric.buildActivity(GamesDataActivity.class, shadowOf(begin).getNextStartedActivity()).setup().get();
        TableWithHeaderFragment table = (TableWithHeaderFragment) gd.getFragmentManager().findFragmentById(R.id.table_data_sets);
        GameTestSupport.waitFor(() -> rowOf(table, "default") >= 0);
        // Not signed in: only local rows, so the published set is absent.
        assertEquals(-1, rowOf(table, hash));

        connect(gd); // signs in: no Refresh
        GameTestSupport.waitFor(() -> rowOf(table, hash) >= 0);
        connect(gd); // signs out
        // After signing out the cloud row drops while the bundled local row stays.
        GameTestSupport.waitFor(() -> rowOf(table, hash) < 0 && rowOf(table, "default") >= 0);
    }

    @Test
    public void aNewCloudDataSetIsListedDownloadedAndOfferedToTheNewGameScreen() throws Exception {
        String hash = publishElsewhere(cloud, "Cloud league");
        ActivityController<BeginningActivity> beginning = GameTestSupport.openNewGameScreen();
        BeginningActivity begin = beginning.get();
        begin.findViewById(R.id.btn_saved_games_data_sets).performClick();
        Intent pick = shadowOf(begin).getNextStartedActivity();
        // The new-game screen is paused while the picker runs and resumed after receiving the
        // result.
        beginning.pause();
        GamesDataActivity gd = Robolectric.buildActivity(GamesDataActivity.class, pick).setup().get();
        TableWithHeaderFragment table = (TableWithHeaderFragment) gd.getFragmentManager().findFragmentById(R.id.table_data_sets);
        GameTestSupport.waitFor(() -> rowOf(table, "default") >= 0);
        assertEquals(-1, rowOf(table, hash)); // not signed in: local rows only

        connect(gd);
        gd.findViewById(R.id.btn_download).performClick(); // Refresh
        GameTestSupport.waitFor(() -> rowOf(table, hash) >= 0);
        GameData listed = (GameData) table.getItemAt(rowOf(table, hash));
        // A cloud row is not local and carries the author from the published record.
        assertFalse(listed.isLocal);
        assertEquals("other-player", listed.author);

        PurchasesScreenTest.clickRow(table.listView, rowOf(table, hash));
        gd.findViewById(R.id.btn_load).performClick();
        // Load downloads the chosen set and then finishes the picker.
        GameTestSupport.waitFor(gd::isFinishing);
        // The download is unpacked to the data-set db and index paths named by the hash, and the
        // compressed file is removed afterwards.
        assertTrue(new File(GameData.getDbSourceFilePath(GameData.Kind.DataSet, hash)).length() > 0);
        assertTrue(new File(GameData.getDbIndexSourceFilePath(GameData.Kind.DataSet, hash)).exists());
        assertFalse(new File(listed.getCompressedFilePath()).exists());
        assertEquals(Activity.RESULT_OK, shadowOf(gd).getResultCode());

        shadowOf(begin).receiveResult(pick, Activity.RESULT_OK, shadowOf(gd).getResultIntent());
        beginning.resume();
        // The new-game screen shows the hash as its tag, and description and author come from the
        // published record.
        GameTestSupport.waitFor(() -> hash.equals(((TextView) begin.findViewById(R.id.txt_gd_tag)).getText().toString()));
        assertEquals("Cloud league", ((TextView) begin.findViewById(R.id.txt_gd_info_description)).getText().toString());
        assertEquals("other-player", ((TextView) begin.findViewById(R.id.txt_gd_info_author)).getText().toString());
    }

    @Test
    public void lostConnectionFailsTheDownloadTheListAndTheSignIn() throws Exception {
        String hash = publishElsewhere(cloud, "Cloud league");
        BeginningActivity begin = GameTestSupport.openNewGameScreen().get();
        begin.findViewById(R.id.btn_saved_games_data_sets).performClick();
        GamesDataActivity gd = Robolectric.buildActivity(GamesDataActivity.class, shadowOf(begin).getNextStartedActivity()).setup().get();
        TableWithHeaderFragment table = (TableWithHeaderFragment) gd.getFragmentManager().findFragmentById(R.id.table_data_sets);
        connect(gd);
        gd.findViewById(R.id.btn_download).performClick();
        GameTestSupport.waitFor(() -> rowOf(table, hash) >= 0);
        PurchasesScreenTest.clickRow(table.listView, rowOf(table, hash));

        // With the server stopped, every later cloud request fails.
        cloud.stop();
        gd.findViewById(R.id.btn_load).performClick();
        GameTestSupport.waitFor(() -> gd.progressBar.getVisibility() == View.GONE);
        assertEquals(gd.getString(R.string.msg_error_downloading_data_set), ShadowToast.getTextOfLatestToast());
        // A failed download keeps the picker open and leaves no db file for the set.
        assertFalse(gd.isFinishing());
        assertFalse(new File(GameData.getDbSourceFilePath(GameData.Kind.DataSet, hash)).exists());

        gd.findViewById(R.id.btn_download).performClick();
        // A failed refresh drops the cloud rows and keeps the local ones.
        GameTestSupport.waitFor(() -> gd.progressBar.getVisibility() == View.GONE && rowOf(table, hash) < 0);
        assertEquals(gd.getString(R.string.msg_unable_to_download_list_data_sets), ShadowToast.getTextOfLatestToast());
        assertTrue(rowOf(table, "default") >= 0);

        // The user is still signed in locally, so the first click signs out; the second sign-in
        // then fails, leaving no user id and the connect label.
        connect(gd); // log out
        connect(gd);
        assertEquals(gd.getString(R.string.msg_user_not_authenticated), ShadowToast.getTextOfLatestToast());
        assertNull(AppSettings.getCloudUserId());
        assertEquals(gd.getString(R.string.lbl_connect_cloud), ((Button) gd.findViewById(R.id.btn_connect)).getText().toString());
    }
}
