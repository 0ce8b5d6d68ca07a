/*
 * Lists saved games and downloadable game data sets, lets the user pick one and hands it back as
 * the activity result, and also offers saving, deleting and cloud sign-in. onCreate requires two
 * mode extras, wires the buttons and the table, then calls loadGameList. loadGameList reads the
 * local entries on a background thread and, when signed in and the mode allows, appends data sets
 * returned by a server API before it installs a SavedGameAdapter. The selectedGame field is set by
 * row clicks and read by the load and delete buttons. The static helpers saveGame, connectCloud
 * and updateConnectButton take the calling BaseActivity as a parameter, so other screens can call
 * them.
 */
package com.pridevan.lpmandroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceAuthenticationProvider;
import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceUser;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.adapters.SavedGameAdapter;
import com.pridevan.lpmandroid.cloud.CloudClient;
import com.pridevan.lpmandroid.cloud.GameDataSet;
import com.pridevan.lpmandroid.cloud.User;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.format.DownloadTask;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

/**
 * Started with two required extras and answers with RESULT_OK plus the chosen GameData. When the
 * screen closes without a choice, no result is set.
 */
public class GamesDataActivity extends BaseActivity {

    /**
     * Set once from the intent. It decides which local lists loadGames reads, and SavedGamesOnly
     * also turns off the server data-set request.
     */
    GameMode gameMode;

    /**
     * ReadOnly hides the save and delete buttons. Their listeners are still attached.
     */
    private SelectionMode selectionMode;

    /**
     * Hidden at start. It is shown while the list loads and while an archive downloads, and the
     * download task moves its progress value.
     */
    ProgressBar progressBar;

    /**
     * Its adapter is replaced by a new one on every reload of the list.
     */
    TableWithHeaderFragment dataTable;

    /**
     * Badge with the number of new server data sets. Hidden when the count is zero or below.
     */
    private TextView newDataSetsCountText;

    private Button loadButton;

    private Button saveButton;

    private Button deleteButton;

    /**
     * Row last clicked that passed the version checks. Null means nothing is selected. It is
     * cleared when a row is rejected, when the user picks the clearing option of the errors
     * prompt, and after a deletion.
     */
    private GameData selectedGame;

    /**
     * SavedGamesOnly reads only saved games and DataSetsOnly reads only data sets. Both reads
     * saved games first and then data sets.
     */
    public enum GameMode {
        SavedGamesOnly,
        DataSetsOnly,
        Both
    }

    /**
     * Only ReadOnly changes behaviour here: it hides saving and deleting.
     */
    public enum SelectionMode {
        ReadOnly,
        ReadAndWrite
    }

