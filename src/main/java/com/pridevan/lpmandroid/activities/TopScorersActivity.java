/*
 * Lists players in a sortable table, filtered by the chosen league and group or limited to the
 * user's own players, with a charts fragment that follows the clicked player. The table's loader
 * factory reads the spinners, the checkbox and the sort state each time the table reloads, so
 * every listener only changes that state and calls reloadData. Rows of players whose team is the
 * engine's myTeamId are coloured differently. The loader is started last, because the factory
 * reads leagueGroupFragment, which is assigned only after the factory is built.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.PlayerListBinder;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.fragments.LeagueAndGroupFragment;
import com.pridevan.lpmandroid.fragments.PlayerChartsFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.TeamPlayersCursorLoader;

import junit.framework.Assert;

public class TopScorersActivity extends BaseActivity
{
    private PlayerChartsFragment playerChartsFragment;

    private LeagueAndGroupFragment leagueGroupFragment;

    private CheckBox onlyMyPlayersBox;

    TableWithHeaderFragment tableFragment;

    /**
     * Toggled by touching the column that is already the sort column. Switching to another column
     * keeps the current direction.
     */
    boolean sortDescending = false;
    /**
     * Index 7 in columnNames is "p_goals_scored". The first load is descending (the loader's flag
     * means ascending and sortDescending starts false), so the best scorers come first.
     */
    int sortColumn = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_top_scorers);
        initViews();

        playerChartsFragment = (PlayerChartsFragment) getFragmentManager().findFragmentById(R.id.team_member_charts);
        Assert.assertNotNull(playerChartsFragment);

        onlyMyPlayersBox = (CheckBox) findViewById(R.id.chk_only_my_players);
        Assert.assertNotNull(onlyMyPlayersBox);
        onlyMyPlayersBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // Ticking the box turns off the league and group controls, since the list then no
                // longer depends on them.
                leagueGroupFragment.setControlsEnabled(!b);
                tableFragment.reloadData();
                playerChartsFragment.refreshCharts();
            }
        });

        tableFragment = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.table_top_scorers);
        Assert.assertNotNull(tableFragment);
        tableFragment.setHeaderLayout(R.layout.row_top_scorer);
        tableFragment.tableListener = new TableWithHeaderFragment.TableRowListener()
        {
            @Override
            public void onRowClicked(int position, long elementId, int column, boolean isInSelectionMode)
            {
                // The charts load for every click. The actions popup is skipped when the table is
                // in selection mode.
                playerChartsFragment.loadData(elementId);
                if (!isInSelectionMode)
                {
                    FriendlyMatchBaseActivity.showPlayerActions(tableFragment, elementId, position, column);
                }
            }

            @Override
            public void onRowLongClicked(View rowView, long elementId)
            {
            }

            @Override
            public void onColumnTouched(int column)
            {
                // Touching the active sort column flips the direction, and any other column
                // becomes the new sort key. column is used below as an index into columnNames.
                if (sortColumn == column)
                {
                    sortDescending = !sortDescending;
                }
                else
                {
                    sortColumn = column;
                }
                tableFragment.reloadData();
            }
        };

        TableWithHeaderFragment.HighlightingCursorAdapter adapter =
                new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.row_top_scorer, columnNames, columnViewIds)
                {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        View v = super.getView(position, convertView, parent);
                        // Both colours are set explicitly because a recycled convertView would
                        // otherwise keep the colour of the row it showed before. The row layout
                        // must have a LinearLayout root for this cast.
                        Cursor cur = (Cursor) getItem(position);
                        long teamId = cur.getInt(cur.getColumnIndex("ref_team_id"));
                        boolean highlight = teamId == GameEngine.getInstance().myTeamId;
                        if (highlight)
                        {
                            ViewUtils.setChildrenTextColor((LinearLayout) v, v.getResources().getColor(R.color.my_team_or_player));
                        }
                        else
                        {
                            ViewUtils.setChildrenTextColor((LinearLayout) v, v.getResources().getColor(R.color.my_text_main_color));
                        }

                        return v;
                    }
                };
        adapter.setViewBinder(new PlayerListBinder());
        tableFragment.loaderFactory = new CursorLoaderFactory()
        {
            @Override
            public Loader<Cursor> createLoader()
            {
                // Spinner positions are zero-based while league and group numbers start at 1. With
                // no selection, AdapterView returns -1, which gives 0, and Math.max raises the
                // group to 1. A disabled group spinner always means group 1.
                byte leagueIx = (byte) (leagueGroupFragment.leagueSpinner.getSelectedItemPosition() + 1);
                byte groupIx = (byte) Math.max(1, leagueGroupFragment.groupSpinner.isEnabled()
                        ? leagueGroupFragment.groupSpinner.getSelectedItemPosition() + 1 : 1);

                // The last two arguments come from columnNames[sortColumn] and the sort flag, so a
                // column index outside 0–11 would throw here.
                return new TeamPlayersCursorLoader(getAppContext(),
                        leagueIx,
                        groupIx,
                        onlyMyPlayersBox.isChecked(),
                        columnNames[sortColumn], sortDescending);
            }
        };
        tableFragment.setTableAdapter(adapter);
        tableFragment.setEmptyMessage(getString(R.string.msg_no_data));

        leagueGroupFragment = (LeagueAndGroupFragment) getFragmentManager().findFragmentById(R.id.selected_league_group);
        Assert.assertNotNull(leagueGroupFragment);
        leagueGroupFragment.setLeaguesInfo(GameEngine.getInstance().leaguesInfo);
        leagueGroupFragment.selectLeagueAndGroup(GameEngine.getInstance().currentLeague, GameEngine.getInstance().currentGroup);
        leagueGroupFragment.listener = new LeagueAndGroupFragment.SelectionListener()
        {
            @Override
            public void onSelectionChanged(int league, int group, LeagueAndGroupFragment.GroupMode mode)
            {
                tableFragment.reloadData();
                playerChartsFragment.refreshCharts();
            }
        };

        // This must follow the leagueGroupFragment lookup, since createLoader dereferences it.
        tableFragment.getLoaderManager().initLoader(0, null, tableFragment);
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent)
    {
        // The table reloads after any returning activity, whatever its request or result code.
        super.onActivityResult(i, i2, intent);
        if (tableFragment != null)
        {
            tableFragment.reloadData();
        }
    }

    @Override
    public void onEngineEvent(NewsManager.NewsKind newsKind)
    {
        // Every engine news kind triggers a reload, but the charts are not refreshed.
        tableFragment.reloadData();
    }

    /**
     * Cursor columns in table order, parallel to columnViewIds: each index binds that column to
     * the view id at the same index.
     */
    private String[] columnNames =
            {
                    "player_kind",
                    "player_name",
                    "params_avg",
                    "birth_year",
                    "team_name",
                    "status",
                    "p_games_count",
                    "p_goals_scored",
                    "goals_lost",
                    "goals_assisted",
                    "yellows_count",
                    "on_sale"
            };

    private int[] columnViewIds =
            {
                    R.id.txt_position,
                    R.id.txt_name,
                    R.id.txt_params_avg,
                    R.id.txt_age,
                    R.id.txt_team_name,
                    R.id.txt_status,
                    R.id.txt_games_count,
                    R.id.txt_goals_scored,
                    R.id.txt_goals_lost,
                    R.id.txt_goals_assisted,
                    R.id.txt_yellows_count,
                    R.id.txt_sold
            };
}
