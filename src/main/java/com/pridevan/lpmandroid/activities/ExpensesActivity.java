/*
 * Builds the expenses screen. It holds a conditioning-camp button, a chart of recent money values,
 * two away-match infrastructure spinners, a checkbox for training on the opponent's field, and six
 * seek bars for salaries and bonuses. Each control takes its starting value from GameEngine or the
 * LpmDatabase misc settings, and its listener writes changes straight back, so there is no
 * separate save step. The money chart is filled by an AsyncTask that queries the database in the
 * background and hands the LineData to the UI thread. An exception anywhere in setup is logged and
 * closes the activity.
 */
package com.pridevan.lpmandroid.activities;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.fragments.SpinnerLabelFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Infrastructure;
import com.pridevan.lpmandroid.models.LeaguesInfoEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Activity for the Expenses section of the game
 */
public class ExpensesActivity extends BaseActivity {

    /** The money chart */
    LineChart moneyChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses);
        initViews();

        try {
            Button btnConditioningCamp = (Button) findViewById(R.id.id_btn_conditioning_camp);
            Assert.assertNotNull(btnConditioningCamp);
            // The button's look follows canDoConditioningCamp only when the screen is created, so
            // the click handler checks the same condition again before doing anything.
            ViewUtils.setEnabledAlpha(btnConditioningCamp, GameEngine.getInstance().canDoConditioningCamp());

            // The click goes through three gates in order: whether the camp is allowed, whether
            // the team has the money, then a confirmation dialog. Each refusal shows a message and
            // returns without changing anything.
            btnConditioningCamp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If cannot, tell it to the user
                    if (!GameEngine.getInstance().canDoConditioningCamp()) {
                        showMessage(getString(R.string.msg_unable_to_send_to_conditioning_camp));
                        return;
                    }

                    // If the user has no money for it, tell it to him
                    final int cost = GameEngine.getInstance().getConditioningCampCost();
                    // The cost read here is used for the money check and the messages, while the
                    // expense recorded after confirmation asks the engine for the cost again.
                    if (!GameEngine.getInstance().hasMoney(cost)) {
                        showMessage(String.format(getString(R.string.msg_no_money_send_to_conditional_camp), AppUtils.formatCurrency(cost)));
                        return;
                    }

                    // Otherwise, ask him to confirm its choice
                    showConfirmDialog(String.format(getString(R.string.msg_confirm_send_to_conditional_camp), AppUtils.formatCurrency(cost)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Get the team value before the changes
                                    final double preAverageHealth = LpmDatabase.getInstance().getTeamTpv(GameEngine.getInstance().myTeamIdText);

                                    // 1) Increase the stats of each player whose status is 0
                                    final GameEngine engine = GameEngine.getInstance();
                                    // The camp runs in a fixed order. The team value is read
                                    // before any change, the player stats are updated inside one
                                    // named transaction, the expense and the done flag are
                                    // recorded, and only then is the team value read again for the
                                    // comparison.
                                    final  int myTeamId = engine.myTeamId;
                                    // One buffer of eight stats is reused for every player;
                                    // readPlayerStats overwrites it from the current cursor row
                                    // before each boost.
                                    final int[] playerStats = new int[8];

                                    // The loop below is a do-while, so it reads the current row
                                    // before the first moveToNext; it relies on this cursor
                                    // already being positioned on a player.
                                    final Cursor players = LpmDatabase.getInstance().getActiveTeamPlayers(String.valueOf(myTeamId));
                                    final int myCountryId = LpmDatabase.getInstance().getTeamCountryId(myTeamId);

                                    // The begin and end calls share the name
                                    // "performTrainingConditioningCamp", and every stat update of
                                    // the loop sits between them.
                                    LpmDatabase.getInstance().beginNamedTransaction("performTrainingConditioningCamp");

                                    do {//players
                                        // Only players with status 0 train
                                        if (players.getInt(players.getColumnIndex("status")) != 0) {
                                            // In a do-while, continue jumps to the moveToNext
                                            // condition, so a skipped player still advances the
                                            // cursor.
                                            continue;
                                        }

                                        final int playerCountryId = players.getInt(players.getColumnIndex("ref_country_id"));
                                        final int teamPlayerId = players.getInt(players.getColumnIndex("_id"));
                                        LpmDatabase.readPlayerStats(players, playerStats);

                                        // Index 0 gets a boost from randomInt(3, 6) while indices
                                        // 1 to 7 each get randomInt(2, 4); e.g. a stat of 60 at
                                        // index 0 with a boost of 4 becomes 64 before adjustment.
                                        final int healthBoost = AppUtils.randomInt(3, 6);
                                        playerStats[0] += healthBoost;
                                        for (int i = 1; i < 8; i++) {
                                            playerStats[i] += AppUtils.randomInt(2, 4);
                                        }

                                        // The raised stats pass through adjustStats with a factor
                                        // computed from the team's country and the player's own
                                        // country, and the adjusted array is what gets stored.
                                        GameEngine.adjustStats(playerStats, engine.getCountryFactor(myCountryId, playerCountryId));

                                        // Update the player's stats in the database
                                        LpmDatabase.getInstance().updateTeamPlayerStats(teamPlayerId, playerStats);
                                    } while (players.moveToNext());

                                    players.close();
                                    LpmDatabase.getInstance().endNamedTransaction("performTrainingConditioningCamp");

                                    // 2) Put the conditional camp event in the list
                                    engine.addExpense(engine.getConditioningCampCost(), R.string.event_exp_conditioning_camp);

                                    // 3) Set that the player has performed the conditional camp
                                    engine.setConditioningCampDone(true);

                                    // 4) Get the percentage of the improvement and display a message
                                    final double postAverageHealth = LpmDatabase.getInstance().getTeamTpv(GameEngine.getInstance().myTeamIdText);
                                    // The improvement is relative to the value before the camp:
                                    // going from 50.0 to 52.0 gives (2.0 / 50.0) * 100 = 4.0
                                    // percent, which is formatted into the message.
                                    final double percentageImprovement = ((postAverageHealth - preAverageHealth) / preAverageHealth) * 100.0;

                                    final String msg = String.format(getString(R.string.msg_after_conditional_camp), AppUtils.formatDecimal(percentageImprovement));
                                    // The same text is shown to the user and then posted as a news
                                    // item, so both always carry the same percentage.
                                    showInfo(msg);

                                    // Also post a news about it
                                    NewsManager.getInstance().postMyPlayerRandomEvent(msg);
                                }
                            }, null);
                }
            });

            //Colors
            final int chartLabelColor = getResources().getColor(R.color.chart_label_color);

            // Money chart
            moneyChart = (LineChart) findViewById(R.id.id_chart_money);
            Assert.assertNotNull(moneyChart);

            // Only the left axis is drawn, with three labels and a range that need not start at
            // zero, so small changes in money stay visible. The single line needs no legend, and
            // taps do not highlight points.
            moneyChart.getAxisRight().setEnabled(false);
            moneyChart.setDescription("");
            moneyChart.setDrawGridBackground(false);
            moneyChart.fitScreen();
            moneyChart.setDrawMarkerViews(false);
            moneyChart.setNoDataText(getString(R.string.msg_no_data));
            moneyChart.setDoubleTapToZoomEnabled(true);
            moneyChart.setPinchZoom(true);
            moneyChart.setHighlightPerTapEnabled(false);
            moneyChart.getLegend().setEnabled(false);
            moneyChart.getXAxis().setTextColor(chartLabelColor);
            moneyChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            moneyChart.getAxisLeft().setTextColor(chartLabelColor);
            moneyChart.getAxisLeft().setLabelCount(3, false);
            moneyChart.getAxisLeft().setStartAtZero(false);

            // Transportation and hotel each get a spinner whose chosen infrastructure id is kept
            // under its own misc key.
            bindSpinner(
                    R.id.frag_transportation,
                    Infrastructure.InfrastructureCategories.Transportation,
                    "visitor_transportation_id");

            bindSpinner(
                    R.id.frag_hotel,
                    Infrastructure.InfrastructureCategories.Hotel,
                    "visitor_hotel_id");

            // Match on opponent's training facilities
            CheckBox chkOpponentsFacility = (CheckBox) findViewById(R.id.chk_training_on_opponents_field);
            Assert.assertNotNull(chkOpponentsFacility);
            // The label carries the cost, e.g. the localized text followed by the formatted amount
            // in parentheses.
            chkOpponentsFacility.setText(
                    String.format("%1$s (%2$s)",
                            appContext.getString(R.string.lbl_training_on_opponents_field),
                            AppUtils.formatCurrency(GameEngine.getInstance().getTrainingOnOpponentsFieldCost())));
            // The saved state is applied before the listener is attached, so setting it does not
            // write the same value back to the database.
            chkOpponentsFacility.setChecked(GameEngine.getInstance().isTrainingOnOpponentsField());
            chkOpponentsFacility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GameEngine engine = GameEngine.getInstance();
                    // The engine keeps the flag as an int, 1 when checked and 0 when not, and the
                    // same int is persisted under training_on_opponent_field so memory and
                    // database stay in step.
                    engine.trainingOnOpponentsField = isChecked ? 1 : 0;
                    LpmDatabase.getInstance().putMiscInt("training_on_opponent_field", engine.trainingOnOpponentsField);
                }
            });

            LeaguesInfoEntry leaguesInfoEntry = GameEngine.getInstance().getCurrentLeagueInfo();

            // Each seek bar's maximum is an optimal amount scaled by the money factor and
            // truncated by intValue; e.g. an optimal 1500 with a factor of 2 gives a maximum of
            // 3000.
            bindSeekBar(
                    R.id.frag_salary_head_hunter,
                    "salary_head_hunter",
                    leaguesInfoEntry.optimalSalaryHeadHunter.multiply(new BigDecimal(GameEngine.getMoneyFactor())).intValue());

            bindSeekBar(
                    R.id.frag_cost_young_talents,
                    "cost_young_talents",
                    leaguesInfoEntry.optimalCostYoungTalents.multiply(new BigDecimal(GameEngine.getMoneyFactor())).intValue());

            // Unlike the other five bars, the rumor hunter's optimal salary comes from the engine
            // rather than from the current league entry.
            bindSeekBar(
                    R.id.frag_salary_rumor_hunter,
                    "salary_rumor_hunter",
                    GameEngine.getInstance().getOptimalSalaryRumorHunter().multiply(new BigDecimal(GameEngine.getMoneyFactor())).intValue());

            bindSeekBar(
                    R.id.frag_salary_player,
                    "salary_player",
                    leaguesInfoEntry.optimalSalaryPlayer.multiply(new BigDecimal(GameEngine.getMoneyFactor())).intValue());

            bindSeekBar(
                    R.id.frag_bonus_draw,
                    "bonus_draw",
                    leaguesInfoEntry.optimalBonusDraw.multiply(new BigDecimal(GameEngine.getMoneyFactor())).intValue());

            bindSeekBar(
                    R.id.frag_bonus_win,
                    "bonus_win",
                    leaguesInfoEntry.optimalBonusWin.multiply(new BigDecimal(GameEngine.getMoneyFactor())).intValue());

            // Querying and building the chart data happen in doInBackground; only onPostExecute
            // touches moneyChart, since views may only be changed on the UI thread.
            new AsyncTask<Void, Void, LineData>() {

                @Override
                protected LineData doInBackground(Void... params) {
                    int[] moneyValues = null;
                    LpmDatabase ldb = LpmDatabase.getInstance();
                    // The inner query takes the 30 rows with the highest _id, and the outer ORDER
                    // BY puts them back in ascending order. The chart therefore runs from the
                    // oldest to the newest of the most recent values; with ids 1 to 45 stored, ids
                    // 16 to 45 are shown.
                    String query = String.format(
                            "SELECT * FROM (SELECT %1$s, %2$s FROM %3$s ORDER BY %1$s DESC LIMIT ?) ORDER BY %1$s",
                            "_id",
                            "value",
                            "money_hstory");
                    // The limit is a bound parameter, while the column and table names are
                    // formatted into the text because SQLite cannot bind identifiers.
                    String[] queryParams = new String[] {"30"};
                    Cursor cursor = ldb.db.rawQuery(query, queryParams);
                    // With no rows, moneyValues stays null and the task returns null, which makes
                    // onPostExecute clear the chart so its no-data text appears.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        moneyValues = null;
                    } else {
                        moneyValues = new int[cursor.getCount()];
                        int mIndex = 0;
                        do {
                            // Each stored value is divided by 100 with long integer division
                            // before the cast, so 123456 becomes 1234 and any remainder is
                            // dropped.
                            moneyValues[mIndex++] = (int)(cursor.getLong(cursor.getColumnIndex("value")) / 100L);
                        } while (cursor.moveToNext());
                        cursor.close();
                    }

                    if (moneyValues != null) {
                        //Points
                        ArrayList<String> xVals = new ArrayList<>();
                        ArrayList<Entry> yVals = new ArrayList<>();

                        for (int i = 0; i < moneyValues.length; i++) {
                            // The x index is the position in the array and the label is that
                            // position plus one, so the oldest shown value is labelled 1 and the
                            // newest 30 when the table is full.
                            yVals.add(new Entry(moneyValues[i], i));
                            xVals.add("" + (i+1));
                        }

                        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();

                        final int pointsColor = getResources().getColor(R.color.chart_a_color);
                        final LineDataSet pointsSet = new LineDataSet(yVals, "");
                        pointsSet.setColor(pointsColor);
                        pointsSet.setDrawValues(false);
                        pointsSet.setDrawCircles(false);
                        pointsSet.setDrawCubic(true);
                        pointsSet.setHighlightEnabled(false);
                        sets.add(pointsSet);

                        return new LineData(xVals, sets);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(LineData lineData) {
                    if (lineData != null) {
                        // fitScreen drops any zoom left over from earlier data before the new data
                        // is set and the chart redrawn.
                        moneyChart.fitScreen();
                        moneyChart.setData(lineData);
                        moneyChart.invalidate();
                    } else {
                        moneyChart.clear();
                    }
                }
            }.execute();
        } catch (Exception e) {
            // Reached by any setup failure, including indexOfId throwing for a saved
            // infrastructure id that is no longer listed; the screen is logged under "Expenses"
            // and closed instead of being shown half built.
            logException(e, "Expenses");
            finish();
        }
    }

    /**
     * Helper method to bind a seek bar control
     * @param fragmentResId the seek bar fragment resource id
     * @param key the configuration key to be saved
     * @param maximum the maximum value of the seek bar
     */
    private void bindSeekBar(int fragmentResId, final String key, int maximum) {
        // The fragment is found by its layout id and set up in a fixed order: maximum first, then
        // the saved value, then the listener that persists later moves.
        final SeekBarLabelFragment fragmentHeadHunter =
                (SeekBarLabelFragment) getFragmentManager().findFragmentById(fragmentResId);
        Assert.assertNotNull(fragmentHeadHunter);
        fragmentHeadHunter.setMax(maximum);
        // The saved value is read as a double and truncated to int; a key that was never saved
        // starts the bar at zero.
        fragmentHeadHunter.setValue((int) LpmDatabase.getInstance().getMiscDoubleOrZero(key));
        fragmentHeadHunter.valueListener = new SeekBarLabelFragment.ValueListener() {
            @Override
            public void onValueSelected(int newValue, int realValue) {
                // newValue is stored and realValue is ignored, under the same key that was read
                // when the bar was bound.
                LpmDatabase.getInstance().putMiscInt(key, newValue);
            }
        };
    }

    /**
     * Helper method to bind a spinner control
     * @param fragmentResId the resource id of the spinner fragment
     * @param category the category of the infrastructure
     * @param configKey the configuration key to be saved
     */
    private void bindSpinner(int fragmentResId, final Infrastructure.InfrastructureCategories category, final String configKey) {
        // The spinner lists every infrastructure of the category in the order the database returns
        // them. The same list later maps a selected position back to its infrastructure id, so
        // list order and spinner order must match.
        final SpinnerLabelFragment fragmentSpinnerTransportation =
                (SpinnerLabelFragment) getFragmentManager().findFragmentById(fragmentResId);

        final Spinner spinnerTransportation = fragmentSpinnerTransportation.spinner;
        Assert.assertNotNull(spinnerTransportation);
        // the chosen item with its price gets the whole width, under the label
        fragmentSpinnerTransportation.mainLayout.setOrientation(LinearLayout.VERTICAL);

        final List<Infrastructure> infrastructuresList =
                LpmDatabase.getInstance().getInfrastructuresByCategory(category);

        // Each entry shows the name and the visitor cost per match, e.g. a name followed by the
        // formatted cost in parentheses.
        final String[] transportationsArray = new String[infrastructuresList.size()];
        for (int i = 0; i < transportationsArray.length; i++) {
            transportationsArray[i] = String.format("%1$s (%2$s)",
                    infrastructuresList.get(i).getName(),
                    AppUtils.formatCurrency(infrastructuresList.get(i).getCostPerMatchWhenVisitor()));
        }

        final ArrayAdapter<String> transportationsAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                transportationsArray);
        transportationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTransportation.setAdapter(transportationsAdapter);

        //Load the last selected item
        final int savedId = LpmDatabase.getInstance().getMiscIntOrDefault(configKey, -1);
        // -1 means nothing was saved, and the spinner stays on its first item. A saved id missing
        // from the list makes indexOfId throw, which ends onCreate in its catch block.
        if (savedId != -1) {
            final int index = indexOfId(savedId, infrastructuresList);
            spinnerTransportation.setSelection(index);
        }

        spinnerTransportation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Get the selected item id
                final long infrastructureId = infrastructuresList.get(position).getId();
                // Storing the id rather than the position lets a later bindSpinner find the same
                // item even if the list order changes.
                LpmDatabase.getInstance().putMiscDouble(configKey, infrastructureId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Helper method that finds the index of the specified infrastructure id
     * @param id the id
     * @param infrastructureList the list
     * @return the index of item
     */
    private static int indexOfId(long id, List<Infrastructure> infrastructureList) {
        // Linear search that returns the position of the first infrastructure with a matching id.
        for (int i = 0; i < infrastructureList.size(); i++) {
            final Infrastructure item = infrastructureList.get(i);
            if (item.getId() == id) {
                return i;
            }
        }

        // It throws instead of returning -1, so a caller never receives a position that does not
        // exist in the spinner.
        throw new IllegalArgumentException("Unable to find the index for the id: " + id);
    }
}
