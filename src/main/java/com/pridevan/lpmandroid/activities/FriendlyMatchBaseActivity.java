/*
 * Drives a screen for picking a friendly match opponent. A table of available teams feeds the
 * team-member table, the player charts, and the coach name and tpv labels. setupViews must run
 * first: it binds the views and fragments, installs listeners that share the selectedTeamId and
 * selectedMemberId fields, and sets a loader factory that reads both fields. Clicking the selected
 * team's name runs confirmFriendlyMatch, which checks the block reason, the team kind, the tpv
 * ratio and the cost before proposeFriendlyMatch stores a MatchInfo. Returning from the team
 * editor resets the screen, and engine events reload the member list on the UI thread.
 */
package com.pridevan.lpmandroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.PlayerListBinder;
import com.pridevan.lpmandroid.menu.MenuItem2;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.fragments.PlayerChartsFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.loaders.TeamPlayersLoader;
import com.pridevan.lpmandroid.models.MatchInfo;

import java.util.AbstractMap;

import junit.framework.Assert;

/**
 * Subclasses pass their own member-table columns and header layout to setupViews; the rest of the
 * screen logic is shared here.
 */
public abstract class FriendlyMatchBaseActivity extends BaseActivity {

    /** id of the selected team. */
    protected String selectedTeamId = null;

    /**
     * Despite its name, this holds the name of the member-table column touched last, which
     * TeamPlayersLoader receives as its third argument; it stays null until a column header is
     * touched.
     */
    protected String selectedMemberId = null;

    protected TextView teamNameView;
    protected TextView coachNameView;
    protected TextView tpvView;
    /**
     * Starts hidden and is shown only after a team row with a positive id is clicked; resetViews
     * hides it again.
     */
    protected ImageButton editorButton;

    protected PlayerChartsFragment playerChartsFragment;

    /** list of teams that can be chosen for a friendly match */
    protected TableWithHeaderFragment availableTeamsTable;
    /**
     * Its rows come from the loader built by the loaderFactory set in setupViews, so each reload
     * reflects the current selectedTeamId and selectedMemberId.
     */
    protected TableWithHeaderFragment teamMembersTable;

