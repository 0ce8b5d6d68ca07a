/*
 * Shows players that can be bought, in a sortable table whose cursor loader is built from the
 * activity's current sort column, league, group and native-only filter. The league fragment, the
 * nationality spinner and the column headers each store their choice in a field and then call
 * reloadData, so the loader factory picks the new values up. Clicking a row loads that player's
 * charts and, when no context menu is requested, opens a purchase negotiation. Returning from any
 * started activity reloads the table.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.PlayerListBinder;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.LeagueAndGroupFragment;
import com.pridevan.lpmandroid.fragments.PlayerChartsFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.AvailablePlayersCursorLoader;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;

import junit.framework.Assert;

public class TransferMarketActivity extends BaseActivity {

    /**
     * Cursor columns shown in each row, in the order of the table columns; the header column index
     * selects the sort column from this array.
     * order of columns:
     * 0 = position
     * 1 = name
     * 2 = params average
     * 3 = age
     * 4 = team
     * 5 = price
     */
    static final String[] sortColumnNames = new String[]{
            "player_kind",
            "name",
            "params_avg",
            "birth_year",
            "team_name",
            "price"
    };
    /**
     * constant that holds the view ids used on the sortColumnNames, to simplify mapping columns to views
     */
    private static final int[] rowViewIds = new int[]{
            R.id.txt_position, R.id.txt_name, R.id.txt_params_avg, R.id.txt_age, R.id.txt_team_name, R.id.txt_price
    };

    Spinner nationalitySpinner;
    /**
     * League and group last chosen in the league fragment; both start at 0 until it reports a
     * selection.
     */
    int leagueId, groupId;

    TableWithHeaderFragment playersTable;
    PlayerChartsFragment playerCharts;

    /**
     * Stays null until a header column is touched; passed unchanged to the loader.
     */
    String sortColumn;//used to change the sort order of the data
    /**
     * True when the spinner's first item is selected, which is also the starting value.
     */
    boolean nativeOnly = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_market);
        initViews();

        playerCharts = (PlayerChartsFragment) getFragmentManager().findFragmentById(R.id.team_member_charts);
        Assert.assertNotNull(playerCharts);

        // league and group
        final LeagueAndGroupFragment leagueFragment = (LeagueAndGroupFragment) getFragmentManager().findFragmentById(R.id.fragLeague);
        Assert.assertNotNull(leagueFragment);
        leagueFragment.setLeaguesInfo(GameEngine.getInstance().leaguesInfo);
        leagueFragment.listener = new LeagueAndGroupFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(int leagueId, int groupId, LeagueAndGroupFragment.GroupMode groupMode) {
                // The fields are set before the reload because the loader factory reads them when
                // it builds the next loader.
                TransferMarketActivity.this.leagueId = leagueId;
                TransferMarketActivity.this.groupId = groupId;
                playerCharts.refreshCharts();
                playersTable.reloadData();
            }
        };

        nationalitySpinner = (Spinner) findViewById(R.id.spin_native_or_foreigners);
        Assert.assertNotNull(nationalitySpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.national_or_foreigners_array, R.layout.simple_item);
        nationalitySpinner.setAdapter(adapter);
        nationalitySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // League and group controls are enabled only while the list is limited to native
                // players.
                nativeOnly = position == 0;
                leagueFragment.setControlsEnabled(nativeOnly);
                playersTable.reloadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //table of players
        playersTable = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.table_players);
        Assert.assertNotNull(playersTable);
        playersTable.setHeaderLayout(R.layout.row_transfer_players);
        playersTable.setEmptyMessage(getString(R.string.msg_no_data));
        playersTable.tableListener = new TableWithHeaderFragment.TableRowListener() {
            @Override
            public void onColumnTouched(int columnIndex) {
                // The touched header index selects a column name, so header columns must follow
                // the order of sortColumnNames.
                String column = sortColumnNames[columnIndex];
                TransferMarketActivity.this.sortColumn = column;
                playersTable.reloadData();
            }

            @Override
            public void onRowLongClicked(View view, long id) {
            }

            @Override
            public void onRowClicked(int position, long id, int subItemId, boolean showContextMenu) {
                //id is the playerId
                playerCharts.loadData(id);

                // A plain click opens a buy negotiation for this player; the two trailing zeros
                // are passed to the negotiation activity unchanged.
                if (showContextMenu == false) {
                    //Open the negotiations form
                    PlayerContractNegotiationActivity.start(
                            PlayerContractNegotiationActivity.NegotiationKind.BuyPlayerFromOtherTeam,
                            TransferMarketActivity.this,
                            id,
                            getString(R.string.title_buy_player_transfer_market),
                            0,
                            0);
                }
            }
        };

        //Table adapter binder
        TableWithHeaderFragment.HighlightingCursorAdapter tableAdapter = new TableWithHeaderFragment.HighlightingCursorAdapter(this,
                R.layout.row_transfer_players,
                sortColumnNames,
                rowViewIds);
        tableAdapter.setViewBinder(new PlayerListBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // The shared player binder runs first; only when it declines a view is the price
                // view filled here, from the price column as currency.
                boolean result = super.setViewValue(view, cursor, columnIndex);
                if (result == false) {
                    switch (view.getId()) {
                        default:
                            break;
                        case R.id.txt_price:
                            int price = cursor.getInt(cursor.getColumnIndex("price"));
                            ((TextView) view).setText(AppUtils.formatCurrency(price));
                            result = true;
                            break;
                    }
                }
                return result;
            }
        });

        playersTable.setTableAdapter(tableAdapter);
        // A new loader is built on each reload from the current field values, so filter and sort
        // changes take effect on the next reloadData.
        playersTable.loaderFactory = new CursorLoaderFactory() {
            @Override
            public Loader<Cursor> createLoader() {
                return new AvailablePlayersCursorLoader(TransferMarketActivity.getAppContext(),
                        sortColumn,
                        TransferMarketActivity.this.leagueId,
                        groupId,
                        nativeOnly);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The table is reloaded whatever the request or result code, so a completed purchase shows
        // in the list.
        if (playersTable != null) {
            playersTable.reloadData();
        }
    }
}
