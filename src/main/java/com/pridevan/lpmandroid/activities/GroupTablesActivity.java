/*
 * Shows the standings table for one group of one competition stage, plus a line chart of the
 * values getStandingsForGroup returns for a clicked row. The stage and group spinners set stageId
 * and groupIndex and then reload the table. The table's loader factory builds a StandingsLoader
 * from those two fields at the moment it is called. A row click loads chart data in an AsyncTask
 * and keeps it in chartCache keyed by the row id, so a later click on the same row reuses it.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.SpinnerLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.loaders.StandingsLoader;
import com.pridevan.lpmandroid.models.stage.GroupStage;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * Activity for the Group Tables section of the game
 */
public class GroupTablesActivity extends BaseActivity {

    /**
     * The stage number of the selected GroupStage; together with groupIndex it decides which
     * standings the loader reads.
     */
    private int stageId;
    private int groupIndex = 1; //Index of the group (started from 1)

    LineChart standingsChart;
    /**
     * Chart data keyed by the clicked row's id cast to int; entries are kept for the life of the
     * activity.
     */
    SparseArray<LineData> chartCache = new SparseArray<>();

    private TableWithHeaderFragment standingsTable;
    private Spinner groupSpinner;
    private Spinner stageSpinner;

    /**
     * columnNames and columnIds are parallel arrays: the cursor column at position i fills the
     * view with columnIds[i], so both must keep the same order and the same length, nine each.
     */
    private String[] columnNames = new String[] {
            "current_standing",
            "name",
            "games_count",
            "points_count",
            "wins_count",
            "failures_count",
            "shutouts_count",
            "goals_scored",
            "goals_lost"
    };

    private int[] columnIds = new int[] {
            R.id.id_standing,
            R.id.id_team_name,
            R.id.id_games_count,
            R.id.id_points_count,
            R.id.id_wins_count,
            R.id.id_failures_count,
            R.id.id_shutouts_count,
            R.id.id_goals_scored,
            R.id.id_goals_lost
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_tables);
        initViews();

        final int chartLabelColor = getResources().getColor(R.color.chart_label_color);

        // Standings chart
        standingsChart = (LineChart) findViewById(R.id.id_chart_standings);
        Assert.assertNotNull(standingsChart);
        // Double-tap zoom and tap highlighting are off, and the left axis min and max are reset so
        // the range follows each data set.
        standingsChart.setDescription("");
        standingsChart.setDrawGridBackground(false);
        standingsChart.fitScreen();
        standingsChart.setDrawMarkerViews(false);
        standingsChart.setNoDataText(getString(R.string.msg_no_data));
        standingsChart.setDoubleTapToZoomEnabled(false);
        standingsChart.getXAxis().setTextColor(chartLabelColor);
        standingsChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        standingsChart.getAxisLeft().setTextColor(chartLabelColor);
        standingsChart.getAxisLeft().resetAxisMinValue();
        standingsChart.getAxisLeft().resetAxisMaxValue();
        standingsChart.getLegend().setEnabled(false);
        standingsChart.getAxisRight().setEnabled(false);
        standingsChart.setHighlightPerTapEnabled(false);

