/*
 * Draws four line charts, each comparing two player attributes across that player's games, and
 * lets a tap enlarge one chart within the grid. loadData shows cached data for an id at once;
 * otherwise it starts one AsyncTask. The task reads player_stats rows for the id in game order, or
 * the team_players row when there are none, and turns each row into one x point on every chart.
 * Finished results are stored in dataCache by id and drawn with legend and axis styling in
 * onPostExecute. Only one task runs at a time, tracked in loadTask, and detach cancels it.
 */
package com.pridevan.lpmandroid.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import java.util.ArrayList;
import java.util.Hashtable;

public class PlayerChartsFragment extends SuperFragment {

    /**
     * Positions 0 to 3 are top-left, top-right, bottom-left and bottom-right; the array is set to
     * null in onDetach.
     */
    LineChart[] charts = new LineChart[4];
    private boolean singleChartShown = false;
    /**
     * Written from the background thread and read on the UI thread; nothing here removes entries,
     * so a cached id never reloads.
     */
    public Hashtable<Long, LineData[]> dataCache = new Hashtable<Long, LineData[]>();
    /**
     * Non-null while a load is running; loadData starts a new task only when this is null.
     */
    AsyncTask<Long, Void, LineData[]> loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        BaseActivity.onFragmentCreated();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (loadTask != null) {
            // cancel(false) does not interrupt the thread; doInBackground checks isCancelled and
            // stops between rows.
            loadTask.cancel(false);
            loadTask = null;
        }
        charts = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_charts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        charts[0] = (LineChart) getView().findViewById(R.id.id_chart_top_left);
        charts[1] = (LineChart) getView().findViewById(R.id.id_chart_top_right);
        charts[2] = (LineChart) getView().findViewById(R.id.id_chart_bottom_left);
        charts[3] = (LineChart) getView().findViewById(R.id.id_chart_bottom_right);