    // Initialization

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before the findViewById lookups below, so setContentView runs first.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_games_data);
        initViews();

        // The starting intent must carry both modes as enum extras. A missing one throws
        // IllegalArgumentException, and the screen never opens.
        Bundle params = getIntent().getExtras();

        // Game mode
        Object o = params.get("INTENT_PARAM_MODE_GAME_DATA");
        if (o == null) {
            throw new IllegalArgumentException("The game mode for the activity is not set!");
        } else {
            // The extra must hold a GameMode value. Any other type fails at this cast.
            this.gameMode = (GameMode) o;
        }

        // Selection mode
        o = params.get("INTENT_PARAM_MODE_SELECTION");
        if (o == null) {
            throw new IllegalArgumentException("The selection mode for the activity is not set!");
        } else {
            this.selectionMode = (SelectionMode) o;
        }

        // Progress bar
        this.progressBar = (ProgressBar) findViewById(R.id.id_progress_bar);
        Assert.assertNotNull(this.progressBar);
        // Stays hidden until a load or download starts.
        this.progressBar.setVisibility(View.GONE);

        // New data sets count
        this.newDataSetsCountText = (TextView) findViewById(R.id.id_txt_new_data_sets_count);
        Assert.assertNotNull(this.newDataSetsCountText);

        // The stored count is shown at once, before any network refresh. A stored 3 shows "3",
        // while 0 or the -1 written after a failed refresh hides the badge.
        int newDataSetsCount = AppSettings.getNewDataSetsCount();
        if (newDataSetsCount > 0) {
            this.newDataSetsCountText.setText(String.valueOf(newDataSetsCount));
            this.newDataSetsCountText.setVisibility(View.VISIBLE);
        } else {
            this.newDataSetsCountText.setVisibility(View.GONE);
        }

        // Not forced, so the server is queried only when at least three days have passed since the
        // last check.
        refreshNewDataSetsCount(false);

        // Connect button
        final Button connectButton = (Button) findViewById(R.id.btn_connect);
        Assert.assertNotNull(connectButton);
        // The label shows logout or connect, depending on the current login state.
        updateConnectButton(connectButton);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // connectCloud toggles the login state. On success the list is reloaded, so server
                // data sets appear after a login or drop out after a logout.
                connectCloud(GamesDataActivity.this, progressBar, connectButton, new FutureCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        loadGameList();
                    }

                    @Override
                    public void onFailure(Throwable exception) {

                    }
                });
            }
        });

        // Refresh button
        Button refreshButton = (Button) findViewById(R.id.btn_download);
        Assert.assertNotNull(refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forced, so the three-day wait is skipped. The list reload runs right after and
                // does not wait for the count request.
                refreshNewDataSetsCount(true);
                loadGameList();
            }
        });

        // Load button
        this.loadButton = (Button) findViewById(R.id.btn_load);
        Assert.assertNotNull(this.loadButton);
        this.loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The load button needs a row selected first. A rejected row leaves selectedGame
                // null and gets this warning.
                if (selectedGame == null) {
                    showWarning(getString(R.string.message_no_dataset_selected));
                } else {
                    if (selectedGame.kind == GameData.Kind.SavedGame) {
                        IapManager.isRestoreSupported();
                    }

                    // Local entries, and entries whose database file already exists, are returned
                    // at once without a download.
                    if (selectedGame.isLocal || selectedGame.isLocalDbFileExist()) {
                        // The caller reads the chosen GameData from the extra
                        // "INTENT_PARAM_SELECTED_GAME_DATA".
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("INTENT_PARAM_SELECTED_GAME_DATA", selectedGame);
                        setResult(RESULT_OK, resultIntent);

                        finish();
                    } else {
                        // The bar stays visible until onPostExecute. onProgressUpdate moves it in
                        // the meantime.
                        progressBar.setVisibility(View.VISIBLE);

                        String archivePath = selectedGame.getCompressedFilePath();

                        // The file name core and then securitySas are appended right after
                        // "/game-data-sets/", with nothing placed between them.
                        String sourceDataSetUrl = String.format(AppSettings.getCloudServiceUrl() + "/game-data-sets/%1$s%2$s",
                                selectedGame.fileNameCore,
                                selectedGame.securitySas);

                        // onPostExecute and onProgressUpdate run on the UI thread, so they may
                        // touch the views directly.
                        DownloadTask dt = new DownloadTask() {

                            @Override
                            protected void onPostExecute(Boolean downloaded) {
                                super.onPostExecute(downloaded);

                                // The activity may have closed while the download ran. The bar
                                // goes back to indeterminate so the next use starts clean.
                                if (!isFinishing()) {
                                    progressBar.setIndeterminate(true);
                                    progressBar.setVisibility(View.GONE);
                                }

                                if (downloaded) {
                                    try {
                                        // Unpacks the downloaded archive. An IOException falls
                                        // through to the same error message as a failed download.
                                        selectedGame.decompressArchivedGameSet();

                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra("INTENT_PARAM_SELECTED_GAME_DATA", selectedGame);
                                        setResult(RESULT_OK, resultIntent);

                                        // The result is set even when the screen is already
                                        // closing, but finish is called only once.
                                        if (!isFinishing()) {
                                            finish();
                                        }
                                        return;
                                    } catch (IOException e) {
                                        // The archive could not be decompressed: report the error below
                                    }
                                }

                                // Reached when the download returns false or when decompression
                                // throws. The screen stays open in both cases.
                                showMessage(MessageType.ERROR, getString(R.string.msg_error_downloading_data_set), 0);
                            }

                            @Override
                            protected void onProgressUpdate(Integer[] progress) {
                                super.onProgressUpdate(progress);

                                // Only the first value in the progress array is used.
                                progressBar.setProgress(progress[0]);
                            }
                        };

                        // The order matters: the source URL comes first and the archive target
                        // path second.
                        dt.execute(new String[]
                                {
                                        sourceDataSetUrl, archivePath
                                });
                    }
                }
            }
        });

        // Save button
        this.saveButton = (Button) findViewById(R.id.btn_save);
        Assert.assertNotNull(this.saveButton);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null designation means a regular save rather than a quick save. The list
                // reloads only on success, so the new save shows up. saveGame reports failures
                // itself and does not call the callback then.
                saveGame(GamesDataActivity.this, new FutureCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        loadGameList();
                    }

                    @Override
                    public void onFailure(Throwable exception) {

                    }
                }, null);
            }
        });

        // Delete button
        this.deleteButton = (Button) findViewById(R.id.btn_delete);
        Assert.assertNotNull(this.deleteButton);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedGame == null) {
                    showWarning(getString(R.string.message_no_dataset_selected));
                } else {
                    showConfirmDialog(getString(R.string.confirm_deletion_saved_game),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // If the deleted entry is the last saved game recorded in
                                        // settings, that record is cleared so it no longer names
                                        // files that are gone.
                                        if (selectedGame.fileNameCore.equals(AppSettings.getLastSavedGame())) {
                                            AppSettings.setLastSavedGame(null);
                                        }

                                        // Any exception here shows an error and leaves the
                                        // selection and the list unchanged.
                                        selectedGame.deleteBothFiles();

                                        // Clears both the field and the table highlight before the
                                        // reload, so no row points at a deleted entry.
                                        selectedGame = null;
                                        dataTable.clearSelection();
                                        loadGameList();

                                    } catch (Exception e) {
                                        showMessage(MessageType.ERROR, getString(R.string.msg_error_deletion_files), 0);
                                    }
                                }
                            },
                            null);
                }
            }
        });

        if (this.selectionMode == SelectionMode.ReadOnly) {
            this.saveButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.GONE);
        }

        // Table
        this.dataTable = ((TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.table_data_sets));
        Assert.assertNotNull(this.dataTable);

        // Sets the header row layout and the message shown when no games are listed.
        this.dataTable.setHeaderLayout(R.layout.row_save_game);
        this.dataTable.setEmptyMessage(getString(R.string.msg_no_saved_games));
        this.dataTable.tableListener = new TableWithHeaderFragment.TableRowListener() {

            @Override
            public void onRowLongClicked(final View itemView, final long index) {
                // Nothing
            }

            @Override
            public void onColumnTouched(final int columnIndex) {

                // Default order. It is kept for columns 0 and 1 and for any index the switch does
                // not cover, such as 6.
                Comparator c = GameData.COMPARATOR_FEATURED_RANK_DATE;

                // Touches are ignored unless the adapter is a SavedGameAdapter, for example while
                // no adapter is set.
                ListAdapter adapter = dataTable.getTableAdapter();
                if (adapter instanceof SavedGameAdapter) {
                    // Column 2 sorts by date, 3 by tag, 4 by description and 5 by author.
                    switch (columnIndex) {
                        case 0:
                        case 1:
                            c = GameData.COMPARATOR_FEATURED_RANK_DATE;
                            break;
                        case 3:
                            c = GameData.COMPARATOR_FEATURED_TAG;
                            break;
                        case 2:
                            c = GameData.COMPARATOR_FEATURED_DATE;
                            break;
                        case 4:
                            c = GameData.COMPARATOR_FEATURED_DESCRIPTION;
                            break;
                        case 5:
                            c = GameData.COMPARATOR_FEATURED_AUTHOR;
                            break;
                    }

                    if (c != null) {
                        // Sorts the adapter's own games list in place. The adapter is then
                        // notified so the rows are drawn again in the new order.
                        Collections.sort(((SavedGameAdapter) adapter).games, c);

                        // Redraw the rows in the new order
                        if (dataTable.listView != null && dataTable.listView.getAdapter() instanceof BaseAdapter) {
                            ((BaseAdapter) dataTable.listView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onRowClicked(final int index, final long id, final int model, final boolean secondary) {

                // The row is taken first and checked afterwards. A row that fails a check is set
                // back to null.
                selectedGame = (GameData) dataTable.getItemAt(index);

                // Saved games are accepted only when isPreliminaryStage holds for their model
                // version, and data sets only when isEarlyStage holds. Anything else gets a
                // warning and is not selected.
                if (selectedGame.kind == GameData.Kind.SavedGame && !LpmDatabase.isPreliminaryStage(selectedGame.dbModelVersion)) {
                    showWarning(getString(R.string.warning_update_game_or_model_not_supported));
                    selectedGame = null;
                } else if (selectedGame.kind == GameData.Kind.DataSet && !LpmDatabase.isEarlyStage(selectedGame.dbModelVersion)) {
                    showWarning(getString(R.string.warning_update_game_or_model_not_supported));
                    selectedGame = null;
                } else if (selectedGame.kind == GameData.Kind.DataSet && GameData.isReportedErrors(selectedGame.fileNameCore)) {
                    showConfirmDialog(getString(R.string.confirm_selected_data_set_with_errors),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    selectedGame = null;
                                }
                            });
                }
            }
        };

        // Runs after every view and listener is ready, because the load callbacks use dataTable
        // and progressBar.
        this.loadGameList();
    }

    // Implementation

    private void loadGameList() {
        // The bar shows here and is hidden on every ending path in onPostExecute or in the server
        // callbacks.
        this.progressBar.setVisibility(View.VISIBLE);

        // doInBackground reads the local files away from the UI thread, and onPostExecute works
        // with the result on the UI thread.
        new AsyncTask<Void, Void, List<GameData>>() {
            @Override
            protected List<GameData> doInBackground(Void[] params) {
                return loadGames();
            }

            @Override
            protected void onPostExecute(List<GameData> games) {
                // A null list from loadGames leaves the table as it was and shows an error.
                if (games != null) {
                    // Server data sets are appended to this same list. loadGames always creates it
                    // as an ArrayList, so adding works.
                    final List<GameData> list = games;

                    // The server is asked only when a network is available, a cloud client exists,
                    // the cached login check passes and the mode includes data sets. Otherwise
                    // only local entries are shown.
                    if (GamesDataActivity.this.isNetworkAvailable()
                            && CloudClient.getInstance() != null && CloudClient.getInstance().tryCachedLogin(true)
                            && GamesDataActivity.this.gameMode != GameMode.SavedGamesOnly) {

                        final CloudClient cloudClient = CloudClient.getInstance();

                        // Shared handler for the server result. It also gets an empty array when
                        // the second login check fails.
                        final FutureCallback<GameDataSet[]> onDataSetsReady = new FutureCallback<GameDataSet[]>() {
                            @Override
                            public void onSuccess(GameDataSet[] dataSets) {
                                progressBar.setVisibility(View.GONE);

                                for (GameDataSet gameDs : dataSets) {
                                    // Only the supported model versions are listed
                                    if (gameDs.dbModelVersion > 0 && gameDs.dbModelVersion <= 4) {
                                        try {
                                            // An entry that createFrom cannot build is skipped.
                                            // The remaining entries still load.
                                            GameData gameData = GameData.createFrom(gameDs);
                                            list.add(gameData);
                                        } catch (Exception e) {
                                            // Skip the data sets that cannot be created
                                        }
                                    }
                                }

                                // Update the adapter after loading the new data from the server
                                if (list != null && list.size() > 0) {
                                    // A new adapter is built on every reload. An empty list sets
                                    // no adapter at all.
                                    SavedGameAdapter adapter = new SavedGameAdapter(GamesDataActivity.this, list);
                                    dataTable.setTableAdapter(adapter);
                                } else {
                                    dataTable.setTableAdapter(null);
                                }
                            }

                            @Override
                            public void onFailure(Throwable exception) {
                                progressBar.setVisibility(View.GONE);

                                // The error is shown, but the local entries still fill the table.
                                showMessage(MessageType.ERROR, getString(R.string.msg_unable_to_download_list_data_sets), 0);

                                // Update the adapter after loading local games only
                                if (list != null && list.size() > 0) {
                                    SavedGameAdapter adapter = new SavedGameAdapter(GamesDataActivity.this, list);
                                    dataTable.setTableAdapter(adapter);
                                } else {
                                    dataTable.setTableAdapter(null);
                                }
                            }
                        };

                        // If this second check fails, the local list is shown as if the server had
                        // returned nothing.
                        if (!cloudClient.tryCachedLogin(false)) {
                            onDataSetsReady.onSuccess(new GameDataSet[0]);
                            return;
                        }

                        // The request body lists the local data set names
                        List<String> localDataSetNames = new ArrayList<String>();
                        try {
                            for (GameData data : GameData.getDataSets()) {
                                localDataSetNames.add(data.fileNameCore);
                            }
                        } catch (Exception e) {
                            // Send the names collected so far
                        }
                        String[] requestBody = localDataSetNames.toArray(new String[0]);

                        // With test mode on, the API name with "-with-beta" is used. The result or
                        // the failure is passed on unchanged to onDataSetsReady.
                        Futures.addCallback(cloudClient.mobileClient.invokeApi(
                                        AppSettings.isTestModeEnabled() ? "get-new-data-sets-with-beta" : "get-new-data-sets",
                                        requestBody,
                                        "POST",
                                        null,
                                        GameDataSet[].class),
                                new FutureCallback<GameDataSet[]>() {
                                    @Override
                                    public void onSuccess(GameDataSet[] result) {
                                        onDataSetsReady.onSuccess(result);
                                    }

                                    @Override
                                    public void onFailure(Throwable exception) {
                                        onDataSetsReady.onFailure(exception);
                                    }
                                }, com.google.common.util.concurrent.MoreExecutors.directExecutor());
                    } else {
                        // Local-only path: no server request was made.
                        progressBar.setVisibility(View.GONE);

                        // Update the adapter after loading local games only
                        if (list != null && list.size() > 0) {
                            SavedGameAdapter adapter = new SavedGameAdapter(GamesDataActivity.this, list);
                            dataTable.setTableAdapter(adapter);
                        } else {
                            dataTable.setTableAdapter(null);
                        }
                    }
                } else {
                    // A null list means reading the local lists threw. The table keeps its
                    // previous contents.
                    progressBar.setVisibility(View.GONE);
                    showMessage(MessageType.ERROR, getString(R.string.msg_error_loading_data), 0);
                }
            }

            // Runs on the background thread. A null sub-list is skipped, but any exception throws
            // away everything read so far and returns null.
            private List<GameData> loadGames() {
                List<GameData> list;

                try {
                    list = new ArrayList<GameData>();

                    if (gameMode == GameMode.SavedGamesOnly || gameMode == GameMode.Both) {
                        List<GameData> savedList = GameData.getSavedGames();
                        if (savedList != null) {
                            list.addAll(savedList);
                        }
                    }

                    if (gameMode == GameMode.DataSetsOnly || gameMode == GameMode.Both) {
                        List<GameData> dataSets = GameData.getDataSets();
                        if (dataSets != null) {
                            list.addAll(dataSets);
                        }
                    }
                } catch (Exception e) {
                    list = null;
                }

                return list;
            }
        }.execute();
    }

    private void refreshNewDataSetsCount(boolean force) {
        // Both times are milliseconds from Date.getTime.
        long lastChecked = AppSettings.getLastNewDataSetsCountRefreshed();
        long currentTime = new Date().getTime();

        // 1000*60*60*24*3 is 259,200,000 ms, which is three days and fits in an int. A check made
        // two days ago is skipped unless force is true.
        if (force || currentTime - lastChecked >= 1000 * 60 * 60 * 24 * 3) {
            // The time is stored before the request, so a failed request or one with no network
            // still waits a full interval.
            AppSettings.markLastNewDataSetsCountRefreshed();

            // With no network or no cloud client, nothing is requested and the badge stays as it
            // is.
            if (isNetworkAvailable() && CloudClient.getInstance() != null) {

                FutureCallback<Integer> onNewDataSetsCountReady = new FutureCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer newDataSetsCount) {
                        // A null count shows "?" and leaves the stored count and the badge
                        // visibility unchanged.
                        if (newDataSetsCount != null) {
                            int count = newDataSetsCount;

                            if (count > 0) {

                                newDataSetsCountText.setText(String.valueOf(count));

                                // The info message appears only when the count differs from the
                                // stored value, so the same count is not announced twice.
                                if (count != AppSettings.getNewDataSetsCount()) {
                                    showMessage(MessageType.INFO, String.format(getString(R.string.msg_new_game_data_set_count_info), count), 0);
                                }
                            }

                            // The stored count is updated even when it is zero, and a zero hides
                            // the badge.
                            AppSettings.setNewDataSetsCount(count);
                            newDataSetsCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                        } else {
                            newDataSetsCountText.setText("?");
                        }
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        newDataSetsCountText.setVisibility(View.GONE);
                        // The stored -1 fails the > 0 test in onCreate, so the badge stays hidden
                        // at the next start.
                        AppSettings.setNewDataSetsCount(-1);
                    }
                };

                CloudClient.getInstance().getNewDataSetsCount(onNewDataSetsCountReady);
            }
        }
    }

    // Static methods

    public static void saveGame(final BaseActivity activity,
                                final FutureCallback<Void> callback,
                                String quickSaveDesignation) {
        // Saving needs an open, writable database. Otherwise nothing happens: no message is shown
        // and the callback is not called.
        if (LpmDatabase.isDatabaseOpen() && !LpmDatabase.getInstance().db.isReadOnly()) {
            IapManager.isRestoreSupported();

            // Builds the description as "<team>, <month> <year>, <event>" from the running game's
            // engine and calendar.
            String info = String.format("%1$s, %2$s, %3$s",
                    GameEngine.getInstance().teamName,
                    GameEngine.getInstance().getCalendar().getCurrentGameMonth().getName()
                            + " " + GameEngine.getInstance().getCalendar().getGameYear(),
                    GameEngine.getInstance().getCalendar().getCurrentGameEvent().getName());

            try {
                // A null designation is a regular save. Otherwise the designation is also inserted
                // into the success message.
                String gameFileName = LpmDatabase.getInstance().saveGame(info, quickSaveDesignation);

                // Only a non-null file name replaces the last saved game in settings.
                if (gameFileName != null) {
                    AppSettings.setLastSavedGame(gameFileName);
                }

                displayMessage(activity,
                        quickSaveDesignation == null
                                ? activity.getString(R.string.msg_game_saved)
                                : String.format(activity.getString(R.string.msg_quick_game_saved), quickSaveDesignation),
                        MessageType.SUCCESS);

                // The callback runs only after a save that succeeded. A failure shows only the
                // error message.
                if (callback != null) {
                    callback.onSuccess(null);
                }

            } catch (Exception ex) {
                displayMessage(activity, activity.getString(R.string.msg_game_saved_error), MessageType.ERROR);
            }
        }
    }

    public static void connectCloud(final BaseActivity activity,
                                    final ProgressBar progressBar,
                                    final Button connectButton,
                                    final FutureCallback<Void> callback) {

        // Without a cloud client the call does nothing, and no callback runs.
        if (CloudClient.getInstance() != null) {
            // A valid cached login means the button acts as logout. The button label and the
            // caller are updated at once.
            if (CloudClient.getInstance().tryCachedLogin(true)) {
                CloudClient.getInstance().logout();
                updateConnectButton(connectButton);
                activity.showMessage(MessageType.SUCCESS, activity.getString(R.string.msg_user_logged_out), 0);
                if (callback != null) callback.onSuccess(null);

            } else {
                // Login path. The bar is hidden again by both outcomes of callbackTarget.
                progressBar.setVisibility(View.VISIBLE);

                final CloudClient cloudClient = CloudClient.getInstance();

                // Shared by the cached-credential path and the network login path.
                final FutureCallback<User> callbackTarget = new FutureCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        progressBar.setVisibility(View.GONE);
                        updateConnectButton(connectButton);

                        // Falls back to a default name when the user has no public name. The email
                        // is shown either way.
                        String publicName = user.getPublicName() != null
                                ? user.getPublicName()
                                : activity.getString(R.string.name_defult_user_public_name);

                        activity.showMessage(MessageType.SUCCESS,
                                String.format(
                                        activity.getString(R.string.msg_user_authenticated),
                                        publicName, user.getEmail()),
                                0);

                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        progressBar.setVisibility(View.GONE);
                        // Logs out after a failed login so no partial sign-in state is left
                        // behind.
                        CloudClient.getInstance().logout();

                        activity.showMessage(MessageType.ERROR,
                                activity.getString(R.string.msg_user_not_authenticated),
                                0);

                        if (callback != null) {
                            // Passes null rather than the exception on to the caller.
                            callback.onFailure(null);
                        }
                    }
                };

                // Continues only when beginAuthentication accepts callbackTarget.
                if (cloudClient.beginAuthentication(callbackTarget)) {
                    // Cleared on the cached path and by both callbacks of the network login future below.
                    cloudClient.isAuthenticating = true;

                    String cloudUserId = AppSettings.getCloudUserId();
                    String cloudUserToken = AppSettings.getCloudUserToken();

                    // Reuse the cached credentials when available
                    if (cloudUserId != null && cloudUserToken != null) {
                        // The stored id and token are put back as the current user with no network
                        // call. The cached user is then reported as a success.
                        MobileServiceUser cachedUser = new MobileServiceUser(cloudUserId);
                        cachedUser.setAuthenticationToken(cloudUserToken);
                        cloudClient.mobileClient.setCurrentUser(cachedUser);

                        cloudClient.isAuthenticating = false;
                        callbackTarget.onSuccess(AppSettings.getCloudUser());
                    } else {
                        // The activity becomes the client context for the interactive Google
                        // login.
                        cloudClient.mobileClient.setContext(activity);

                        ListenableFuture<MobileServiceUser> loginFuture =
                                cloudClient.mobileClient.login(MobileServiceAuthenticationProvider.Google.toString());

                        // Both outcomes clear isAuthenticating before they forward the result to
                        // callbackTarget.
                        Futures.addCallback(loginFuture, new FutureCallback<MobileServiceUser>() {
                            @Override
                            public void onSuccess(MobileServiceUser user) {
                                cloudClient.isAuthenticating = false;
                                callbackTarget.onSuccess(AppSettings.getCloudUser());
                            }

                            @Override
                            public void onFailure(Throwable exception) {
                                cloudClient.isAuthenticating = false;
                                callbackTarget.onFailure(exception);
                            }
                        }, com.google.common.util.concurrent.MoreExecutors.directExecutor());
                    }
                }
            }
        }
    }

    public static void updateConnectButton(Button connectButton) {
        if (CloudClient.getInstance() != null) {
            // Shows logout while a cached login is valid, and connect otherwise.
            int stringId = CloudClient.getInstance().tryCachedLogin(true)
                    ? R.string.lbl_logout_user
                    : R.string.lbl_connect_cloud;

            connectButton.setText(appContext.getString(stringId));
        } else {
            // Without a cloud client the button keeps its text and is only dimmed.
            ViewUtils.setEnabledAlpha(connectButton, false);
        }
    }

    /** records the screen a menu item opened last, for the crash reports */
    public static void setLastActivityName(String simpleClassName) {
        // Each call replaces the value stored under "last_activity", so only the latest name is
        // kept.
        com.crashlytics.android.Crashlytics.setString("last_activity", simpleClassName);
    }
}
