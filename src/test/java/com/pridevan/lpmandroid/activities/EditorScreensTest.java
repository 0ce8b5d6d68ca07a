/*
 * Tests the team editor and the editor's cloud features against a local cloud server that each
 * test starts and stops. One test renames players in the team editor and checks the save rules,
 * the name-length rule and the stored names. The other test renames ten players, signs in to the
 * cloud, picks a public name, publishes the data set, and then, after a reset that acts as a fresh
 * install, finds the published set in another player's download list. Each test builds on game
 * state that tearDown resets afterwards.
 */
package com.pridevan.lpmandroid.activities;

import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.cloud.LocalCloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team editor and the editor's cloud jobs (public name, publishing) of a running game. */
@RunWith(RobolectricTestRunner.class)
public class EditorScreensTest {
    /**
     * A new instance is created for each test in setUp; its URL is passed to the game as the cloud
     * service address.
     */
    private LocalCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // The server is started before any test body runs, so a sign-in attempt always has
        // something to connect to.
        cloud = new LocalCloudServer(0);
        cloud.start();
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
        AppSettings.setCloudUser(null);
        GameTestSupport.reset();
    }

    /**
     * Starts a one-team game, then clears any cloud user and points the cloud URL at this test's
     * local server. The settings are applied after the game starts, so no cloud call made by the
     * editor screens can reach any other address.
     */
    private HomeActivity newGame() throws Exception {
        HomeActivity home = GameTestSupport.newGame(0, 1);
        AppSettings.setCloudUser(null);
        AppSettings.setCloudServiceUrl(cloud.getUrl());
        return home;
    }

    /** Notebook (home league) from the menu, the first team, its editor button */
    private static EditorTeamActivity openTeamEditor(HomeActivity home) throws Exception {
        NotebookPlActivity notebook = PurchasesScreenTest.openFromMenu(home, R.string.menu_notebook_pl, NotebookPlActivity.class);
        GameTestSupport.clickRow(notebook.availableTeamsTable, 0);
        notebook.findViewById(R.id.id_img_editor).performClick();
        return GameTestSupport.next(notebook, EditorTeamActivity.class).get();
    }

    /**
     * Waits for more than 10 rows before returning the table, so that callers can click rows 0 to
     * 9 safely.
     */
    private static TableWithHeaderFragment players(EditorTeamActivity editor) throws Exception {
        TableWithHeaderFragment players = (TableWithHeaderFragment) editor.getFragmentManager().findFragmentById(R.id.id_frag_team_players);
        GameTestSupport.waitFor(() -> players.listView.getAdapter() != null && players.listView.getAdapter().getCount() > 10);
        return players;
    }

    /** the first players renamed (the name box, the keyboard's Done), then Save and Yes */
    private static void renamePlayers(EditorTeamActivity editor, int count) throws Exception {
        TableWithHeaderFragment players = players(editor);
        EditText name = (EditText) editor.findViewById(R.id.id_edit_txt_player_name);
        for (int i = 0; i < count; i++) {
            PurchasesScreenTest.clickRow(players.listView, i);
            name.setText("Edited Player " + i);
            name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        editor.findViewById(R.id.id_btn_save).performClick();
        GameTestSupport.clickYes();
    }

    /**
     * Reads the name straight from the team_players table, so the assertions check what was saved
     * rather than what the screen shows.
     */
    private static String playerName(long id) {
        try (Cursor c = LpmDatabase.getInstance().db.rawQuery("SELECT name FROM team_players WHERE _id = ?", new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void teamEditorSavesEditedPlayersToTheGame() throws Exception {
        EditorTeamActivity editor = openTeamEditor(newGame());
        TableWithHeaderFragment players = players(editor);
        // Saving before any edit only shows a toast, and no confirmation is asked for.
        editor.findViewById(R.id.id_btn_save).performClick();
        assertEquals(editor.getString(R.string.msg_no_changes_detected), ShadowToast.getTextOfLatestToast());

        long first = players.listView.getItemIdAtPosition(0);
        String before = playerName(first);
        PurchasesScreenTest.clickRow(players.listView, 0);
        EditText name = (EditText) editor.findViewById(R.id.id_edit_txt_player_name);
        assertEquals(before, name.getText().toString());
        // Three letters fall below the limits the error message is filled with, 4 and 50
        // characters, so the rename is refused with a toast.
        name.setText("Abc");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(String.format(editor.getString(R.string.msg_wrong_player_name), 4, 50), ShadowToast.getTextOfLatestToast());

        renamePlayers(editor, 2);
        assertEquals("Edited Player 0", playerName(first));
        assertEquals("Edited Player 1", playerName(players.listView.getItemIdAtPosition(1)));
        // Two renamed players give two modifications, one for each player that was changed.
        assertEquals(2, LpmDatabase.getInstance().getEditorModificationsCount());
    }

    @Test
    public void publicNameAndPublishingReachAnotherPlayersList() throws Exception {
        HomeActivity home = newGame();
        // Ten renames are needed so that the changes counter checked below shows "10".
        renamePlayers(openTeamEditor(home), 10);
        EditorMainActivity editor = PurchasesScreenTest.openFromMenu(home, R.string.menu_editor, EditorMainActivity.class);
        TextView status = (TextView) editor.findViewById(R.id.id_txt_connection_status);
        Button connect = (Button) editor.findViewById(R.id.id_btn_connect_cloud);
        Button setName = (Button) editor.findViewById(R.id.id_btn_set_public_name);
        EditText nameBox = (EditText) editor.findViewById(R.id.id_txt_public_name);
        assertEquals(editor.getString(R.string.msg_no_cloud_connection), status.getText().toString());
        assertEquals("10", ((TextView) editor.findViewById(R.id.id_txt_changes_count)).getText().toString());
        // Publishing is refused while there is no connection or public name, and the dialog says
        // so.
        editor.findViewById(R.id.id_btn_publish).performClick();
        assertEquals(editor.getString(R.string.msg_no_cloud_connection_or_public_name), GameTestSupport.dialogMessage());

        connect.performClick();
        // The progress bar hides when the sign-in job has finished, which is the signal that the
        // status and email are ready.
        GameTestSupport.waitFor(() -> editor.progressBar.getVisibility() == View.GONE);
        assertEquals(editor.getString(R.string.msg_user_authenticated_no_publish), status.getText().toString());
        // The email is the one the local server reports for its signed-in user.
        assertEquals("local.player@localhost", ((TextView) editor.findViewById(R.id.id_txt_email)).getText().toString());
        connect.performClick(); // sign out, then in again
        assertEquals(editor.getString(R.string.msg_no_cloud_connection), status.getText().toString());
        assertEquals(editor.getString(R.string.lbl_connect_cloud), connect.getText().toString());
        connect.performClick();
        GameTestSupport.waitFor(() -> editor.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, setName.getVisibility());

        // The name is reserved on the server side, so only the server can reject it; the
        // client-side length check passes it.
        cloud.reservePublicName("TakenName1");
        // The first click switches the button into send mode, as its label shows, and the name box
        // can then be filled in.
        setName.performClick();
        assertEquals(editor.getString(R.string.lbl_send), setName.getText().toString());
        // The three attempts are checked in order: "ab" fails the 8 to 20 character length rule,
        // the reserved name is refused by the server, and the third is accepted. Each attempt
        // waits for the job to finish before reading the dialog.
        String[] tries = {"ab", "TakenName1", "EditorTester"};
        String[] answers = {String.format(editor.getString(R.string.msg_wrong_public_user_name), 8, 20),
                String.format(editor.getString(R.string.msg_public_name_not_available), "TakenName1"),
                String.format(editor.getString(R.string.msg_changed_public_name_ok), "EditorTester")};
        for (int i = 0; i < tries.length; i++) {
            nameBox.setText(tries[i]);
            setName.performClick();
            GameTestSupport.waitFor(() -> editor.progressBar.getVisibility() == View.GONE);
            assertEquals(answers[i], GameTestSupport.dialogMessage());
        }
        // Once a public name has been accepted, the status changes to say that publishing is
        // allowed.
        assertEquals(editor.getString(R.string.msg_user_authenticated_publishing_allowed), status.getText().toString());
        assertEquals("EditorTester", nameBox.getText().toString());

        ((EditText) editor.findViewById(R.id.id_txt_description)).setText("Edited league");
        editor.findViewById(R.id.id_btn_publish).performClick();
        assertEquals(String.format(editor.getString(R.string.confirm_publishing_data_set), editor.getString(R.string.lbl_public_version)),
                GameTestSupport.dialogMessage());
        GameTestSupport.clickYes();
        GameTestSupport.waitFor(() -> editor.progressBar.getVisibility() == View.GONE);
        // The first data set the server holds is the upload just made; its short hash links the
        // success message, the stored blob and the later download.
        JsonObject record = cloud.getDataSets().get(0);
        String hash = record.get("shortHash").getAsString();
        assertEquals(String.format(editor.getString(R.string.msg_game_data_set_upload_ok), hash), GameTestSupport.dialogMessage());
        assertEquals("Edited league", record.get("description").getAsString());
        assertEquals("EditorTester", record.get("publicAuthorName").getAsString());
        List<String> entries = new ArrayList<>();
        // The uploaded blob is read as a zip file, and the names of its entries are collected in
        // order.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(cloud.getBlob(hash)))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) entries.add(e.getName());
        }
        assertEquals("[default.lmds, default.lmdsi]", entries.toString());
        // The size recorded for the upload must match the size of the stored bytes.
        assertEquals(record.get("fileLength").getAsLong(), cloud.getBlob(hash).length);
        // Closing the success dialog finishes the editor and leaves no game in progress.
        GameTestSupport.clickYes();
        assertTrue(editor.isFinishing());
        assertTrue(!AppSettings.isGameInProgress());

        // another player, on a fresh install, signs in and finds it among the new data sets
        GameTestSupport.reset();
        // After the reset, the cloud settings are set again and point at the same server, so this
        // second "player" sees the set that was just uploaded.
        AppSettings.setCloudUser(null);
        AppSettings.setCloudServiceUrl(cloud.getUrl());
        BeginningActivity begin = GameTestSupport.openNewGameScreen().get();
        begin.findViewById(R.id.btn_saved_games_data_sets).performClick();
        // The data-sets screen is built from the intent the beginning screen started, as it would
        // be opened in the app.
        GamesDataActivity gd = Robolectric.buildActivity(GamesDataActivity.class, shadowOf(begin).getNextStartedActivity()).setup().get();
        TableWithHeaderFragment table = (TableWithHeaderFragment) gd.getFragmentManager().findFragmentById(R.id.table_data_sets);
        CloudGamesDataTest.connect(gd);
        gd.findViewById(R.id.btn_download).performClick();
        // The list is polled until a row with the uploaded hash appears, since the download runs
        // in the background.
        GameTestSupport.waitFor(() -> CloudGamesDataTest.rowOf(table, hash) >= 0);
        assertEquals("Edited league", ((com.pridevan.lpmandroid.models.GameData) table.getItemAt(CloudGamesDataTest.rowOf(table, hash))).description);
    }
}