        View.OnClickListener toggleChartSize = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) {
                    return;
                }
                // A second tap anywhere on the charts restores all four charts and both row
                // layouts.
                if (singleChartShown) {
                    //reset
                    for (int i = 0; i < 4; i++) {
                        charts[i].setVisibility(View.VISIBLE);
                    }
                    singleChartShown = false;
                    ((LinearLayout) charts[0].getParent()).setVisibility(View.VISIBLE);
                    ((LinearLayout) charts[2].getParent()).setVisibility(View.VISIBLE);
                } else {//Show only the clicked chart
                    int pos = -1;
                    for (int i = 0; i < 4; i++) {
                        if (charts[i] != v) {
                            charts[i].setVisibility(View.GONE);
                        } else {
                            pos = i;
                        }
                    }
                    // Positions 0 and 1 are the top row, so the bottom row's parent layout is
                    // hidden; this relies on charts 0 and 1 sharing one parent and 2 and 3
                    // another.
                    if (pos < 2) {
                        ((LinearLayout) charts[2].getParent()).setVisibility(View.GONE);
                    } else {
                        ((LinearLayout) charts[0].getParent()).setVisibility(View.GONE);
                    }
                    singleChartShown = true;
                }
            }
        };

        for (int i = 0; i < 4; i++) {
            charts[i].setDescription("");
            charts[i].setDrawGridBackground(false);
            // Resets any zoom or pan before data is set.
            charts[i].fitScreen();
            charts[i].setDrawMarkerViews(false);

            charts[i].setNoDataText("Brak danych");

            charts[i].setDoubleTapToZoomEnabled(false);

            charts[i].setOnClickListener(toggleChartSize);

            YAxis leftAxis = charts[i].getAxisLeft();
            // The left axis range follows the data instead of being pinned to zero.
            leftAxis.setStartAtZero(false);

            charts[i].setHighlightPerTapEnabled(false);
        }
    }

    public final void loadData(long matchId) {
        // Read on the UI thread here and captured by onPostExecute for the legend and axis
        // styling.
        int xAxisValueCounterColor =
                getResources().getColor(R.color.chart_label_color);
        float xAxisValueCounterSize =
                getResources().getInteger(R.integer.chart_legend_font_size);

        // A cache hit cancels any running load so its result cannot replace this data later.
        if (dataCache.containsKey(matchId)) {
            if (loadTask != null) {
                loadTask.cancel(false);
                loadTask = null;
            }
            LineData[] matchData = dataCache.get(matchId);
            for (int i = 0; i < 4; i++) {
                charts[i].fitScreen();
                charts[i].setData(matchData[i]);
                charts[i].invalidate();
            }
        } else {
            // While one load runs, calls for other uncached ids start nothing and are not queued.
            if (loadTask == null && isAdded()) {
                loadTask = new AsyncTask<Long, Void, LineData[]>() {
                    @Override
                    protected LineData[] doInBackground(Long... matchId) {
                        long mId = matchId[0];
                        // Checked again on the worker thread because the fragment may detach
                        // before the task starts.
                        if (!isAdded()) {
                            return null;
                        }
                        String[] paramNames = getResources().getStringArray(R.array.player_chart_param_names);

                        final int aColor = getResources().getColor(R.color.chart_a_color);
                        final int bColor = getResources().getColor(R.color.chart_b_color);

                        if (isCancelled()) {
                            return null;
                        }
                        LpmDatabase db = LpmDatabase.getInstance();

                        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                        String[] selectionArgs = new String[]{String.valueOf(mId)};
                        builder.setTables("player_stats");
                        // The id passed to loadData is matched against ref_player_id, and game_no
                        // ordering makes the x index follow the game order.
                        Cursor cursor = builder.query(db.db,
                                null,
                                "ref_player_id = ?",
                                selectionArgs,
                                null,
                                null,
                                "game_no ASC");
                        // The loop below reads the same column names from whichever cursor is
                        // used, so the fallback row gives one point per chart.
                        if (cursor.getCount() == 0) {
                            cursor.close();
                            //no per-game stats: fall back to the player's own row
                            cursor = db.db.query("team_players",
                                    null,
                                    "_id = ?",
                                    selectionArgs,
                                    null,
                                    null,
                                    null);
                        }
                        final int ROWS = 4;
                        // Chart i plots aEntries[i] against bEntries[i]: 0 is dribble and pass, 1
                        // is tackling and speed, 2 is fair_play and shot, 3 is resistance and
                        // form.
                        ArrayList<Entry>[] aEntries = new ArrayList[ROWS];
                        ArrayList<Entry>[] bEntries = new ArrayList[ROWS];
                        ArrayList<String> xVals = new ArrayList<String>();
                        // Chart i uses sets 2i and 2i+1.
                        LineDataSet[] sets = new LineDataSet[8];
                        ArrayList<LineDataSet>[] setLists = new ArrayList[ROWS];

                        LineData[] result = new LineData[ROWS];
                        int matchNo = 0;
                        for (int i = 0; i < ROWS; i++) {
                            aEntries[i] = new ArrayList<Entry>();
                            bEntries[i] = new ArrayList<Entry>();
                            setLists[i] = new ArrayList<LineDataSet>();
                        }
                        while (cursor.moveToNext()) {
                            int dribble = cursor.getInt(cursor.getColumnIndex("dribble"));
                            int pass = cursor.getInt(cursor.getColumnIndex("pass"));
                            // matchNo is the x index, so the first row is at x 0, the next at x 1,
                            // and so on.
                            aEntries[0].add(new Entry(dribble, matchNo));
                            bEntries[0].add(new Entry(pass, matchNo));

                            int tackling = cursor.getInt(cursor.getColumnIndex("tackling"));
                            int speed = cursor.getInt(cursor.getColumnIndex("speed"));
                            aEntries[1].add(new Entry(tackling, matchNo));
                            bEntries[1].add(new Entry(speed, matchNo));

                            int fairPlay = cursor.getInt(cursor.getColumnIndex("fair_play"));
                            int shot = cursor.getInt(cursor.getColumnIndex("shot"));
                            aEntries[2].add(new Entry(fairPlay, matchNo));
                            bEntries[2].add(new Entry(shot, matchNo));

                            int resistance = cursor.getInt(cursor.getColumnIndex("resistance"));
                            int form = cursor.getInt(cursor.getColumnIndex("form"));
                            aEntries[3].add(new Entry(resistance, matchNo));
                            bEntries[3].add(new Entry(form, matchNo));

                            xVals.add(String.valueOf(matchNo));
                            matchNo++;
                            //Stop immediately
                            if (isCancelled()) {
                                cursor.close();
                                return null;
                            }
                        }
                        cursor.close();
                        // No rows means null, which makes onPostExecute clear the charts.
                        if (matchNo > 0) {
                            for (int i = 0; i < ROWS; i++) {
                                // Each label is the attribute name plus its latest value cut to an
                                // int, so a last dribble of 57 gives "name (57)". The a series
                                // uses names 0 to 3 and the b series names 4 to 7, so the string
                                // array needs at least 8 entries.
                                sets[i * 2] =
                                        new LineDataSet(aEntries[i], paramNames[i] + " (" + (int) aEntries[i].get(aEntries[i].size() - 1).getVal() + ")");
                                sets[i * 2 + 1] = new LineDataSet(bEntries[i], paramNames[i + 4] + " (" + (int) bEntries[i].get(bEntries[i].size() - 1).getVal() + ")");

                                sets[i * 2].setDrawCircles(false);
                                sets[i * 2].setHighlightEnabled(false);
                                sets[i * 2].setAxisDependency(YAxis.AxisDependency.LEFT);
                                sets[i * 2].setDrawCubic(true);
                                sets[i * 2 + 1].setDrawCircles(false);
                                sets[i * 2 + 1].setHighlightEnabled(false);
                                sets[i * 2 + 1].setAxisDependency(YAxis.AxisDependency.LEFT);
                                sets[i * 2 + 1].setDrawCubic(true);

                                sets[i * 2].setColor(aColor);
                                sets[i * 2 + 1].setColor(bColor);
                                sets[i * 2].setDrawValues(false);
                                sets[i * 2 + 1].setDrawValues(false);

                                setLists[i].add(sets[i * 2]);
                                setLists[i].add(sets[i * 2 + 1]);
                                // All four charts share the same xVals labels "0", "1", ...
                                result[i] = new LineData(xVals, setLists[i]);
                                if (isCancelled()) {
                                    return null;
                                }
                            }
                            // Cached before returning, so a later loadData with this id is served
                            // without a query even if this result is never drawn.
                            dataCache.put(mId, result);
                            return result;
                        } else {
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(LineData[] result) {
                        // A result that arrives after detach is not drawn.
                        if (!isAdded()) {
                            return;
                        }
                        if (result != null) {
                            for (int i = 0; i < 4; i++) {
                                charts[i].fitScreen();
                                charts[i].setData(result[i]);
                                Legend legend = charts[i].getLegend();
                                legend.setTextColor(xAxisValueCounterColor);
                                legend.setTextSize(xAxisValueCounterSize);
                                legend.setEnabled(true);
                                //xAxis
                                charts[i].getXAxis().setEnabled(false);
                                YAxis x = charts[i].getAxisLeft();
                                x.setTextColor(xAxisValueCounterColor);
                                x.setTextSize(xAxisValueCounterSize);
                                x.setEnabled(true);
                                x.setDrawLabels(true);
                                // Asks for about 3 labels without forcing that exact count.
                                x.setLabelCount(3, false);
                                x.setStartAtZero(false);
                                x.setValueFormatter(new YAxisValueFormatter() {
                                    @Override
                                    public final String getFormattedValue(float v, YAxis yAxis) {
                                        // Axis labels are values cut to ints, so 12.7 shows as
                                        // "12".
                                        return String.valueOf((int) v);
                                    }
                                });
                                charts[i].getAxisRight().setEnabled(false);
                                charts[i].invalidate();
                            }
                        } else {
                            // A null result clears all charts so they show the no-data text.
                            refreshCharts();
                        }
                        // Frees the slot so the next uncached loadData can start a task.
                        loadTask = null;
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        // Clears the field only if it still holds this task, so a newer task
                        // started after this one was cancelled is not lost.
                        if (loadTask == this) {
                            loadTask = null;
                        }
                    }
                }.execute(matchId);
            }
        }
    }

    /**
     * Removes the data from all four charts.
     */
    public final void refreshCharts() {
        for (int i = 0; i < 4; i++) {
            charts[i].clear();
            charts[i].invalidate();
        }
    }
}
