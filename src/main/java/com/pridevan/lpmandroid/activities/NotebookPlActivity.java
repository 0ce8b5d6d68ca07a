/*
 * Lists records for a chosen league and group in the table that FriendlyMatchBaseActivity
 * provides. A league and group fragment is fed the engine's leagues info and reports each
 * selection. The selection is stored in leagueId and groupId before resetViews is called. The
 * table's loader factory builds a TypedFilterLoader from those two fields.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.TypedFilterLoader;
import com.pridevan.lpmandroid.fragments.LeagueAndGroupFragment;

import junit.framework.Assert;

public class NotebookPlActivity extends FriendlyMatchBaseActivity
{
    private LeagueAndGroupFragment leagueGroupFragment;

    /** currently selected league */
    private int leagueId = 0;
    /** currently selected group */
    private int groupId = 1;

    /**
     * Twelve column names, paired with twelve view ids in the same order, for setupViews.
     */
    private String[] columns = {
            "player_kind",
            "name",
            "params_avg",
            "birth_year",
            "country_name",
            "status",
            "games_count",
            "goals_scored",
            "goals_assisted",
            "yellows_count",
            "on_sale",
            "loan_time",
    };
    private int[] viewIds = {
            R.id.txt_position,
            R.id.txt_name,
            R.id.txt_params_avg,
            R.id.txt_age,
            R.id.txt_nationality,
            R.id.txt_status,
            R.id.txt_games_count,
            R.id.txt_goals_scored,
            R.id.txt_goals_assisted,
            R.id.txt_yellows_count,
            R.id.txt_sold,
            R.id.txt_loan_duration_short
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook_pl);

        setupViews(columns, viewIds, R.layout.row_notebook_pl);

        leagueGroupFragment = (LeagueAndGroupFragment)getFragmentManager().findFragmentById(R.id.selected_league_group);
        Assert.assertNotNull(leagueGroupFragment);
        leagueGroupFragment.setLeaguesInfo(GameEngine.getInstance().leaguesInfo);
        leagueGroupFragment.listener = new LeagueAndGroupFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(int league, int group, LeagueAndGroupFragment.GroupMode mode) {
                leagueId = league;
                groupId = group;
                resetViews();
            }
        };
        availableTeamsTable.loaderFactory = new CursorLoaderFactory() {
            @Override
            public Loader<Cursor> createLoader() {
                // Both ids are narrowed to byte, so they must lie within -128 to 127; a value of
                // 200 would arrive as -56.
                return new TypedFilterLoader(getAppContext(), (byte)leagueId, (byte)groupId);
            }
        };
        // Called last, once the listener and loader factory are set, so the screen starts on the
        // engine's current league and group.
        leagueGroupFragment.selectLeagueAndGroup(GameEngine.getInstance().currentLeague, GameEngine.getInstance().currentGroup);
	}
}
