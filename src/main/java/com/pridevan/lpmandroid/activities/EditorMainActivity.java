/*
 * Runs the editor screen, where a user with an open local game database signs in to the cloud,
 * sets a public name and publishes the edited database as a new beta or public data set. onCreate
 * wires the three buttons, and refreshCloudStatus fills the status, e-mail and public-name views
 * from CloudClient and AppSettings; it runs again after a connect attempt or a successful rename.
 * Publishing runs in an AsyncTask. It rewrites and compacts the database, closes it and renames
 * its file. It then zips the file with a generated index, registers a GameDataSet record in a
 * mobile-service table and uploads the zip to blob storage using the record's shared access
 * signature. While a rename or a publish is running, setActionsEnabled greys the main controls and
 * the progress bar is shown.
 */
package com.pridevan.lpmandroid.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.microsoft.azure.storage.StorageCredentialsSharedAccessSignature;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.cloud.CloudClient;
import com.pridevan.lpmandroid.cloud.GameDataSet;
import com.pridevan.lpmandroid.cloud.User;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import junit.framework.Assert;

import java.io.File;
import java.net.URI;
import java.util.Date;

/**
 * <h2>Description</h2>
 * <p>
 * Editor Main: The user can publish data sets, set their public name,
 * connect to the cloud etc.
 * </p>
 */
public class EditorMainActivity extends BaseActivity {
    /**
     * Despite its name, this flag only drives the two-step public-name button. It is false while
     * the name box is read-only and true after the first click has opened it for typing. It
     * returns to false only when the server confirms the new name.
     */
    boolean publishInProgress;
    private Button setPublicNameButton;
    private EditText publicNameEdit;
    private TextView emailText;
    CheckBox testDataSetCheckBox;
    private TextView connectionStatusText;
    private TextView changesCountText;
    EditText descriptionEdit;
    private Button publishButton;
    ProgressBar progressBar;

