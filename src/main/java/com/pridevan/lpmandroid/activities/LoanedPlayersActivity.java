/*
 * Shows the player's team's loaned players (kind, name, current team, loan time) in a table beside
 * a charts fragment. onCreate wires up both fragments found in the layout. Clicking a row loads
 * that row's id into the charts. Touching a header column stores that column's name in kindFilter
 * and reloads the table. The table's loader factory builds a PlayerLoanCursorLoader from
 * kindFilter and the team id on each reload, so the filter has to be set before reloadData is
 * called.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.PlayerLoanCursorLoader;
import com.pridevan.lpmandroid.fragments.PlayerChartsFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;

import junit.framework.Assert;

public class LoanedPlayersActivity extends BaseActivity {

    /**
     * Cursor columns, in the same order as rowViewIds: the adapter binds projection[i] to the view
     * rowViewIds[i], and onColumnTouched indexes this array with the header column number.
     */
    private static final String[] projection =
            new String[] {
                    "player_kind", "name", "team_name", "loan_time"
            };

    private static final int[] rowViewIds =
            new int[] {
                    R.id.txt_position_short,
                    R.id.txt_name,
                    R.id.txt_current_team_name,
                    R.id.txt_remaining_duration_months
            };

    /**
     * Stays null until a header column is touched, then holds one of the projection names; the
     * loader factory reads it on every reload.
     */
    private String kindFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loaned_players);

        initViews();

        // The player's own team
        int teamId = GameEngine.getInstance().myTeamId;

        final PlayerChartsFragment chartsFragment =
                (PlayerChartsFragment)getFragmentManager().findFragmentById(R.id.team_member_charts);

        Assert.assertNotNull(chartsFragment);

        final TableWithHeaderFragment tableFragment =
                (TableWithHeaderFragment)getFragmentManager().findFragmentById(R.id.frag_players);

        Assert.assertNotNull(tableFragment);

        tableFragment.setHeaderLayout(R.layout.row_loaned_players);
        tableFragment.setEmptyMessage(getString(R.string.msg_no_loaned_players));

        tableFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
            @Override
            public void onRowClicked(int idx, long rowId, int column, boolean longClick) {
                chartsFragment.loadData(rowId);
            }

            @Override
            public void onColumnTouched(int column) {
                // The column number must be 0 to 3. Touching column 1, for example, stores "name",
                // and the reload builds a new loader with it.
                kindFilter = projection[column];
                tableFragment.reloadData();
            }

            @Override
            public void onRowLongClicked(View v, long rowId) {

            }
        };

        TableWithHeaderFragment.HighlightingCursorAdapter allDetailsAdapter =
                new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.row_loaned_players, projection,
                                              rowViewIds);

        allDetailsAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                boolean answer = false;

                // Only the kind column gets custom text: its integer is turned into a kind name.
                // Returning false for the other columns lets SimpleCursorAdapter set their text
                // itself.
                if (columnIndex == cursor.getColumnIndex("player_kind")) {
                    String playerKindDesc =
                            GameEngine.getPlayerKindName(cursor.getInt(columnIndex));

                    ((TextView)view).setText(playerKindDesc);

                    answer = true;
                }

                return answer;
            }
        });

        tableFragment.setTableAdapter(allDetailsAdapter);

        tableFragment.loaderFactory = new CursorLoaderFactory() {
            @Override
            public Loader<Cursor> createLoader() {
                // teamId is read once in onCreate, so every reload uses the same team, while
                // kindFilter can change between reloads.
                return new PlayerLoanCursorLoader(BaseActivity.getAppContext(), kindFilter, teamId);
            }
        };

        // Starts the first load, with kindFilter still null.
        tableFragment.reloadData();
    }
}
