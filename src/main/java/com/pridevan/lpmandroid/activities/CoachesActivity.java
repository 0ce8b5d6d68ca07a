/*
 * Shows a sortable, filterable table of coaches and a line chart of one coach's result-factor
 * history. The spinner, the checkbox and header taps update filterIndex, noContractOnly,
 * sortColumn and sortDescending, then ask the table fragment to reload. The fragment's loader
 * factory reads those fields each time it builds a CoachesCursorLoader, so every reload queries
 * with the current state. A row's chart button draws that coach's history through loadChart, which
 * keeps built chart data per coach id; any other row tap opens contract negotiation, and a result
 * with request code 9 reloads the table.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.MatchInfoViewBinder;
import com.pridevan.lpmandroid.loaders.CoachesCursorLoader;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;

import java.util.ArrayList;

import junit.framework.Assert;

public class CoachesActivity extends BaseActivity {

    /**
     * Parallel arrays: entry i of columnNames is the cursor column shown in view columnIds[i], and
     * the header column index from onColumnTouched indexes columnNames, so both must keep the same
     * length and order.
     */
    private static final String[] columnNames = {"name", "count_wins",
            "count_losts", "count_draws", "result_factor", "contract_remaining",
            "team_name", "league", "prev_teams_count"};
    private static final int[] columnIds = {R.id.id_txt_coach_name,
            R.id.id_txt_count_wins, R.id.id_txt_count_losts,
            R.id.id_txt_count_draws, R.id.id_txt_result_factor,
            R.id.id_txt_contract_expiration, R.id.id_txt_team_name,
            R.id.id_txt_league, R.id.id_txt_prev_teams_count};
    private boolean noContractOnly;
    private int filterIndex;
    /**
     * -1 means no column has been chosen yet, so the first tap on any column never flips direction
     * and sorts with sortDescending still false.
     */
    private int sortIndex = -1;
    TableWithHeaderFragment table;
    private String sortColumn;
    private boolean sortDescending;
    private LineChart chart;

    /**
     * Keyed by coach id cast to int. A coach with no history is stored as null, which get treats
     * as a miss, so its query runs again on the next tap.
     */
    private SparseArray<LineData> chartCache = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coaches);
        initViews();

        Spinner spinner;
        spinner = (Spinner) findViewById(R.id.id_spn_coach_filter);
        Assert.assertNotNull(spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.coaches_filter_array, R.layout.simple_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The table field is only assigned later in onCreate, so the null guard covers a
                // selection callback arriving before that.
                filterIndex = i;
                if (table != null) {
                    table.reloadData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Index 0 matches filterIndex's default, so the first load and the spinner agree.
        spinner.setSelection(0);

        final CheckBox checkBox = (CheckBox) findViewById(R.id.id_chk_no_contract);
        Assert.assertNotNull(checkBox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already toggled the box, so isChecked gives the new state.
                noContractOnly = checkBox.isChecked();
                if (table != null) {
                    table.reloadData();
                }
            }
        });

        table = (TableWithHeaderFragment) getFragmentManager().findFragmentById(
                R.id.id_frag_coaches);
        Assert.assertNotNull(table);
        table.setHeaderLayout(R.layout.row_coaches_info);
        table.setEmptyMessage(getString(R.string.msg_no_data));
        table.tableListener = new TableWithHeaderFragment.TableRowListener() {
            @Override
            public void onRowClicked(int position,
                                   final long id,
                                   int datarowIndex,
                                   boolean isChartButton) {
                // The fragment reports whether the tap hit the row's chart button; the same row id
                // selects either the chart or the negotiation screen.
                if (isChartButton) {
                    loadChart(CoachesActivity.this, chart, chartCache, id);
                } else {
                    CoachContractNegotiationActivity.start(
                            CoachContractNegotiationActivity.NegotiationKind.BuyCoach,
                            CoachesActivity.this, id);
                }
            }

            @Override
            public void onRowLongClicked(View view,
                                    long id) {
            }

            @Override
            public void onColumnTouched(int colIndex) {
                // Example: tapping column 2 first sorts count_losts ascending, since sortIndex was
                // -1; tapping 2 again flips to descending; tapping column 4 next keeps descending,
                // because the direction only flips on a repeat tap.
                sortColumn = columnNames[colIndex];
                if (sortIndex == colIndex) {
                    // If you click the same column again, reverse the order.
                    sortDescending = !sortDescending;
                }
                sortIndex = colIndex;
                table.reloadData();
            }
        };

        TableWithHeaderFragment.HighlightingCursorAdapter cursorAdapter = new TableWithHeaderFragment.HighlightingCursorAdapter(
                this,
                R.layout.row_coaches_info,
                columnNames,
                columnIds);
        cursorAdapter.setViewBinder(new MatchInfoViewBinder());
        table.setTableAdapter(cursorAdapter);
        // The factory reads the four filter and sort fields when the fragment asks for a loader,
        // not when it is created here, so later changes reach each reload.
        table.loaderFactory = new CursorLoaderFactory() {
            @Override
            public Loader<Cursor> createLoader() {
                return new CoachesCursorLoader(getAppContext(),
                        sortColumn,
                        sortDescending,
                        filterIndex,
                        noContractOnly);
            }
        };

        chart = (LineChart) findViewById(R.id.id_chart_coach);
        Assert.assertNotNull(chart);
        styleChart(this, chart);

        // Runs last because the adapter, listener and loader factory must all be set before the
        // first query.
        table.reloadData();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 9 refresh the table; other codes leave it as is.
        if (requestCode == 9) {
            if (table != null) {
                table.reloadData();
            }
        }
    }

    /**
     * Static and given the activity explicitly, so other screens holding a LineChart can apply the
     * same look.
     */
    public static void styleChart(BaseActivity context, final LineChart chart) {
        int textColor = context.getResources().getColor(R.color.chart_label_color);
        chart.setDescription(context.getString(R.string.lbl_coach_result_factor));
        // Slot 11's paint is recoloured only when the chart returns one, and is written back
        // either way.
        Paint paint = chart.getPaint(11);
        if (paint != null) {
            paint.setColor(textColor);
        }
        chart.setPaint(paint, 11);
        chart.setDrawGridBackground(false);
        chart.fitScreen();
        chart.setDrawMarkerViews(false);
        chart.setNoDataText(context.getString(R.string.msg_no_coach_selected));
        chart.setDoubleTapToZoomEnabled(false);
        chart.getXAxis().setTextColor(textColor);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisLeft().setTextColor(textColor);
        chart.getAxisLeft().setStartAtZero(false);
        chart.getLegend().setEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        // Each click on the chart toggles whether the left axis starts at zero;
        // notifyDataSetChanged recomputes axis ranges and invalidate redraws.
        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chart.getAxisLeft().setStartAtZero(!chart.getAxisLeft().isStartAtZeroEnabled());
                chart.notifyDataSetChanged();
                chart.invalidate();
            }
        });

        chart.getAxisRight().setEnabled(false);
    }

    /**
     * The cache may be null, in which case every call queries the database and nothing is stored.
     */
    public static void loadChart(final BaseActivity context,
                                 final LineChart chart,
                                 final SparseArray<LineData> cache,
                                 final long coachId) {
        // Try in-memory cache first to avoid hitting the database needlessly.
        LineData cached = cache != null ? cache.get((int) coachId) : null;
        if (cached != null) {
            // Resetting zoom first keeps a view zoomed on the previous coach from carrying over to
            // the new data.
            chart.fitScreen();
            chart.setData(cached);
            chart.invalidate();
            return;
        }

        // doInBackground runs off the main thread while onPostExecute runs on it, so the cache and
        // the chart are only touched on the main thread.
        AsyncTask<String, String, LineData> task = new AsyncTask<String, String, LineData>() {

            @Override
            protected LineData doInBackground(String[] objects) {
                LineData data = null;
                // Reads the coach's history_result_factor field from the coaches table with ';' as
                // separator; a null result leaves data null and the chart is cleared.
                int[] history = LpmDatabase.getInstance().getFieldIntArray(
                        coachId, "coaches", "history_result_factor", ";");
                if (history != null) {
                    ArrayList<String> xValsDataSet0 = new ArrayList<>();
                    ArrayList<Entry> yValsDataSet0 = new ArrayList<>();

                    // Example: history {3, 5, 4} gives entries with value 3 at x 0, 5 at x 1 and 4
                    // at x 2, labelled "1", "2", "3", so labels are 1-based while x indexes are
                    // 0-based.
                    for (int i = 0; i < history.length; ++i) {
                        yValsDataSet0.add(new Entry(history[i], i));
                        xValsDataSet0.add("" + (i + 1));
                    }

                    ArrayList<LineDataSet> dataSets = new ArrayList<>();
                    int highLightGreen = context.getResources().getColor(R.color.chart_a_color);
                    int highLightRed = context.getResources().getColor(R.color.chart_b_color);

                    // One data set on the left axis with a blank label, since styleChart turns the
                    // legend off; values, circles and highlighting are hidden so only the smoothed
                    // line shows.
                    LineDataSet set1 = new LineDataSet(yValsDataSet0, "");
                    set1.setColor(highLightGreen);
                    set1.setDrawValues(false);
                    set1.setDrawCircles(false);
                    set1.setHighlightEnabled(false);
                    set1.setDrawCubic(true);
                    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                    dataSets.add(set1);
                    data = new LineData(xValsDataSet0, dataSets);
                }
                return data;
            }

            @Override
            protected void onPostExecute(LineData data) {
                // The result is stored even when null, so later lookups see a miss and query
                // again.
                if (cache != null) {
                    cache.append((int) coachId, data);
                }

                if (data != null) {
                    chart.fitScreen();
                    chart.setData(data);
                    chart.invalidate();
                } else {
                    // Clearing makes the chart show its no-data text instead of the previous
                    // coach's line.
                    chart.clear();
                }
            }
        };
        task.execute(String.valueOf((int) coachId));
    }
}
