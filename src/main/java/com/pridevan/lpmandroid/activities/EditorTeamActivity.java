/*
 * Lets the user edit one team's name and, for each player, the name, age, country, player kind and
 * seven stats, keeping the player edits in memory until they are saved. Clicking a player row
 * fills the controls from that player's buffered edit where one exists, and from the table row
 * otherwise. A change to any control while a player is selected goes into a PlayerChanges entry
 * keyed by the player's row id and made on demand by getOrCreatePlayerChanges. Saving runs from
 * the save button or from the second listener of the abandon dialog shown on back press. It writes
 * the team name and each buffered player's set fields in one named transaction, raises the stored
 * editor modification count, reloads the table and clears the selection. Nothing is wired up
 * unless the intent carries a team id other than -1.
 */
package com.pridevan.lpmandroid.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.fragments.SpinnerLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.CountriesCursorLoader;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.loaders.RowIdLoader;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public class EditorTeamActivity extends BaseActivity {

    /**
     * One buffered edit for one player. A null name, a null stats array, or a zero or negative
     * number means that field is left as stored.
     */
    public static final class PlayerChanges {
        public String name;
        public byte playerKind;
        /**
         * Seven entries indexed like the stat bars and LpmDatabase.PARAM_COLUMNS. An entry of 0
         * means that stat was not touched.
         */
        public byte[] stats;
        public short birthYear;
        public long countryId;
    }

    private long teamId;
    private EditText teamNameEdit;
    private EditText playerNameEdit;
    private TableWithHeaderFragment playersTable;

    /**
     * Row id of the clicked player, or -1 when none is selected. The spinner listeners ignore
     * values below 1, and the stat listener ignores values below 0.
     */
    long selectedPlayerId = -1;
    private SpinnerLabelFragment countryFragment;
    private long countryId = 0;
    /**
     * One bar per stat. The length must match TrainingActivity.seekBarViewIds, which is asserted
     * in onCreate.
     */
    private SeekBarLabelFragment[] statBars = new SeekBarLabelFragment[7];
    private Spinner playerKindSpinner;
    private int playerKind;
    /**
     * Buffered edits keyed by player row id. Each player has at most one entry, and later edits
     * overwrite its fields.
     */
    private Map<Long, PlayerChanges> pendingChanges = new HashMap<>();
    private Spinner ageSpinner;
    /**
     * Team name as last loaded or saved. The save button compares it with the edit box to decide
     * whether anything changed.
     */
    private String originalTeamName = null;
    private String originalPlayerName = null;
    /**
     * Set only when a new player entry is created, so editing just the team name does not cause
     * the abandon prompt on back press.
     */
    private boolean hasChanges = false;
    /**
     * Calendar year of the game, read once when the activity is built. Age labels, spinner
     * positions and saved birth years are all offsets from it.
     */
    private final short baseYear = (short) GameEngine.getInstance().getCalendar().getGameYear();
    private short birthYear = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_team);

        initViews();
        // The value -1 doubles as "no team given", which leaves the screen without listeners or
        // data.
        teamId = getIntent().getLongExtra("INTENT_PARAM_TEAM_ID", -1);


        if (teamId != -1) {

            Button saveButton = (Button) findViewById(R.id.id_btn_save);
            Assert.assertNotNull(saveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The text is compared untrimmed here, so added spaces alone count as a change
                    // and lead to the confirm dialog.
                    if (pendingChanges.isEmpty() && originalTeamName.equals(teamNameEdit.getText().toString())) {
                        showMessage(getString(R.string.msg_no_changes_detected));
                        return;
                    }

                    showConfirmDialog(getString(R.string.msg_confirm_save_changes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The stored count is a running total: each save adds one for a team
                            // rename and one per player entry, then writes it back.
                            int changesCount = LpmDatabase.getInstance().getEditorModificationsCount();

                            String str = teamNameEdit.getText().toString().trim();
                            // A trimmed name shorter than 5 characters stops the whole save,
                            // player edits included, and pendingChanges keeps its entries.
                            if (str != null && str.length() < 5) {
                                showMessage(String.format(getString(R.string.msg_wrong_min_team_name), 5));
                            }
                            else {
                                // Opened with the same name that is passed to endNamedTransaction
                                // below, so the rename and all player updates are committed
                                // together.
                                LpmDatabase.getInstance().beginNamedTransaction("EditorChanges");

                                if (str != null && !originalTeamName.equals(str)) {
                                    LpmDatabase.getInstance().setTeamName(teamId, str);
                                    changesCount++;
                                }

                                // Each entry becomes one UPDATE on its own team_players row, and
                                // it counts as one change even if none of its fields are set.
                                for (Map.Entry<Long, PlayerChanges> pce : pendingChanges.entrySet()) {
                                    LpmDatabase lpmDb = LpmDatabase.getInstance();
                                    long playerId = pce.getKey();
                                    PlayerChanges pc = pce.getValue();
                                    ContentValues values = new ContentValues();
                                    if (pc.name != null) {
                                        values.put("name", pc.name);
                                    }
                                    // Stats go to columns in PARAM_COLUMNS order. A byte is enough
                                    // because the bars are limited to 20..99.
                                    if (pc.stats != null) {
                                        for (int i = 0; i < pc.stats.length; i++) {
                                            if (pc.stats[i] > 0) {
                                                values.put(LpmDatabase.PARAM_COLUMNS[i], Byte.valueOf(pc.stats[i]));
                                            }
                                        }
                                    }
                                    // Stored as the spinner position plus one, so 0 stays free to
                                    // mean "unchanged".
                                    if (pc.playerKind > 0) {
                                        values.put("player_kind", Byte.valueOf(pc.playerKind));
                                    }
                                    if (pc.birthYear > 0) {
                                        values.put("birth_year", Short.valueOf(pc.birthYear));
                                    }
                                    if (pc.countryId > 0) {
                                        values.put("ref_country_id", Long.valueOf(pc.countryId));
                                    }
                                    // If no field was set, values is empty. The row id is passed
                                    // as a bound argument, not built into the where clause.
                                    lpmDb.db.update("team_players", values, "_id = ?",
                                            new String[] { String.valueOf(playerId) });
                                    changesCount++;
                                }

                                LpmDatabase.getInstance().setEditorModificationsCount(changesCount);
                                LpmDatabase.getInstance().endNamedTransaction("EditorChanges");

                                // hasChanges and pendingChanges are cleared only after the commit,
                                // so a failed or rejected save keeps the buffered edits.
                                playersTable.reloadData();
                                hasChanges = false;
                                trackEvent(AnalyticsCategory.Editor, AnalyticsEvent.DataEdited, "ItemsCount", changesCount);
                                pendingChanges.clear();
                                // Also records the saved team name as the new original, so
                                // pressing save again reports no changes.
                                resetSelection();
                                playersTable.reloadData();
                            }
                        }
                    }, null);
                }
            });

            teamNameEdit = (EditText) findViewById(R.id.id_edit_txt_team_name);
            Assert.assertNotNull(teamNameEdit);

            // The id is cast to int for this lookup, unlike the long passed to setTeamName.
            originalTeamName = LpmDatabase.getInstance().getTeamName((int) teamId);
            teamNameEdit.setText(originalTeamName);

            playerNameEdit = (EditText) findViewById(R.id.id_edit_txt_player_name);
            Assert.assertNotNull(playerNameEdit);
            playerNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Both Done and Next accept the name and close the keyboard, even when no
                    // player is selected.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                    {
                        if (selectedPlayerId >= 1) {
                            final String name = playerNameEdit.getText().toString();

                            // originalPlayerName is only set after a row click, so a name typed
                            // before any row is picked is ignored.
                            if (originalPlayerName != null) {
                                // Accepted lengths are 4 to 50 inclusive. Anything else shows an
                                // error and leaves any earlier buffered name in place.
                                if (name.length() >= 4 && name.length() <= 50) {
                                    getOrCreatePlayerChanges().name = name;
                                    String.format("Changed player's name: '%s' => '%s'", originalPlayerName, name);
                                }
                                else {
                                    String msg = String.format(getString(R.string.msg_wrong_player_name), 4, 50);
                                    showMessage(MessageType.ERROR, msg, 0);
                                }
                            }
                        }

                        hideKeyboard(v);
                        handled = true;
                    }
                    return handled;
                }
            });

            playersTable = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.id_frag_team_players);
            Assert.assertNotNull(playersTable);
            playersTable.setHeaderLayout(R.layout.row_single_item);
            playersTable.setHeaderText(appContext.getString(R.string.lbl_team_players));

            // Each row shows only the player's name column. The other columns are read by position
            // when a row is clicked.
            TableWithHeaderFragment.HighlightingCursorAdapter adapter = new TableWithHeaderFragment.HighlightingCursorAdapter(
                    this,
                    R.layout.row_single_item,
                    new String[] { "name" },
                    new int[] { android.R.id.text1 }
            );
            playersTable.setTableAdapter(adapter);
            playersTable.tableListener = new TableWithHeaderFragment.TableRowListener() {
                @Override
                public void onRowClicked(int position, long id, int columnIndex, boolean someSelected) {
                    // From here on, the spinner and stat listeners write into this player's entry.
                    selectedPlayerId = id;

                    PlayerChanges pc = pendingChanges.get(selectedPlayerId);
                    String playerName = null;
                    // Always read from the table, so the length check on the name edit box works
                    // from the stored name and not from a buffered one.
                    originalPlayerName = playersTable.getStringValue(position, "name");
                    if (pc != null)
                        playerName = pc.name;

                    if (playerName == null)
                        playerName = originalPlayerName;
                    playerNameEdit.setText(playerName);

                    birthYear = (short) playersTable.getIntValue(position, "birth_year");
                    // Maps birth year to a spinner index by its offset from baseYear - 55, clamped
                    // to 0..39. For example, a player born 30 years before baseYear gives 55 - 30
                    // = 25, the label showing age 30.
                    int ageIndex = Math.min(Math.max((pc == null || pc.birthYear <= 0 ? (int) birthYear : (int) pc.birthYear)
                            - (baseYear - 55), 0), 39);
                    ageSpinner.setSelection(ageIndex);

                    countryId = playersTable.getIntValue(position, "ref_country_id");

                    // Select the spinner item whose row id matches the country
                    long selectedCountryId = pc == null || pc.countryId <= 0 ? countryId : pc.countryId;
                    // A linear scan, because the spinner is filled from a cursor and the country
                    // id is its row id, not its position. If no id matches, the current selection
                    // stays.
                    int count = countryFragment.spinner.getAdapter().getCount();
                    for (int i = 0; i < count; i++) {
                        if (countryFragment.spinner.getAdapter().getItemId(i) == selectedCountryId) {
                            countryFragment.spinner.setSelection(i);
                            break;
                        }
                    }

                    // Player kind values start at 1, so spinner position is kind - 1, the reverse
                    // of the mapping in the kind listener.
                    int pk = pc != null ? pc.playerKind : 0;
                    if (pk > 0)
                        playerKindSpinner.setSelection(pk - 1);
                    else {
                        playerKind = playersTable.getIntValue(position, "player_kind");
                        playerKindSpinner.setSelection(playerKind - 1);
                    }

                    // Each bar shows the buffered stat when it is above 0, and the value from
                    // GameEngine.getPlayerStats otherwise.
                    byte[] playerStats = pc == null ? null : pc.stats;

                    byte[] paramLimits = GameEngine.getPlayerStats(selectedPlayerId);

                    for (int i = 0; i < statBars.length; i++) {
                        statBars[i].setValue(playerStats != null && playerStats[i] > 0
                                ? playerStats[i]
                                : paramLimits[i]);
                    }
                }

                @Override
                public void onRowLongClicked(View rowView, long id) {
                    // NO-OP
                }

                @Override
                public void onColumnTouched(int i) {
                    // NO-OP
                }
            };

            // The table reloads through this factory, so every reloadData call builds a new loader
            // for the same teamId.
            playersTable.loaderFactory = new CursorLoaderFactory() {
                @Override
                public Loader<Cursor> createLoader() {
                    return new RowIdLoader(getAppContext(), teamId);
                }
            };

            Assert.assertEquals(7, TrainingActivity.seekBarViewIds.length);
            // One listener is shared by all seven bars. id picks the stat slot, and the array is
            // allocated on the first stat change for the player.
            SeekBarLabelFragment.ValueListener statsBarSetValueListener = new SeekBarLabelFragment.ValueListener() {
                @Override
                public void onValueSelected(int val, int id) {
                    if (selectedPlayerId < 0) {
                        showMessage(MessageType.INFO, getString(R.string.message_select_a_player), 0);
                        return;
                    }

                    PlayerChanges playerChanges = getOrCreatePlayerChanges();
                    if (playerChanges.stats == null) {
                        // A new array starts all zero, so stats the user never moved are skipped
                        // when saving.
                        playerChanges.stats = new byte[7];
                    }
                    playerChanges.stats[id] = (byte) val;
                }
            };
            for (int i = 0; i < statBars.length; i++) {
                statBars[i] = (SeekBarLabelFragment) getFragmentManager()
                        .findFragmentById(TrainingActivity.seekBarViewIds[i]);
                Assert.assertNotNull(statBars[i]);
                statBars[i].max = i;
                // Only values from 20 to 99 can be picked, which keeps every set stat above the 0
                // that means "unchanged".
                statBars[i].setRange(20, 99);
                statBars[i].valueListener = statsBarSetValueListener;
            }


            SpinnerLabelFragment playerKindSpinnerHost = (SpinnerLabelFragment)
                    getFragmentManager().findFragmentById(R.id.id_frag_player_kind);
            playerKindSpinner = playerKindSpinnerHost.spinner;
            Assert.assertNotNull(playerKindSpinner);

            // Spinner positions follow the order of GameEngine.getPlayerKindNames, which must
            // match player kind values 1, 2, and so on.
            ArrayAdapter<String> playerKindAdapter = new ArrayAdapter<String>(
                    this, R.layout.simple_item_no_pad, GameEngine.getPlayerKindNames());

            playerKindSpinner.setAdapter(playerKindAdapter);

            playerKindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (selectedPlayerId < 1) {
                        return;
                    }

                    PlayerChanges playerChanges = getOrCreatePlayerChanges();
                    playerChanges.playerKind = (byte) (position + 1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // NO-OP
                }
            });

            SpinnerLabelFragment ageSpinnerHost = (SpinnerLabelFragment)
                    getFragmentManager().findFragmentById(R.id.id_frag_age);
            ageSpinner = ageSpinnerHost.spinner;
            Assert.assertNotNull(ageSpinner);

            ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(
                    this,
                    R.layout.simple_item_no_pad,
                    buildAgeLabels());
            ageSpinner.setAdapter(ageAdapter);
            ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (selectedPlayerId < 1) {
                        return;
                    }

                    PlayerChanges playerChanges = getOrCreatePlayerChanges();
                    // Reverse of the index mapping in onRowClicked. Position 0 is the oldest age,
                    // 55, and position 39 is 16.
                    playerChanges.birthYear = (short) (baseYear - 55 + position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            countryFragment = (SpinnerLabelFragment) getFragmentManager()
                    .findFragmentById(R.id.id_frag_player_country);
            Assert.assertNotNull(countryFragment);
            countryFragment.loaderFactory = new CursorLoaderFactory() {
                @Override
                public Loader<Cursor> createLoader() {
                    return new CountriesCursorLoader(getAppContext());
                }
            };
            // Starts with no cursor. The fragment's loader supplies the countries after
            // startLoader, and _id becomes each item's id.
            SimpleCursorAdapter countryAdapter = new SimpleCursorAdapter(
                    this,
                    R.layout.simple_item_no_pad,
                    null,
                    new String[]{"name"},
                    new int[]{android.R.id.text1},
                    0);
            countryFragment.setAdapter(countryAdapter);
            countryFragment.startLoader();
            countryFragment.itemSelectedListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (selectedPlayerId < 1) return;
                    // The id is the country row id from the cursor adapter, saved as
                    // ref_country_id.
                    getOrCreatePlayerChanges().countryId = id;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

            // The first load of the player list happens only after all controls exist, since
            // onRowClicked uses every one of them.
            playersTable.reloadData();
        }
    }

    /**
     * Builds 40 labels of the form "birth year (age)". Index i is year baseYear - 55 + i and age
     * 55 - i, so the labels run from age 55 down to 16.
     */
    private String[] buildAgeLabels() {
        String[] r = new String[40];
        for (int i = 0; i < r.length; i++) {
            r[i] = String.format("%d (%d)", baseYear - 55 + i, 55 - i);
        }
        return r;
    }

    /**
     * Returns the entry for selectedPlayerId, creating it and setting hasChanges on first use. The
     * callers check the selection before calling.
     */
    final PlayerChanges getOrCreatePlayerChanges() {
        PlayerChanges playerChanges = pendingChanges.get(selectedPlayerId);
        if (playerChanges == null) {
            playerChanges = new PlayerChanges();
            pendingChanges.put(selectedPlayerId, playerChanges);

            hasChanges = true;
        }
        return playerChanges;
    }

    @Override
    public void onBackPressed() {

        // With no buffered player entry, back press leaves at once, and an unsaved team-name edit
        // is dropped.
        if (hasChanges) {
            // The first listener closes the screen and drops pending edits. The second saves with
            // the same steps as the save button, and a short team name keeps the user on this
            // screen.
            showConfirmDialog(getString(R.string.msg_confirm_abandon_changes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same save sequence as the save button. A change to one should be
                            // made in both.
                            int changesCount = LpmDatabase.getInstance().getEditorModificationsCount();

                            String str = teamNameEdit.getText().toString().trim();
                            if (str != null && str.length() < 5) {
                                showMessage(String.format(getString(R.string.msg_wrong_min_team_name), 5));
                            }
                            else {

                                // The team name and player rows are committed in one named
                                // transaction, ended below.
                                LpmDatabase.getInstance().beginNamedTransaction("EditorChanges");

                                if (str != null && !originalTeamName.equals(str)) {
                                    LpmDatabase.getInstance().setTeamName(teamId, str);
                                    changesCount++;
                                }

                                for (Map.Entry<Long, PlayerChanges> pce : pendingChanges.entrySet()) {
                                    LpmDatabase lpmDb = LpmDatabase.getInstance();
                                    long playerId = pce.getKey();
                                    PlayerChanges pc = pce.getValue();
                                    ContentValues values = new ContentValues();
                                    if (pc.name != null) {
                                        values.put("name", pc.name);
                                    }
                                    if (pc.stats != null) {
                                        for (int i = 0; i < pc.stats.length; i++) {
                                            if (pc.stats[i] > 0) {
                                                values.put(LpmDatabase.PARAM_COLUMNS[i], Byte.valueOf(pc.stats[i]));
                                            }
                                        }
                                    }
                                    if (pc.playerKind > 0) {
                                        values.put("player_kind", Byte.valueOf(pc.playerKind));
                                    }
                                    if (pc.birthYear > 0) {
                                        values.put("birth_year", Short.valueOf(pc.birthYear));
                                    }
                                    if (pc.countryId > 0) {
                                        values.put("ref_country_id", Long.valueOf(pc.countryId));
                                    }
                                    lpmDb.db.update("team_players", values, "_id = ?",
                                            new String[] { String.valueOf(playerId) });
                                    changesCount++;
                                }
                                // The stored count is raised by one per player entry plus one if
                                // the team was renamed.
                                LpmDatabase.getInstance().setEditorModificationsCount(changesCount);

                                LpmDatabase.getInstance().endNamedTransaction("EditorChanges");

                                playersTable.reloadData();
                                hasChanges = false;
                                trackEvent(AnalyticsCategory.Editor, AnalyticsEvent.DataEdited, "ItemsCount", changesCount);
                                pendingChanges.clear();
                                resetSelection();
                                playersTable.reloadData();
                            }
                        }
                    }
            );
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Clears the player selection after a save. The age, kind and country spinners keep their
     * positions, but their listeners do nothing while selectedPlayerId is -1.
     */
    private void resetSelection() {
        selectedPlayerId = -1;
        originalPlayerName = null;
        playerKind = 0;
        // The just-saved name becomes the new baseline for the no-changes check.
        originalTeamName = teamNameEdit.getText().toString();
        playerNameEdit.setText("");
        // Sets each bar to 20, the bottom of its range, as a neutral display with no player
        // chosen.
        for (int i = 0; i < statBars.length; i++) {
            statBars[i].setValue(20);
        }
    }
}