        //Reference to the standings table
        standingsTable = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.tbl_points);
        Assert.assertNotNull(standingsTable);
        standingsTable.setHeaderLayout(R.layout.row_group_table);
        standingsTable.setEmptyMessage(getString(R.string.msg_no_data));

        standingsTable.tableListener = new TableWithHeaderFragment.TableRowListener() {
            @Override
            public void onRowClicked(int position, long id, int realPos, boolean isHeader) {
                // A cache hit redraws at once without touching the database; otherwise the same
                // int id is passed as a string to the background query.
                LineData chartData = chartCache.get((int)id);
                if (chartData != null) {
                    standingsChart.fitScreen();
                    standingsChart.setData(chartData);
                    standingsChart.invalidate();
                } else {
                    new AsyncTask<String, Void, LineData>() {

                        @Override
                        protected LineData doInBackground(String... params) {
                            // A null array means there is no data for this row; the task returns
                            // null and onPostExecute clears the chart.
                            final int[] points = LpmDatabase.getInstance().getStandingsForGroup(params[0]);

                            if (points == null) {
                                return null;
                            }

                            //Points
                            final ArrayList<String> xVals = new ArrayList<>();
                            final ArrayList<Entry> yVals = new ArrayList<>();

                            for (int i = 0; i < points.length; i++) {
                                // Each value's x index is its position, and its label is that
                                // position plus one, so the first point is labelled 1.
                                yVals.add(new Entry(
                                        points[i], // value
                                        i)); // xIndex

                                xVals.add("" + (i+1));
                            }

                            final ArrayList<LineDataSet> sets = new ArrayList<>();

                            final int pointsColor = getResources().getColor(R.color.chart_a_color);
                            final LineDataSet pointsSet = new LineDataSet(yVals, "");
                            pointsSet.setColor(pointsColor);
                            pointsSet.setDrawValues(false);
                            pointsSet.setDrawCircles(false);
                            pointsSet.setHighlightEnabled(false);
                            pointsSet.setDrawCubic(false);
                            pointsSet.setDrawValues(false);
                            pointsSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                            sets.add(pointsSet);

                            return new LineData(xVals, sets);
                        }

                        @Override
                        protected void onPostExecute(LineData lineData) {
                            // The result is stored even when it is null, but SparseArray.get
                            // returns null for that entry too, so a row without data is queried
                            // again on its next click.
                            chartCache.append((int)id, lineData);

                            if (lineData != null) {
                                standingsChart.fitScreen();
                                standingsChart.setData(lineData);
                                standingsChart.invalidate();
                            } else {
                                standingsChart.clear();
                            }
                        }
                    }.execute(String.valueOf((int)id));
                }
            }

            @Override
            public void onRowLongClicked(View view, long id) {

            }

            @Override
            public void onColumnTouched(int columnIndex) {

            }
        };

        // getView recolours each row after the base adapter has bound it. The row whose
        // ref_team_id equals myTeamId gets the highlight colour and every other row the main text
        // colour. Both branches are needed because a recycled row may still carry the highlight
        // from another position, and the cast requires the row layout's root to be a LinearLayout.
        final TableWithHeaderFragment.HighlightingCursorAdapter tableAdapter =
                new TableWithHeaderFragment.HighlightingCursorAdapter(
                this,
                R.layout.row_group_table,
                columnNames,
                columnIds) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get item view
                final View row = super.getView(position, convertView, parent);
                final Cursor playerRow = (Cursor) getItem(position);
                final int playerTeamId = playerRow.getInt(playerRow.getColumnIndex("ref_team_id"));

                if (playerTeamId == GameEngine.getInstance().myTeamId) {
                    ViewUtils.setChildrenTextColor(
                            (LinearLayout) row,
                            row.getResources().getColor(R.color.my_team_or_player));
                } else {
                    ViewUtils.setChildrenTextColor(
                            (LinearLayout) row,
                            row.getResources().getColor(R.color.my_text_main_color));
                }

                return row;
            }
        };
        standingsTable.setTableAdapter(tableAdapter);

        //Set the loader
        standingsTable.loaderFactory = new CursorLoaderFactory() {
            @Override
            public Loader<Cursor> createLoader() {
                return new StandingsLoader(getAppContext(), stageId, groupIndex);
            }
        };

        // Get the reference to the fragment that stores the group selection
        final SpinnerLabelFragment groupSpinnerFragment =
                (SpinnerLabelFragment) getFragmentManager().findFragmentById(R.id.frag_group);
        Assert.assertNotNull(groupSpinnerFragment);

        groupSpinner = groupSpinnerFragment.spinner;
        Assert.assertNotNull(groupSpinnerFragment);

        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions count from 0 and groups from 1, so position 2 selects group 3.
                // The chart is cleared because it still showed a row of the previous group.
                groupIndex = position + 1; //Group index starts from 1
                standingsTable.reloadData();
                standingsChart.clear();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Get the reference of the stage selection
        final SpinnerLabelFragment stageSpinnerFragment =
                (SpinnerLabelFragment) getFragmentManager().findFragmentById(R.id.frag_selected_comp_stage);
        Assert.assertNotNull(stageSpinnerFragment);

        ((LinearLayout.LayoutParams) stageSpinnerFragment.labelView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        stageSpinnerFragment.mainLayout.setOrientation(LinearLayout.VERTICAL);

        stageSpinner = stageSpinnerFragment.spinner;
        Assert.assertNotNull(stageSpinner);

        // When the calendar has no group stages, the stage spinner gets no adapter and is
        // disabled, so no stage can be chosen from it.
        final GroupStage[] groupStages = GameEngine.getInstance().getCalendar().getGroupCompetitionStages();
        if (groupStages != null) {
            final SpinnerAdapter adapter = new ArrayAdapter<GroupStage>(
                    this,
                    R.layout.simple_item,
                    groupStages);
            stageSpinner.setAdapter(adapter);
        }

        stageSpinner.setEnabled(groupStages != null);

        stageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final GroupStage selectedStage = (GroupStage) parent.getItemAtPosition(position);

                // stageNumber, not the spinner position, identifies the stage to the loader.
                stageId = selectedStage.stageNumber;

                // If the stages has more than 1 group, then populate the spinner with group values
                final int numberOfGroupsForStage = selectedStage.groupCount;
                // For example, a groupCount of 4 fills the group spinner with 1, 2, 3 and 4. A
                // single-group stage leaves the group spinner's previous adapter in place, but the
                // label and the spinner are both dimmed.
                if (numberOfGroupsForStage > 1) {
                    Integer[] groupIndices = new Integer[numberOfGroupsForStage];
                    for (int i = 0; i < groupIndices.length; i++) {
                        groupIndices[i] = (i+1);
                    }

                    final ArrayAdapter<Integer> groupsAdapter = new ArrayAdapter<>(
                            GroupTablesActivity.this,
                            R.layout.simple_item,
                            groupIndices);
                    groupSpinner.setAdapter(groupsAdapter);
                }

                //Enable or disable the groups list group
                ViewUtils.setEnabledAlpha(groupSpinnerFragment.labelView, numberOfGroupsForStage > 1);
                ViewUtils.setEnabledAlpha(groupSpinnerFragment.spinner, numberOfGroupsForStage > 1);

                // Update the table for the new stage
                groupIndex = 1;
                // groupIndex is reset to 1 before the reload, so a group chosen in a previous
                // stage, such as group 3, is not requested from a stage that may have fewer
                // groups.
                standingsTable.reloadData();
                standingsChart.clear();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
