/*
 * Lets the user pick a data set or saved game, loads it and starts play from it. The saved-games
 * button opens GamesDataActivity; its result is loaded in the background, where the database is
 * replaced and the engine recreated, and then refreshViews shows the choice's info and, for data
 * sets only, the teams of the chosen league and group. The start button checks the selection and
 * recreates and starts the engine on the UI thread. For a new data set it then runs a task that
 * seeds money, costs, contracts, tables and the start bonus inside one named transaction while a
 * progress bar is shown. The listeners share selectedGameData, selectedTeamId and
 * selectedLeague/selectedGroup; refreshViews needs the engine from the load step, because it reads
 * its leaguesInfo.
 */
package com.pridevan.lpmandroid.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.fragments.LeagueAndGroupFragment;
import com.pridevan.lpmandroid.fragments.SpinnerLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.loaders.TypedFilterLoader;
import com.pridevan.lpmandroid.menu.MenuItem2;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;
import com.pridevan.lpmandroid.models.LeaguesInfo;
import com.pridevan.lpmandroid.format.AppUtils;

import junit.framework.Assert;

/**
 * Handles the initialization stage when starting a game from a data set or a saved game.
 */
public class BeginningActivity extends BaseActivity
{
    /**
     * True when the launching intent carried the start-new-game extra with any non-null value. It
     * decides whether a started game finishes this activity or resumes the current menu item, and
     * whether back asks to quit the app.
     */
    boolean         startNewGameRequested;
    /**
     * Null until a selected database loads; it is set on the background thread after
     * replaceDatabase returns, and the saved-game choice dialog in refreshViews clears it.
     */
    GameData        selectedGameData;

    Button          startButton;
    ProgressBar     progressBar;
    Spinner         difficultySpinner;
    Button          savedGamesButton;

    private TextView gameInfoKindView;
    private TextView gameInfoDateView;
    private TextView tagView;
    private TextView authorView;
    private TextView descriptionView;

    private TableWithHeaderFragment availableTeamsFragment;
    private LeagueAndGroupFragment  startLeagueGroupFragment;
    private LeagueAndGroupFragment  selectedLeagueGroupFragment;