    /**
     * Builds the screen and attaches the handlers. The publish and public-name handlers read
     * fields assigned further down, which works because they only run after onCreate has returned.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pridevan.lpmandroid.R.layout.activity_editor_main);

        // Leaves at once, before any view lookup, when no local database is open, because the
        // description, the change count and publishing all read LpmDatabase.getInstance().
        if (!LpmDatabase.isDatabaseOpen()) {
            finish();
            return;
        }

        initViews();

        progressBar = (ProgressBar) findViewById(com.pridevan.lpmandroid.R.id.id_progressBar);
        // The layout views are asserted non-null because every handler below dereferences them
        // without checks.
        Assert.assertNotNull(progressBar);
        progressBar.setVisibility(View.GONE);

        final Button connectButton = (Button) findViewById(com.pridevan.lpmandroid.R.id.id_btn_connect_cloud);
        Assert.assertNotNull(connectButton);
        connectButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // GamesDataActivity.connectCloud drives the login using the shared
                        // progress bar and this button. The status is refreshed whether the login
                        // succeeds or fails, but the button label is updated only on success.
                        GamesDataActivity.connectCloud(
                                EditorMainActivity.this,
                                progressBar, connectButton,
                                new FutureCallback() {
                                    @Override
                                    public void onSuccess(final Object result) {
                                        refreshCloudStatus();
                                        GamesDataActivity.updateConnectButton(connectButton);
                                    }

                                    @Override
                                    public void onFailure(final Throwable exc) {
                                        refreshCloudStatus();
                                    }
                                });
                    }
                });
        // Sets the button's initial state to match whether a cloud session already exists.
        GamesDataActivity.updateConnectButton(connectButton);

        //
        // Set Public Name
        //
        setPublicNameButton = (Button) findViewById(com.pridevan.lpmandroid.R.id.id_btn_set_public_name);
        Assert.assertNotNull(setPublicNameButton);
        // Works as a toggle. The first click clears and enables the name box and relabels the
        // button to send. The next click validates the typed name and submits it, and the box
        // stays in send mode until the server answers Ok.
        setPublicNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!publishInProgress) {
                    // Make the edit box ready
                    publicNameEdit.setEnabled(true);
                    publicNameEdit.setText("");
                    setPublicNameButton.setText(getString(R.string.lbl_send));
                    publishInProgress = true;
                } else {
                    // Read the texts from the edit box
                    final String publicName = publicNameEdit.getText().toString().trim();
                    // Validate the public name
                    if (!User.isPublicUserNameOk(publicName)) {
                        // User.isPublicUserNameOk decides validity; the warning text is formatted
                        // with the numbers 8 and 20.
                        showWarning(String.format(getString(R.string.msg_wrong_public_user_name), 8, 20));
                        return;
                    }

                    // Validate the cloud connection
                    if (CloudClient.getInstance() == null ||
                            !CloudClient.getInstance().tryCachedLogin(true)) {
                        // tryCachedLogin(true) checks for a usable session. Without one, nothing
                        // is sent and the controls stay enabled.
                        showWarning(getString(R.string.msg_no_cloud_connection));
                        return;
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    // Controls stay disabled until one of the callback's two branches re-enables
                    // them, so a second request cannot start while one is pending.
                    setActionsEnabled(false);

                    final CloudClient cloudClient = CloudClient.getInstance();

                    final FutureCallback pnChangeCallback = new FutureCallback() {
                        @Override
                        public void onSuccess(final Object result) {
                            // The callback result is expected to be a User.NameChangeStatus. A
                            // null status is reported as a generic error.
                            final User.NameChangeStatus status = (User.NameChangeStatus) result;
                            new StringBuilder("Result of changing the public name: ").append(status);
                            progressBar.setVisibility(View.GONE);
                            setActionsEnabled(true);

                            if (status == null) {
                                showError(getString(R.string.msg_error_changing_public_name));
                                return;
                            }

                            switch (status) {
                                case Ok:
                                    showInfo(String.format(getString(R.string.msg_changed_public_name_ok), publicName));
                                    // Only a successful change leaves send mode.
                                    // refreshCloudStatus then hides the set-name button, because
                                    // the user now has a public name, and shows that name in the
                                    // box.
                                    publishInProgress = false;
                                    refreshCloudStatus();
                                    break;
                                // For NotAvailable or Error, publishInProgress stays true, so the
                                // user can edit the name and click send again.
                                case NotAvailable:
                                    showWarning(String.format(getString(R.string.msg_public_name_not_available), publicName));
                                    break;
                                case Error:
                                    showError(getString(R.string.msg_error_changing_public_name));
                                    break;
                                default:
                                    new StringBuilder("Unknown result type: ").append(status);
                                    showError(getString(R.string.msg_error_changing_public_name));
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(final Throwable exc) {
                            // Error
                            progressBar.setVisibility(View.GONE);
                            // A transport failure restores the controls just as a status result
                            // does, so the screen never stays locked.
                            setActionsEnabled(true);
                            new StringBuilder("Unable to change the public name: ").append("'").append(publicName).append("':\n").append(exc.getMessage());
                            showError(getString(R.string.msg_error_changing_public_name));
                        }
                    };

                    // The request is asynchronous, and pnChangeCallback is the only place where
                    // the progress bar and controls are restored.
                    cloudClient.changePublicUserName(publicName, pnChangeCallback);
                }
            }
        });

        publicNameEdit = (EditText) findViewById(com.pridevan.lpmandroid.R.id.id_txt_public_name);
        Assert.assertNotNull(publicNameEdit);
        // The box is read-only until the first click on the set-name button. Until then,
        // refreshCloudStatus uses it to display the current name or "---".
        publicNameEdit.setEnabled(false);

        emailText = (TextView) findViewById(com.pridevan.lpmandroid.R.id.id_txt_email);

        Assert.assertNotNull(emailText);

        // The checkbox decides whether the published data set is marked as beta. It is read on the
        // UI thread and captured before the background task starts.
        testDataSetCheckBox = (CheckBox) findViewById(com.pridevan.lpmandroid.R.id.id_chk_test_data_set);
        Assert.assertNotNull(testDataSetCheckBox);

        connectionStatusText = (TextView) findViewById(com.pridevan.lpmandroid.R.id.id_txt_connection_status);
        Assert.assertNotNull(connectionStatusText);

        changesCountText = (TextView) findViewById(com.pridevan.lpmandroid.R.id.id_txt_changes_count);
        Assert.assertNotNull(changesCountText);

        descriptionEdit = (EditText) findViewById(R.id.id_txt_description);
        Assert.assertNotNull(descriptionEdit);
        // Set the current data set name
        descriptionEdit.setText(LpmDatabase.getInstance().getDataSetName());

        //
        // Publish
        //
        publishButton = (Button) findViewById(com.pridevan.lpmandroid.R.id.id_btn_publish);
        Assert.assertNotNull(publishButton);
        publishButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            final View v) {
                        // Publishing needs a live cloud session and a user whose public name is
                        // set. The name is stored as the data set's author.
                        if (CloudClient.getInstance() == null
                                || !CloudClient.getInstance().tryCachedLogin(true)
                                || AppSettings.getCloudUser() == null
                                || AppSettings.getCloudUser().getPublicName() == null) {
                            showWarning(getString(R.string.msg_no_cloud_connection_or_public_name));
                            return;
                        }

                        // Requires at least 10 editor modifications. For example, a count of 9
                        // shows the warning and stops, while a count of 10 continues.
                        if (LpmDatabase.getInstance().getEditorModificationsCount() < 10) {
                            testDataSetCheckBox.isChecked();
                            showWarning(getString(R.string.msg_too_few_changes_to_publish));
                            return;
                        }

                        // Compares the stored name, trimmed, with the sanitized description. For
                        // example, leaving the pre-filled text unchanged gives equal strings and
                        // blocks publishing.
                        if (LpmDatabase.getInstance().getDataSetName().trim().equals(
                                AppUtils.sanitizeText(descriptionEdit.getText().toString()))) {
                            showWarning(getString(R.string.msg_bad_data_set_description));
                            return;
                        }

                        // The confirmation text names the target, using the beta label when the
                        // checkbox is ticked and the public label otherwise.
                        final String confirmMessage = String.format(
                                getString(R.string.confirm_publishing_data_set),
                                getString(testDataSetCheckBox.isChecked() ? R.string.lbl_beta_version : R.string.lbl_public_version)
                        );
                        final DialogInterface.OnClickListener yesActionHandler = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                final String description = AppUtils.sanitizeText(descriptionEdit.getText().toString());
                                // The public name is checked again because the user state may
                                // change while the confirmation dialog is open.
                                if (AppSettings.getCloudUser() == null || AppSettings.getCloudUser().getPublicName() == null) {
                                    // Error
                                    showWarning(getString(R.string.msg_error_no_public_name_defined));
                                    return;
                                }

                                progressBar.setVisibility(View.VISIBLE);
                                setActionsEnabled(false);
                                // The news timer stops before the background task starts altering
                                // and closing the database.
                                NewsManager.getInstance().stopNewsTimer();

                                // RESULT_OK is set before the upload starts, so the caller
                                // receives it whether the publish later succeeds or fails.
                                setResult(RESULT_OK);
                                AppSettings.setGameInProgress(false);

                                //
                                // Upload the data (background)
                                //
                                final String editedDataSetDescription = description;
                                // The description, author and beta flag are read from views and
                                // settings here on the UI thread. The background task then works
                                // only on these captured values.
                                final String editedDataSetPublicName = AppUtils.sanitizeText(AppSettings.getCloudUser().getPublicName());
                                final boolean asBeta = testDataSetCheckBox.isChecked();
                                log(String.format("Publishing a new game data set as %s...", testDataSetCheckBox.isChecked() ? "beta" : "public"));
                                new AsyncTask() {
                                    @Override
                                    protected Object doInBackground(Object[] params) {
                                        // Runs the whole prepare, register and upload sequence off
                                        // the UI thread. It yields the created GameDataSet, or
                                        // null on any failure.
                                        final GameDataSet dataSet = publishDataSet(editedDataSetDescription, editedDataSetPublicName, asBeta);
                                        return dataSet;
                                    }

                                    @Override
                                    protected void onPostExecute(final Object result) {

                                        // onPostExecute runs on the UI thread, so it can safely
                                        // restore the progress bar and controls and show dialogs.
                                        final GameDataSet uploadedDataSet = (GameDataSet) result;

                                        progressBar.setVisibility(View.GONE);
                                        setActionsEnabled(true);

                                        final boolean isOk = uploadedDataSet != null;

                                        log(String.format("Publishing a new game data set as %s... %s",
                                                testDataSetCheckBox.isChecked() ? "beta" : "public",
                                                isOk ? "OK" : "ERROR"));

                                        if (isOk) {
                                            trackEvent(AnalyticsCategory.Editor, AnalyticsEvent.DataPublishedOk);
                                            // The message uses the server-returned record's isBeta
                                            // and shortHash, so it shows the stored beta flag and
                                            // the hash the server assigned.
                                            final String message = String.format(
                                                    getString(uploadedDataSet.isBeta ? R.string.msg_game_data_set_beta_upload_ok : R.string.msg_game_data_set_upload_ok),
                                                    uploadedDataSet.shortHash
                                            );
                                            showMessageDialog(message,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            // The screen closes after the user dismisses either
                                                            // the success or the error dialog. After publishing,
                                                            // the local database has already been closed.
                                                            finish();
                                                        }
                                                    });
                                        } else {
                                            trackEvent(AnalyticsCategory.Editor, AnalyticsEvent.DataPublishedError);
                                            showMessageDialog(getString(R.string.msg_error_publish_data_set),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            finish();
                                                        }
                                                    });
                                        }
                                    }

                                    /**
                                     * It prepares the main data base and the zip file for retail,
                                     * and uploads it to the cloud.
                                     *
                                     * OBS! running within the new thread, never in the UI thread!!
                                     */
                                    private GameDataSet publishDataSet(
                                            final String dataSetDescription,
                                            final String userDisplayName,
                                            final boolean isBeta) {
                                        // The two temporary paths start as null so the finally
                                        // block deletes only the files that were actually created.
                                        GameDataSet result;
                                        String indexFilePath = null;
                                        String zipFilePath = null;

                                        try {
                                            //
                                            // Prepare
                                            //
                                            final LpmDatabase db = LpmDatabase.getInstance();

                                            // Start the transaction
                                            db.beginNamedTransaction("PrepareDataSetToPublish");
                                            // Write the meta data
                                            db.putMiscString("data_set_name", AppUtils.sanitizeText(dataSetDescription));
                                            db.putMiscString("data_set_author", AppUtils.sanitizeText(userDisplayName));
                                            db.putMiscString("data_set_semantic_hash", "");
                                            // Delete various junk
                                            db.deleteEndOfSeasonData();
                                            // Clears play-state tables so that only the base game
                                            // data is published.
                                            db.db.delete("player_stats", null, null);
                                            db.db.delete("news", null, null);
                                            db.db.delete("transactions", null, null);
                                            db.db.delete("credits", null, null);
                                            db.db.delete("injured_team_players", null, null);
                                            db.db.delete("money_hstory", null, null);
                                            db.db.delete("club_history", null, null);
                                            db.db.delete("negotiations", null, null);
                                            // Delete private data
                                            // Delete all records from the misc table where their keys are not those general ones
                                            String deleteQuery = String.format(
                                                    "DELETE FROM %1$s WHERE %2$s NOT IN (%3$s) AND %2$s NOT LIKE '%4$s'",
                                                    "misc",
                                                    "key",
                                                    LpmDatabase.quotedJoin(new String[]{"short_hashes_history", "advertisements", "banks",
                                                            "calendar", "coach_unknown_id", "comments_accurate", "comments_missed",
                                                            "country_national_league_id", "country_unknown_id", "data_set_author",
                                                            "data_set_name", "data_set_semantic_hash", "fans_brawl_penalties", "game_year",
                                                            "injuries", "key_db_model_version", "last_id", "league_group_info",
                                                            "max_foreign_players_count", "team_free_transfer_id", "team_retirement_id",
                                                            "team_unknown_id"}),
                                                    "SELECTOR%");
                                            // An empty bind array is passed because the statement
                                            // has no placeholders; all its values were formatted
                                            // in above.
                                            db.db.execSQL(deleteQuery, new String[]{});

                                            //
                                            // Publish the data
                                            //
                                            // Commit the transaction because we cannot compact the database withint it
                                            db.endNamedTransaction("PrepareDataSetToPublish");
                                            // Compact the database
                                            if (db.isTransactionInProgress()) {
                                                throw new IllegalArgumentException(
                                                        "Unable to compact the DB: there is the trasaction in progress: "
                                                                + db.transactionName);
                                            }
                                            db.db.execSQL("VACUUM");

                                            // Close the data base before copying to prevent accessing an opened DB
                                            final String originalDbFilePath = LpmDatabase.getInstance().getDatabaseFilePath();
                                            // The database is closed so the file is not renamed or
                                            // zipped while it is open. The task leaves it closed,
                                            // and the activity finishes afterward.
                                            LpmDatabase.closeDatabase();

                                            // Rename the file to final file name
                                            final File originalDbFile = new File(originalDbFilePath);
                                            // The target name is derived by replacing
                                            // "main_data.lpmdb" in the path. For example,
                                            // ".../main_data.lpmdb" becomes ".../default.lmds" in
                                            // the same directory.
                                            final File preparedDbFile = new File(
                                                    originalDbFilePath.replace("main_data.lpmdb", "default.lmds"));
                                            // If the rename fails, the task returns null before
                                            // any index or zip exists. The finally block then has
                                            // nothing to delete.
                                            if (!originalDbFile.renameTo(preparedDbFile)) {
                                                final String errorMessage =
                                                        String.format(
                                                                "Unable to rename the db file: '%s' => '%s'!",
                                                                originalDbFilePath,
                                                                preparedDbFile.getAbsolutePath());
                                                return null;
                                            }

                                            // Create the index file
                                            indexFilePath = GameData.getTempFilePathForNewDataSetIndex();
                                            // createDataSetIndex writes the index file and returns
                                            // hashes. Element 1 is stored below as the record's
                                            // fileContentHash.
                                            final String[] indexHashes =
                                                    GameData.createDataSetIndex(
                                                            indexFilePath,
                                                            dataSetDescription,
                                                            userDisplayName,
                                                            preparedDbFile.getAbsolutePath(),
                                                            4,
                                                            "");

                                            // Create the zip file
                                            zipFilePath = GameData.getRandomFilePathForNewDataSet();
                                            // The archive holds the renamed database and the
                                            // index. Its byte length is recorded in the cloud
                                            // record as fileLength.
                                            GameData.compressFiles(new String[]{preparedDbFile.getAbsolutePath(), indexFilePath}, zipFilePath);
                                            final long zipFileSize = new File(zipFilePath).length();

                                            // Register the new data set in the cloud
                                            final CloudClient cloudClient = CloudClient.getInstance();
                                            final String versionName = SplashActivity.getVersionName(EditorMainActivity.this);
                                            final GameDataSet dataSet;
                                            // ensureLoggedIn is called again because a session can
                                            // expire between the click and this background step.
                                            if (!cloudClient.ensureLoggedIn(null)) {
                                                dataSet = null;
                                            } else {
                                                final MobileServiceTable table = cloudClient.mobileClient.getTable(GameDataSet.class);
                                                final GameDataSet newDataSet = new GameDataSet();
                                                newDataSet.description = dataSetDescription;
                                                newDataSet.fileLength = zipFileSize;
                                                newDataSet.dbModelVersion = 4;
                                                newDataSet.fileContentHash = indexHashes[1];
                                                // creationTime is stored as milliseconds since the
                                                // Unix epoch.
                                                newDataSet.creationTime = new Date().getTime();
                                                newDataSet.toolVersion = "Mini-editor;Android;" + versionName;
                                                newDataSet.apiVersion = 2;
                                                newDataSet.downloadsCount = 0;
                                                newDataSet.rating = 0.0;
                                                newDataSet.isBeta = isBeta;
                                                // get() blocks on the insert future, which is
                                                // acceptable only on this background thread. The
                                                // returned record supplies the shortHash and SAS
                                                // query string used below.
                                                dataSet = (GameDataSet) table.insert(newDataSet).get();
                                            }

                                            // Upload the file
                                            // Create the reference to a new file blob
                                            final String blobUri = String.format(AppSettings.getCloudServiceUrl() + "/game-data-sets/%s", dataSet.shortHash);
                                            final StorageCredentialsSharedAccessSignature credentials =
                                                    new StorageCredentialsSharedAccessSignature(dataSet.getSasQueryString());
                                            final CloudBlockBlob blob =
                                                    new CloudBlockBlob(new URI(blobUri), credentials);
                                            blob.uploadFromFile(zipFilePath);

                                            result = dataSet;
                                        } catch (Exception e) {
                                            new StringBuilder("Problem during uploading: ").append(e.getMessage());
                                            result = null;
                                        } finally {
                                            // Delete the packages file and the index
                                            if (zipFilePath != null) {
                                                new File(zipFilePath).delete();
                                            }
                                            if (indexFilePath != null) {
                                                new File(indexFilePath).delete();
                                            }
                                        }

                                        return result;
                                    }
                                }.execute();
                            }
                        };

                        // Only the yes handler does any work. No handler is passed for the other
                        // answer, so that choice leaves the screen unchanged.
                        showConfirmDialog(
                                confirmMessage,
                                yesActionHandler,
                                null);
                    }
                });

        // The count shown is the one read at creation time. The view is not updated later on this
        // screen.
        changesCountText.setText(String.valueOf(LpmDatabase.getInstance().getEditorModificationsCount()));

        // Runs last because it writes to views that are looked up earlier in this method.
        refreshCloudStatus();
    }

    /**
     * Greys the publish button, the set-name button and the description box while a request runs.
     * The connect button is not affected.
     */
    private void setActionsEnabled(final boolean enabled) {
        ViewUtils.setEnabledAlpha(publishButton, enabled);
        ViewUtils.setEnabledAlpha(setPublicNameButton, enabled);
        ViewUtils.setEnabledAlpha(descriptionEdit, enabled);
    }

    /**
     * Starts from the signed-out defaults: the no-connection status, "---" for e-mail and name,
     * and a hidden set-name button. It overwrites them only when a cached login succeeds and
     * AppSettings holds a user.
     */
    final void refreshCloudStatus() {
        final CloudClient cloudClient = CloudClient.getInstance();
        String status = getString(R.string.msg_no_cloud_connection);
        String email = "---";
        String publicName = "---";
        setPublicNameButton.setVisibility(View.GONE);

        if (cloudClient != null && cloudClient.tryCachedLogin(true)) {
            final User user = AppSettings.getCloudUser();

            if (user != null) {
                if (user.getPublicName() == null) {
                    // The set-name button is shown only to a signed-in user without a public name,
                    // so a name is set once from this screen.
                    setPublicNameButton.setVisibility(View.VISIBLE);
                } else {
                    publicName = user.getPublicName();
                }

                if (user.getEmail() != null) {
                    email = user.getEmail();
                }

                // The status tells a signed-in user whether publishing is allowed, which depends
                // on whether a public name exists.
                status = getString(user.getPublicName() == null ? R.string.msg_user_authenticated_no_publish : R.string.msg_user_authenticated_publishing_allowed);
            }
        }

        connectionStatusText.setText(status);
        // This also replaces any text typed into the name box, including a half-entered name left
        // in send mode.
        publicNameEdit.setText(publicName);
        emailText.setText(email);
    }
}