    /**
     * Call only after the content view is set, because every view and fragment is looked up by id
     * and asserted non-null. columnNames must line up with columnIds, since a touched column's
     * index is also used to pick the sort name from columnNames.
     */
    protected final void setupViews(final String[] columnNames,final int[] columnIds, final int headerLayout){
        initViews();

        editorButton = (ImageButton) findViewById(R.id.id_img_editor);
        Assert.assertNotNull(editorButton);
        editorButton.setVisibility(View.GONE);
        editorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                GameEngine.getInstance();
                GameEngine.isEditorEnabled();
                // Integer.valueOf throws on non-numeric text. After resetViews the id is "0",
                // which fails the positive check, so nothing opens.
                if(selectedTeamId!=null && Integer.valueOf(selectedTeamId)>0) {
                    // stop the news timer while the team editor is open
                    NewsManager.getInstance().stopNewsTimer();

                    final long selId = Long.valueOf(selectedTeamId);

                    // Request code 3 is the one onActivityResult matches to restart the news timer
                    // stopped above and reset the views; the two must stay equal.
                    new MenuItem2(getResString(R.string.menu_edit_teams), EditorTeamActivity.class,
                            new Object[]{new AbstractMap.SimpleImmutableEntry("INTENT_PARAM_TEAM_ID", selId)},
                            3, null).navigate();
                }

            }
        });

        teamNameView = (TextView) findViewById(R.id.txt_selected_team_name);
        Assert.assertNotNull(teamNameView);
        teamNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The id is null before any row is clicked and "0" after a reset; only positive
                // ids reach the confirmation flow.
                if(selectedTeamId != null){
                    final Integer id=Integer.valueOf(selectedTeamId);
                    if(id>0)
                        confirmFriendlyMatch(id,teamNameView.getText().toString());
                }
            }
        });
        coachNameView = (TextView) findViewById(R.id.txt_selected_team_coach);
        Assert.assertNotNull(coachNameView);
        tpvView = (TextView) findViewById(R.id.txt_selected_team_tpv);
        Assert.assertNotNull(tpvView);

        //load the charts fragment
        playerChartsFragment = (PlayerChartsFragment) getFragmentManager().findFragmentById(R.id.team_member_charts);
        Assert.assertNotNull(playerChartsFragment);

        //setup teams table
        availableTeamsTable = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.table_available_teams);
        Assert.assertNotNull(availableTeamsTable);
        availableTeamsTable.setHeaderLayout(R.layout.row_single_item);
        availableTeamsTable.setHeaderText(appContext.getString(R.string.lbl_available_teams));

        final TableWithHeaderFragment.HighlightingCursorAdapter teamTableAdapter = new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.row_single_item,
                new String[]{"name"}, new int[]{android.R.id.text1});
        availableTeamsTable.setTableAdapter(teamTableAdapter);
        // The listener refers to teamMembersTable, which is assigned further down; this works
        // because the listener runs only on a click, after setupViews has finished.
        availableTeamsTable.tableListener = new TableWithHeaderFragment.TableRowListener() {
            @Override
            public void onRowClicked(final int position,final long itemId,final int columnType,final boolean isHeader) {
                // The selection must be stored before teamMembersTable.reloadData below, because
                // the loader factory reads selectedTeamId when it builds the loader.
                selectedTeamId = String.valueOf(itemId);

                final ImageButton button = editorButton;
                GameEngine.getInstance();
                GameEngine.isEditorEnabled();
                // Rows with an id of 0 or less hide the editor button, so it cannot open for a
                // non-team row.
                button.setVisibility(itemId > 0 ? View.VISIBLE : View.GONE);

                teamMembersTable.reloadData();
                teamNameView.setText(availableTeamsTable.getStringValue(position,"name"));
                playerChartsFragment.refreshCharts();
                updateCoach(itemId);
                updateTpv(String.valueOf(itemId));
            }

            @Override
            public void onRowLongClicked(final View button, final long itemId) {
            }

            @Override
            public void onColumnTouched(final int columnType) {
            }
        };

        //setup team players table
        teamMembersTable = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.table_team_members);
        Assert.assertNotNull(teamMembersTable);
        teamMembersTable.setHeaderLayout(headerLayout);
        final TableWithHeaderFragment.HighlightingCursorAdapter teamMembersAdapter = new TableWithHeaderFragment.HighlightingCursorAdapter(this, headerLayout,
                columnNames, columnIds);
        teamMembersAdapter.setViewBinder(new PlayerListBinder());
        teamMembersTable.setTableAdapter(teamMembersAdapter);
        teamMembersTable.setEmptyMessage(getString(R.string.msg_no_team_selected));
        teamMembersTable.tableListener = new TableWithHeaderFragment.TableRowListener() {
            @Override
            public void onRowClicked(final int position,final long itemId,final int columnType,final boolean isHeader) {
                // Charts are loaded for header clicks as well; only the player action popup is
                // skipped for headers.
                playerChartsFragment.loadData(itemId);

                if(!isHeader)
                    showPlayerActions(teamMembersTable, itemId, position, columnType);
            }

            @Override
            public void onRowLongClicked(final View button, final long itemId) {
            }

            @Override
            public void onColumnTouched(final int position) {
                //store column name for sorting
                selectedMemberId = columnNames[position];
                teamMembersTable.reloadData();
            }
        };
        teamMembersTable.loaderFactory = new CursorLoaderFactory() {
            @Override
            public Loader<Cursor> createLoader() {
                // Both fields are read at the moment the loader is created, not when the factory
                // is set.
                return new TeamPlayersLoader(getAppContext(), selectedTeamId, selectedMemberId);
            }
        };

    }

    /**
     * Builds a match with id -1 that puts the user's team on one side and the chosen opponent on
     * the other. The expected spectators are computed before the insert, and getId is read only
     * after insertMatchInfo, so the stored match-to-play id is the one read after the insert. The
     * calendar index is stored as the last friendly match position.
     */
    public static void proposeFriendlyMatch(final int friendlyOpponentId, final String team) {
        final GameEngine gameEngine = GameEngine.getInstance();
        final MatchInfo m = new MatchInfo(-1, gameEngine.teamName, gameEngine.myTeamId, team, friendlyOpponentId, -1, 1, 1, 0);
        m.setPerformed(false);
        //set expected match spectators
        m.setSpectatorsCount(GameEngine.getInstance().computeSpectatorsCount(m, true));
        LpmDatabase.getInstance().insertMatchInfo(m);
        LpmDatabase.getInstance().setMyMatchToPlayId(m.getId());
        LpmDatabase.getInstance().setLastFriendlyCalendarIndex(gameEngine.getCalendar().getCurrentGameEventIndex());
        // The cached next match is cleared once the new match is stored, so it is not reused.
        gameEngine.cachedNextMatch = null;

        trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.FriendlyMatch, null, 0);
    }

    /**
     * Shows nothing unless preparePopupMenu accepts the position and column. A player from the
     * user's own team gives an error, shown only if a foreground activity exists. A retired player
     * gets no menu. Any other player gets a buy item, plus a loan item unless the player's team is
     * the youth or free team.
     */
    public static void showPlayerActions(final TableWithHeaderFragment table,final long itemId, final int position, final int columnType) {
        if(table.preparePopupMenu(position, columnType)){

            //is this player belongs to other team?
            final int playersTeamId=LpmDatabase.getInstance().getTeamPlayerTeamId(itemId);
            //check if the player is already in my team
            if(playersTeamId==GameEngine.getInstance().myTeamId) {
                if(foregroundActivity != null)
                    foregroundActivity.showError(String.format(appContext.getString(R.string.msg_player_already_in_your_team), LpmDatabase.getInstance().getTeamPlayerName(itemId)));
            }else if(playersTeamId!=GameEngine.getInstance().getRetiredTeamIdInt()) {
                table.addPopupItem(appContext.getString(R.string.lbl_buy_team_player), new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // The current activity is looked up at click time, when the popup's action
                        // actually runs, and the negotiation starts only if one exists.
                        if(getCurrentActivity() != null)
                            PlayerContractNegotiationActivity.start(PlayerContractNegotiationActivity.NegotiationKind.BuyPlayerFromOtherTeam, getCurrentActivity(), itemId, null, 0, 0);
                        return true;
                    }
                });
                //add loan only if own team is not displayed
                if(playersTeamId != GameEngine.getInstance().getYouthTeamId() && playersTeamId != Integer.parseInt(GameEngine.getInstance().getFreeTeamIdText()))
                    table.addPopupItem(appContext.getString(R.string.lbl_loan_team_player), new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            if(getCurrentActivity() != null)
                                PlayerContractNegotiationActivity.start(PlayerContractNegotiationActivity.NegotiationKind.LoanPlayerFromOtherTeam, getCurrentActivity(), itemId, null, 0, 0);
                            return true;
                        }
                    });
                //now display actions
                table.showPopupMenu();
            }
        }

    }

    /** updates team value shown in TeamTpv textView */
    protected final void updateTpv(final String teamId) {
        // parseInt throws on non-numeric ids. The free, youth and retired teams show "---" instead
        // of a database value; the free team is compared as text and the other two as ints.
        final int teamIdInt=Integer.parseInt(teamId);
        if(teamId.equals(GameEngine.getInstance().getFreeTeamIdText()) || teamIdInt==GameEngine.getInstance().getYouthTeamId() || teamIdInt==GameEngine.getInstance().getRetiredTeamIdInt()) {
            //no team value shown for own teams
            tpvView.setText("---");
        } else {
            // The tpv query runs on a background thread, and onPostExecute sets the label on the
            // UI thread; the raw result is cast to Integer there.
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    return LpmDatabase.getInstance().getTeamTpv((String) params[0]);
                }

                @Override
                protected void onPostExecute(Object o) {
                    final Integer tpv = (Integer) o;
                    tpvView.setText(String.valueOf(tpv));
                }
            }.execute(teamId);
        }
    }


    /**
     * The user's team with no coach (coach id 0 or less) shows the manager's name. Any other team
     * uses the cached coach name, or loads it in the background and caches it for later
     * selections.
     */
    protected final void updateCoach(final long teamId){
        if(teamId==GameEngine.getInstance().myTeamId && GameEngine.getInstance().getMyCoachId()<=0){
            coachNameView.setText(GameEngine.getManagerName());
        } else {
            //lookup for coach and then set text field
            if (GameEngine.getInstance().hasCachedCoachName(teamId)) {
                coachNameView.setText(GameEngine.getInstance().getCachedCoachName(teamId));
            } else{
                //load the coach name from the database and cache it
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(final Object[] objects) {
                        final Long teamId = (Long) objects[0];
                        final String coachName = LpmDatabase.getInstance().getCoachNameForTeam(teamId);
                        // The cache is filled on the background thread before the result reaches
                        // the UI, so selecting the same team again takes the cached branch.
                        GameEngine.getInstance().cacheCoachName(teamId, coachName);
                        return coachName;
                    }

                    @Override
                    protected void onPostExecute(final Object o) {
                        coachNameView.setText((String) o);
                    }
                }.execute(teamId);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the request code of the team editor
        if (requestCode == 3) {
            //re-enable timer
            NewsManager.getInstance().startNewsTimer();
            //return from team editor -> reset views
            resetViews();
        } else if (teamMembersTable != null){
            teamMembersTable.reloadData();
        }
    }

    @Override
    public final void onEngineEvent(NewsManager.NewsKind newsKind) {
        super.onEngineEvent(newsKind);
        //reload the team player's list
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                teamMembersTable.reloadData();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        GameEngine.isOptionsMenuEnabled();
        final boolean currentPageIsHighlighted = GameEngine.isOptionsMenuEnabled();

        // Android shows the options menu only when this returns true, so the menu appears only
        // while GameEngine reports it enabled.
        return currentPageIsHighlighted;
    }

    /**
     * The selected id becomes "0" rather than null, so the name-click and editor checks see a
     * non-positive id and do nothing. The member table reloads after the reset so its loader
     * receives "0".
     */
    protected final void resetViews() {
        availableTeamsTable.reloadData();
        playerChartsFragment.refreshCharts();
        selectedTeamId = "0";
        teamNameView.setText("");
        coachNameView.setText("");
        tpvView.setText("");
        teamMembersTable.reloadData();
        editorButton.setVisibility(View.GONE);
    }

    private void confirmFriendlyMatch(final int teamId, final String team) {
        // A non-zero block reason is used as a string resource id for the error text.
        final int errorCode = GameEngine.getInstance().getFriendlyMatchBlockReason();
        if (errorCode != 0) {
            showError(getString(errorCode));
        } else if (teamId != Integer.parseInt(GameEngine.getInstance().getFreeTeamIdText()) && GameEngine.getInstance().getRetiredTeamIdInt() != teamId
                && GameEngine.getInstance().getYouthTeamId() != teamId && GameEngine.getInstance().myTeamId != teamId) {
            // The cast to double keeps the fraction: opponent tpv 450 against ours 400 gives
            // 1.125, where integer division would give 1. For example, 600/400 = 1.5 exceeds 1.2
            // and is refused unless currentLeague is 1 or lower, while 480/400 = 1.2 is accepted
            // because the test is strictly greater.
            final double tpvRatio = ((double) LpmDatabase.getInstance().getTeamTpv(String.valueOf(teamId))) / LpmDatabase.getInstance().getTeamTpv(GameEngine.getInstance().myTeamIdText);
            //the other team is not interested if its value is more than 1.2 times ours, unless our division is 1 or lower
            if (teamId != Integer.parseInt(GameEngine.getInstance().getFreeTeamIdText()) && GameEngine.getInstance().getRetiredTeamIdInt() != teamId
                    && GameEngine.getInstance().getYouthTeamId() != teamId
                    && (!(tpvRatio > 1.2) || GameEngine.getInstance().currentLeague <= 1)) {
                // The cost depends on the ratio. A positive cost asks the user to confirm with the
                // amount formatted as currency; zero or less uses the plain confirmation.
                final int cost = GameEngine.getInstance().getFriendlyMatchCost(tpvRatio);
                //friendly match costs
                if (cost > 0) {
                    showConfirmDialog(String.format(getString(R.string.msg_confirm_pay_for_friendly_match), AppUtils.formatCurrency(cost), team), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Money is checked when the dialog is confirmed, not before it is
                            // shown, so the balance at click time counts. The expense is recorded
                            // before the match is proposed.
                            if (!GameEngine.getInstance().hasMoney(cost))
                                showError(getString(R.string.msg_no_money_for_friendly_match));
                            else {
                                //substract cost
                                GameEngine.getInstance().addExpense(cost,R.string.event_exp_friendly_match);
                                proposeFriendlyMatch(teamId, team);
                                //display message
                                showMessage(MessageType.SUCCESS, getString(R.string.msg_friendly_match_scheduled), 0);
                            }
                        }
                    }, null);
                } else {
                    showConfirmDialog(String.format(getString(R.string.msg_confirm_friendly_match), team), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            proposeFriendlyMatch(teamId, team);
                            //display message
                            showMessage(MessageType.SUCCESS, getString(R.string.msg_friendly_match_scheduled), 0);
                        }
                    }, null);
                }
            } else {
                showInfo(String.format(getString(R.string.msg_team_not_interested_in_friendly_match), team));
            }
        } else {
            showError(String.format(getString(R.string.msg_friendly_match_is_not_possible), team));
        }
    }

}