    /**
     * Zero means no team is chosen yet. A row click sets it, loading a new data set resets it, and
     * continuing a saved game overwrites it with the database's own team id.
     */
    private long    selectedTeamId = 0;
    /**
     * League and group start at 1, are changed by the league/group selector, and are read each
     * time the team loader is built. They are narrowed to byte, so ids above 127 would wrap.
     */
    byte            selectedLeague = 1;
    byte            selectedGroup = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beginning);
        initViews();

        Bundle bundle = getIntent().getExtras();
        // Only the extra's presence counts; its value is ignored.
        startNewGameRequested = bundle != null  &&  bundle.get("INTENT_PARAM_START_NEW_GAME") != null;


        startButton = (Button) findViewById(R.id.btn_start);
        Assert.assertNotNull(startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v)
            {
                try
                {
                    if (selectedGameData == null)
                    {
                        showWarning(getString(R.string.message_no_dataset_selected));
                        return;
                    }

                    // A DataSet starts a fresh game; any other kind continues stored game data.
                    boolean newGame = selectedGameData.kind == GameData.Kind.DataSet;
                    if (newGame)
                    {
                        if (selectedTeamId == 0)
                        {
                            showWarning(getString(R.string.warning_no_team_selected));
                            return;
                        }

                        // Only data sets other than the default one go through the purchase check.
                        if (!GameData.isDefualtDataSet(selectedGameData.fileNameCore))
                            IapManager.checkPurchase();
                    }
                    else
                    {
                        // When continuing a previously saved game, the user's team is taken from the game data.
                        selectedTeamId = LpmDatabase.getInstance().getMyTeamId();
                    }

                    setCurrentDataSet(selectedGameData.getFileNameCore());

                    log(String.format("Starting new game: '%s'", selectedGameData.getFileNameCore()));

                    // Clears the last saved game before starting the engine.
                    AppSettings.setLastSavedGame(null);

                    // Recreate the engine and start the game with the selected team.
                    GameEngine.create();
                    GameEngine.getInstance().startGame(selectedTeamId, selectedGameData.getFileNameCore(), newGame);
                }
                catch (Exception ex)
                {
                    // Any exception thrown earlier in the try, including from the purchase check
                    // or startGame, ends up here. The early return keeps the preparation task
                    // below from running.
                    reportException(ex, null);
                    String errorMsg = getString(R.string.msg_error_starting_game);
                    BeginningActivity.super.showMessage(MessageType.ERROR, errorMsg, 1);
                    return;
                }


                // The spinner is 0-based and levels are 1 to 4. The default selection at position
                // 1 gives level 2. The level is captured here on the UI thread so the background
                // task does not touch views.
                final int difficultyLevel_1to4 = difficultySpinner.getSelectedItemPosition() + 1;
                // Computed again because the earlier newGame is local to the try block.
                final boolean newGame = selectedGameData.kind == GameData.Kind.DataSet;

                // Prepare the new game in the background while showing progress.
                new AsyncTask<Void, Integer, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        // For a continued game nothing is prepared, but onPostExecute still runs
                        // and moves on to the game.
                        if (newGame)
                        {
                            // Save the difficulty into the setting table of the DB.
                            GameEngine.getInstance().difficultyLevel = difficultyLevel_1to4;
                            // Both values go into the database's misc settings so the started game
                            // keeps its difficulty and the model version it began with.
                            LpmDatabase.getInstance().putMiscInt("difficulty_level", difficultyLevel_1to4);
                            LpmDatabase.getInstance().putMiscInt("started_db_model_version", 4);

                            GameEngine engine = GameEngine.getInstance();
                            GameEngine.ProgressListener listener = new GameEngine.ProgressListener() {
                                @Override
                                public void onProgress(double percentage, int tableNo, int maxTableNo)
                                {
                                    // The fraction is scaled to a percent and truncated; for
                                    // example, 0.375 becomes 37.
                                    publishProgress((int) (100.0 * percentage));
                                }
                            };

                            // This must stay paired with endNamedTransaction using the same name. All
                            // preparation in between runs on the background thread.
                            LpmDatabase.getInstance().beginNamedTransaction("prepareGameData");

                            // Starting money, start bonus and factors depend on the chosen difficulty.
                            int baseMoney = (int) (5E06 / engine.costDivisor);
                            int startMoney;
                            int startBonus;
                            int lowFactor;
                            int highFactor = 4;
                            // The level read here was set from difficultyLevel_1to4 just above.
                            // With costDivisor 2, baseMoney is 2,500,000, so start money is
                            // 3,125,000, 2,500,000, 1,875,000 or 1,500,000 for levels 1 to 4. The
                            // low/high contract factors are 2/4, 1/3, 1/2 and 1/1.
                            switch (engine.getDifficultyLevel())
                            {
                                case 1:
                                    startMoney = (int) (baseMoney * 1.25);
                                    startBonus = 7000;
                                    lowFactor = 2;
                                    break;
                                case 2:
                                    startMoney = (int) (baseMoney * 1.0);
                                    lowFactor = 1;
                                    startBonus = 5000;
                                    highFactor = 3;
                                    break;
                                case 3:
                                    startMoney = (int) (baseMoney * 0.75);
                                    lowFactor = 1;
                                    startBonus = 3000;
                                    highFactor = 2;
                                    break;
                                case 4:
                                    startMoney = (int) (baseMoney * 0.6);
                                    lowFactor = 1;
                                    startBonus = 1000;
                                    highFactor = 1;
                                    break;
                                default:
                                    // Levels outside 1 to 4 are rejected instead of going on with
                                    // unset values.
                                    throw new IllegalArgumentException("Unexpected difficulty level: " + engine.getDifficultyLevel());
                            }

                            // The start money is booked as income under the game-start event, so
                            // it goes through the engine's normal income path.
                            engine.addIncome(startMoney, R.string.event_inc_game_start_money);
                            // Salaries are (100 / costDivisor * cost factor + a random value from
                            // AppUtils.randomInt(3, 14)) thousands. For example, costDivisor 2,
                            // factor 1 and a random 5 give (50 + 5) * 1000 = 55,000. The random
                            // part means two new games from one data set can differ.
                            engine.sportActivistSalaries = (int) ((100 / engine.costDivisor * engine.getPriceFactor() + AppUtils.randomInt(3, 14)) * 1000.0);
                            // The salary and costume cost are kept on the engine and also
                            // persisted, so they include the random part that was drawn.
                            LpmDatabase.getInstance().putMiscInt("sport_activist_salaries", engine.sportActivistSalaries);
                            // Costume cost is 2500 / (costDivisor + 3) * cost factor plus a random
                            // value from AppUtils.randomInt(11, 39). For example, costDivisor 2,
                            // factor 1 and a random 20 give 500 + 20 = 520.
                            engine.costumeCost = (int) (2500 / (engine.costDivisor + 3) * engine.getPriceFactor() + AppUtils.randomInt(11, 39));
                            LpmDatabase.getInstance().putMiscInt("sport_costume_cost", engine.costumeCost);
                            // This uses engine.myTeamIdText, so it can only run after the engine was
                            // recreated and started on the UI thread.
                            LpmDatabase.getInstance().recalcContractDurations(engine.myTeamIdText, lowFactor, highFactor);
                            // Runs after contract durations are recalculated and before the start
                            // bonus is applied.
                            GameEngine.prepareNewGame();
                            // This is the only step given the progress listener, so the bar moves
                            // only while tables are updated.
                            GameEngine.updateTables(listener);
                            engine.applyStartBonus(startBonus);
                            // The history entry is built from the manager name and the team name
                            // of the started engine.
                            engine.addHistoryMessage(String.format(getResString(R.string.msg_history_user_started), GameEngine.getManagerName(), engine.teamName),
                                    GameEngine.MessageType.GENERAL);

                            LpmDatabase.getInstance().endNamedTransaction("prepareGameData");
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result)
                    {
                        super.onPostExecute(result);

                        // Set for both new and continued games, once preparation has finished.
                        AppSettings.setGameInProgress(true);

                        // Followup the requested action.
                        if (startNewGameRequested)
                            finish();
                        else
                            MenuItem2.resumeCurrent();

                        // Send report to analytics.
                        String hash = LpmDatabase.getInstance().getMiscString("data_set_semantic_hash", false);
                        trackEvent(AnalyticsCategory.General, AnalyticsEvent.StartedNewGame, hash, 0L);
                        // The league sent is the one last picked in the selector, which stays at 1
                        // if the user never changed it.
                        trackEvent(AnalyticsCategory.GameStarted, AnalyticsEvent.StartedNewGameShortHash, GameEngine.getInstance().getShortHash(), selectedLeague);
                        trackLabel(AnalyticsCategory.GameStarted, AnalyticsEvent.DifficultyLevel, "DifficultyLevel-" + GameEngine.getInstance().getDifficultyLevel());
                        trackLabel(AnalyticsCategory.GameStarted, AnalyticsEvent.SelelectedLeague, "LeagueNo-" + selectedLeague);
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values)
                    {
                        super.onProgressUpdate(values);
                        int percent = values[0];
                        progressBar.setProgress(percent);
                    }

                    @Override
                    protected void onPreExecute()
                    {
                        super.onPreExecute();

                        // Disable widget controls.
                        ViewUtils.setEnabledAlpha(startButton, false);
                        ViewUtils.setEnabledAlpha(savedGamesButton, false);

                        // Progress starts at 0 and is driven by onProgressUpdate during table
                        // updates.
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }.execute();
            }
        });

        // The list stays empty with the no-data-set message until refreshViews installs a loader
        // factory and an adapter.
        availableTeamsFragment = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.available_teams);
        Assert.assertNotNull(availableTeamsFragment);
        availableTeamsFragment.setHeaderLayout(R.layout.simple_item);
        availableTeamsFragment.setEmptyMessage(getString(R.string.message_no_dataset_selected));
        availableTeamsFragment.headerView.setVisibility(View.GONE);
        // Only row clicks matter; the other callbacks do nothing.
        availableTeamsFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
            @Override
            public final void onRowClicked(int columnNo, long rowId, int position, boolean selected)
            {
                // We want to know which team is selected, not just check the selected item position.
                selectedTeamId = rowId;
            }

            @Override
            public final void onRowLongClicked(View v, long teamId)
            {
                // We don't use long click.
            }

            @Override
            public final void onColumnTouched(int columnNo)
            {
            }
        };


        // Starts without leagues info until a data set loads. A selection change stores the new
        // league and group and reloads the list, so the loader factory builds a TypedFilterLoader
        // with the new values.
        selectedLeagueGroupFragment = (LeagueAndGroupFragment) getFragmentManager().findFragmentById(R.id.selected_league_group);
        selectedLeagueGroupFragment.setLeaguesInfo((LeaguesInfo) null);
        selectedLeagueGroupFragment.listener = new LeagueAndGroupFragment.SelectionListener() {
            @Override
            public final void onSelectionChanged(int leagueId, int groupId, LeagueAndGroupFragment.GroupMode mode)
            {
                selectedLeague = (byte) leagueId;
                selectedGroup = (byte) groupId;

                availableTeamsFragment.reloadData();
            }
        };

        // This selector is only filled and enabled or disabled here; its selection is not read in
        // this class.
        startLeagueGroupFragment = (LeagueAndGroupFragment) getFragmentManager().findFragmentById(R.id.start_league_group);
        startLeagueGroupFragment.setLeaguesInfo((LeaguesInfo) null);


        SpinnerLabelFragment spinnerController = (SpinnerLabelFragment) getFragmentManager().findFragmentById(R.id.control_difficulty_level);
        difficultySpinner = spinnerController.spinner;
        Assert.assertNotNull(difficultySpinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.difficulty_levels_array, R.layout.simple_item);
        difficultySpinner.setAdapter(adapter);
        // Index 1 is the second entry, which makes level 2 the default.
        difficultySpinner.setSelection(1);

        savedGamesButton = (Button) findViewById(R.id.btn_saved_games_data_sets);
        Assert.assertNotNull(savedGamesButton);
        savedGamesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v)
            {
                Intent intent = new Intent(BeginningActivity.this, GamesDataActivity.class);
                // Both kinds of game data are listed, in read-only selection mode.
                intent.putExtra("INTENT_PARAM_MODE_GAME_DATA", GamesDataActivity.GameMode.Both);
                intent.putExtra("INTENT_PARAM_MODE_SELECTION", GamesDataActivity.SelectionMode.ReadOnly);

                // Request code 2 is matched in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });

        gameInfoKindView = (TextView) findViewById(R.id.txt_gd_info_kind);
        Assert.assertNotNull(gameInfoKindView);
        gameInfoDateView = (TextView) findViewById(R.id.txt_gd_info_date);
        Assert.assertNotNull(gameInfoDateView);
        tagView = (TextView) findViewById(R.id.txt_gd_tag);
        Assert.assertNotNull(tagView);
        authorView = (TextView) findViewById(R.id.txt_gd_info_author);
        Assert.assertNotNull(authorView);
        descriptionView = (TextView) findViewById(R.id.txt_gd_info_description);
        Assert.assertNotNull(descriptionView);

        progressBar = (ProgressBar) findViewById(R.id.id_progress_bar);
        Assert.assertNotNull(progressBar);

        // At first selectedGameData is null, so this blanks the info texts and disables the team
        // list, difficulty and league controls.
        refreshViews();
    }

    @Override
    public void onBackPressed()
    {
        // While loading or preparing, the start button is disabled, so back presses are ignored.
        if (startButton.isEnabled())
        {
            // When started for a new game, back asks to quit; confirming shuts the engine down
            // before finishing.
            if (startNewGameRequested)
                showConfirmDialog(getString(R.string.confirm_app_quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        GameEngine.shutdown();
                        finish();
                    }
                }, null);
            else
                super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Only an OK result carrying a GameData extra is handled; a cancel leaves the
                // current selection unchanged.
                GameData gdResult = data.getExtras() != null ? (GameData) data.getExtras().get("INTENT_PARAM_SELECTED_GAME_DATA")  :  null;
                // The source path check means that picking the already selected data set does
                // not reload the database.
                if (gdResult != null  &&  (selectedGameData == null  ||
                        !TextUtils.equals(gdResult.getDbSourceFilePath(), selectedGameData.getDbSourceFilePath())))
                {
                    // Loading time is unknown, so the bar is indeterminate and start is disabled
                    // until the task finishes.
                    progressBar.setIndeterminate(true);
                    progressBar.setVisibility(View.VISIBLE);
                    ViewUtils.setEnabledAlpha(startButton, false);
                    // Teams of the previous data set are no longer valid.
                    selectedTeamId = 0;

                    // The current data set is set before the load succeeds; a failed load does not
                    // reset it.
                    setCurrentDataSet(gdResult.getFileNameCore());

                    final String sourceFilePath = gdResult.getDbSourceFilePath();
                    final GameData selectedData = gdResult;

                    new AsyncTask<Void, Void, Boolean>()
                    {
                        @Override
                        protected Boolean doInBackground(Void... params)
                        {
                            try
                            {
                                if (!AppUtils.fileExists(sourceFilePath))
                                {
                                    log("Missing source db file: " + sourceFilePath);
                                    return false;
                                }

                                // selectedGameData is set only after replaceDatabase returns, so a
                                // missing file or an exception there keeps the previous selection.
                                LpmDatabase.replaceDatabase(sourceFilePath);
                                selectedGameData = selectedData;

                                // Create an object manager instance.
                                GameEngine.create();

                                // DB is OK if engine is succesfully created.
                                return (GameEngine.getInstance() != null);
                            }
                            catch (Exception ex)
                            {
                                log(ex.getMessage());
                                BaseActivity.logException(ex);
                            }

                            // An exception counts as a failed load, the same as a missing file.
                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean success)
                        {
                            // On failure, the error dialog's listener deletes both files of the
                            // chosen data only when the damaged-data-set setting is on, and
                            // reports that with an info message.
                            if (success)
                                refreshViews();
                            else
                            {
                                // Failed on loading the selected file.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which)
                                    {
                                        // Delete the damaged data set if the user enabled it in the settings.
                                        if (AppSettings.isDeleteDamagedDataSets())
                                        {
                                            if (selectedData != null)
                                            {
                                                try
                                                {
                                                    selectedData.deleteBothFiles();

                                                    String message = getString(R.string.msg_deleted_damaged_data_set);
                                                    showMessage(MessageType.INFO, message, 1);
                                                }
                                                catch (Exception ex)
                                                {
                                                    BaseActivity.logException(ex);
                                                }
                                            }
                                        }
                                    }
                                };
                                showErrorDialog(getString(R.string.msg_error_during_selecting_game_data), listener);
                            }

                            // Runs on both outcomes, so the bar is hidden and start is enabled
                            // again even after a failed load.
                            progressBar.setIndeterminate(false);
                            progressBar.setVisibility(View.GONE);
                            ViewUtils.setEnabledAlpha(startButton, true);
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * Fills the info texts from selectedGameData and turns the team controls on for data sets and
     * off for saved games or no selection. It reads the engine's leaguesInfo, so it needs
     * GameEngine to have been created by the load step.
     */
    final void refreshViews()
    {
        // Data set info.
        if (selectedGameData != null)
        {
            gameInfoKindView.setText(selectedGameData.kind == GameData.Kind.SavedGame ?
                            getString(R.string.lbl_game_data_kind_saved_game) :
                            getString(R.string.lbl_game_data_kind_data_set));
            gameInfoDateView.setText(selectedGameData.getDateShort());
            tagView.setText(selectedGameData.getFileNameCore());
            authorView.setText(selectedGameData.author);
            descriptionView.setText(selectedGameData.description);

            // For a saved game the user gets a choice; its listener clears the selection and
            // texts. The controls are already disabled by the saved-game branch below.
            if (selectedGameData.kind == GameData.Kind.SavedGame)
                showChoice(R.string.confirm_selected_saved_game_reported_errors,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                selectedGameData = null;
                                clearGameDataViews();
                            }
                        }, null, null);
        }
        else
            clearGameDataViews();

        // Teams of the selected data set.
        if (selectedGameData != null  &&  selectedGameData.kind != GameData.Kind.SavedGame)
        {
            availableTeamsFragment.setContentEnabled(true);
            ViewUtils.setEnabledAlpha(difficultySpinner, true);
            startLeagueGroupFragment.setControlsEnabled(true);
            selectedLeagueGroupFragment.setControlsEnabled(true);
            selectedLeagueGroupFragment.setLeaguesInfo(GameEngine.getInstance().leaguesInfo);
            startLeagueGroupFragment.setLeaguesInfo(GameEngine.getInstance().leaguesInfo);

            // The factory reads selectedLeague and selectedGroup when each loader is created, not
            // when the factory is made, so later selector changes apply on reload.
            availableTeamsFragment.loaderFactory = new CursorLoaderFactory() {
                @Override
                public final Loader<Cursor> createLoader()
                {
                    return new TypedFilterLoader(getAppContext(),
                            selectedLeague, selectedGroup);
                }
            };

            // Each row shows the cursor's name column in the item's text1 view.
            TableWithHeaderFragment.HighlightingCursorAdapter adapter = new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.simple_item,
                    new String[] { "name" }, new int[] { android.R.id.text1 });
            availableTeamsFragment.setTableAdapter(adapter);
            availableTeamsFragment.reloadData();
        }
        else
        {
            availableTeamsFragment.setContentEnabled(false);
            ViewUtils.setEnabledAlpha(difficultySpinner, false);
            startLeagueGroupFragment.setControlsEnabled(false);
            selectedLeagueGroupFragment.setControlsEnabled(false);
        }
    }

    /**
     * Only blanks the five info texts; the selection and the enabled state of the controls are
     * left as they are.
     */
    private void clearGameDataViews()
    {
        gameInfoKindView.setText("");
        gameInfoDateView.setText("");
        tagView.setText("");
        authorView.setText("");
        descriptionView.setText("");
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // If the engine asked to quit while another screen was in front, this activity closes as
        // soon as it comes back.
        if (GameEngine.isQuitRequested())
            finish();
    }
}
