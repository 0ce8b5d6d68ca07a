/*
 * Lists players from a cursor in the table fragment, using the row_my_team layout both as the
 * header and as each row. Touching a header column stores that column's name as the sort key and
 * reloads, and the loader factory passes the key to TeamByKeyCursorLoader. Rows are coloured from
 * the status column and from selectedPlayers, which also supplies the number shown in the
 * ref_team_id column, so selectedPlayers must be assigned before any rows are drawn.
 */
package com.pridevan.lpmandroid.fragments;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.TeamByKeyCursorLoader;
import com.pridevan.lpmandroid.controls.PlayerListBinder;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.models.SelectedTeamPlayer;

import java.util.Hashtable;

import junit.framework.Assert;

public class TeamPlayersFragment extends TableWithHeaderFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Column name passed to the loader for ordering, null until a header column is touched.
     */
    private String sortColumn = null;

    /**
     * rowIndex here is the header column index from the touch and picks the matching entry of
     * columnNames, so touching child 2 sorts by name. reloadData then rebuilds the loader with
     * that column.
     */
    @Override
    public final void onRowSelected(int rowIndex, boolean touchOnLeftHalf) {
        super.onRowSelected(rowIndex, touchOnLeftHalf);
        // remember how to sort the data
        sortColumn = columnNames[rowIndex];
        reloadData();
    }

    /**
     * Cursor columns for the adapter, index-aligned with columnViewIds and with the header's
     * children, since the header child index picks the sort column.
     */
    private String[] columnNames = new String[] {
            "player_kind",
            "ref_team_id",
            "name",
            "params_avg",
            "birth_year",
            "status",
            "games_count",
            "goals_scored",
            "goals_assisted",
            "yellows_count",
            "on_sale",
            "loan_time"
    };
    private int[] columnViewIds = new int[] {
            R.id.txt_position,
            R.id.txt_number,
            R.id.txt_name,
            R.id.txt_params_avg,
            R.id.txt_age,
            R.id.txt_status,
            R.id.txt_games_count,
            R.id.txt_goals_scored,
            R.id.txt_goals_assisted,
            R.id.txt_yellows_count,
            R.id.txt_sold,
            R.id.txt_loan_duration_short
    };
    /**
     * Keyed by player row id and read while colouring rows and binding the number column; it is
     * assigned from outside this class.
     */
    public Hashtable<Long, SelectedTeamPlayer> selectedPlayers;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view exists by now, so the header and list are built at once instead of waiting for
        // onViewCreated.
        this.setHeaderLayout(R.layout.row_my_team);

        // sortColumn is read each time a loader is created, so restartLoader picks up a new sort.
        this.loaderFactory = new CursorLoaderFactory() {
            @Override
            public final Loader<Cursor> createLoader() {
                return new TeamByKeyCursorLoader(BaseActivity.getAppContext(), sortColumn);
            }
        };

        // Starts without a cursor, which onLoadFinished supplies later.
        HighlightingCursorAdapter adapter = new HighlightingCursorAdapter(getView().getContext(), R.layout.row_my_team, this.columnNames, this.columnViewIds) {
            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                View listRow = super.getView(position, convertView, parent);
                Cursor cursor = (Cursor) getItem(position);
                long playerID = getItemId(position);
                // A status above 0 takes priority over selection colouring. Selected players get
                // the main or reserve colour by their status, and every other case gets the
                // default text colour, which resets reused row views; each row root must be a
                // LinearLayout.
                if (cursor.getInt(cursor.getColumnIndex("status")) > 0) {
                    // color the text color for players marked with problems
                    ViewUtils.setChildrenTextColor((LinearLayout) listRow, listRow.getResources().getColor(R.color.selected_player_team_problem));
                } else if (selectedPlayers.containsKey(playerID)) {
                    // color the text color for players currently selected
                    SelectedTeamPlayer selectedTeamPlayer = selectedPlayers.get(playerID);
                    if (selectedTeamPlayer.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain) {
                        ViewUtils.setChildrenTextColor((LinearLayout) listRow, listRow.getResources().getColor(R.color.selected_player_team_main));
                    } else {
                        if (selectedTeamPlayer.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamReserve) {
                            ViewUtils.setChildrenTextColor((LinearLayout) listRow, listRow.getResources().getColor(R.color.selected_player_team_reserve));
                        } else {
                            ViewUtils.setChildrenTextColor((LinearLayout) listRow, listRow.getResources().getColor(R.color.my_text_main_color));
                        }
                    }
                } else {
                    // set the default text color
                    ViewUtils.setChildrenTextColor((LinearLayout) listRow, listRow.getResources().getColor(R.color.my_text_main_color));
                }
                return listRow;
            }
        };

        // convert the data in columns to the view representations
        adapter.setViewBinder(new PlayerListBinder() {
            @Override
            public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // PlayerListBinder handles its columns first, and only a ref_team_id column it
                // left unbound is filled here, with the selected player's number or an empty
                // string.
                boolean isBound = super.setViewValue(view, cursor, columnIndex);
                // handle the cases when we have a specific layout for a column
                if (!isBound && columnIndex == cursor.getColumnIndex("ref_team_id")) {
                    Assert.assertNotNull(selectedPlayers);
                    // set the number, empty for players that are not selected
                    TextView lblNumber = (TextView) view;
                    long playerID = cursor.getLong(cursor.getColumnIndex("_id"));
                    if (selectedPlayers.containsKey(playerID)) {
                        SelectedTeamPlayer selectedPlayer = selectedPlayers.get(playerID);
                        lblNumber.setText(String.valueOf(selectedPlayer.getNumber()));
                    } else {
                        lblNumber.setText("");
                    }
                    isBound = true;
                }
                // return false to allow the binder to fill the column (with textView.setText(String.valueOf(value)) in case of INTEGER value type)
                return isBound;
            }
        });

        this.setTableAdapter(adapter);

        // Starts loader 0 with this fragment as callbacks, and later reloads restart the same id.
        this.getLoaderManager().initLoader(0, null, this);
    }
}
