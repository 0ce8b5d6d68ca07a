/*
 * Shows one event at a time from the game engine's calendar, and steps through events with
 * previous and next buttons that can be limited to the selected league. Each change to the league
 * or group choice, the checkbox or the calendar position ends with a call to updateEventView,
 * which redraws the view. For a group stage it loads the selected group's matches off the UI
 * thread into a table. For any other stage it loads the cup rounds, works out the bracket geometry
 * and hands both to the tree view. Clicking a played match opens MatchDetailsActivity, and
 * clicking an unplayed one shows a message.
 */
package com.pridevan.lpmandroid.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.adapters.CursorListAdapter;
import com.pridevan.lpmandroid.adapters.TimetableMatchAdapter;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.CupTreeFragment;
import com.pridevan.lpmandroid.fragments.LeagueAndGroupFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.CalendarMonth;
import com.pridevan.lpmandroid.models.Competition;
import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.stage.GroupStage;

import junit.framework.Assert;

public class TimetableActivity extends BaseActivity
{
    /**
     * League and group that calendar navigation and match loading use. selectedLeague is
     * overwritten with the engine's current league at the end of onCreate.
     */
    private int selectedLeague = 1;
    private int selectedGroup = 1;

    private LeagueAndGroupFragment leagueGroupFragment;

    private CheckBox onlySelectedLeagueBox;
    /**
     * Mirrors the checkbox and is passed as the league-restriction flag to every canMove and move
     * call on the calendar.
     */
    private boolean onlySelectedLeague;

    Button previousButton;
    Button nextButton;
    private TextView eventNameView;
    private TextView eventDateView;
    private TableWithHeaderFragment matchesFragment;

    /**
     * Row view ids for the host name, result and visitor name, in the order TimetableMatchAdapter
     * receives them.
     */
    private int[] matchRowViewIds = {R.id.txt_host_name, R.id.txt_result, R.id.txt_visitor_name};
    /**
     * True when the event shown last was a GroupStage, false for a cup-style stage.
     */
    boolean isCompetitionStage = false;
    private CupTreeFragment cupTreeFragment;
    /**
     * Id of the event drawn last, used with lastSelectedGroup to skip redraws that would change
     * nothing.
     */
    private String currentEventId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timetable);
        initViews();

        leagueGroupFragment = (LeagueAndGroupFragment) getFragmentManager().findFragmentById(R.id.selected_league_group);
        Assert.assertNotNull(leagueGroupFragment);
        leagueGroupFragment.setLeaguesInfo(GameEngine.getInstance().leaguesInfo);
        // The spinner's first callback reports its selection, so it starts on the current league.
        leagueGroupFragment.selectLeagueAndGroup(GameEngine.getInstance().currentLeague, GameEngine.getInstance().currentGroup);
        // Assigned after selectLeagueAndGroup, so the preselection made there is not delivered to
        // this listener.
        leagueGroupFragment.listener = new LeagueAndGroupFragment.SelectionListener()
        {
            @Override
            public void onSelectionChanged(int league, int group, LeagueAndGroupFragment.GroupMode mode)
            {
                selectedGroup = group;
                switch (mode)
                {
                    case National:
                    // In National mode a league value of 0 or less keeps the previously selected
                    // league.
                    if (league > 0)
                    {
                        selectedLeague = league;
                    }
                    // The competition is read from the event on view now, not from the new
                    // selection.
                    Competition competition = GameEngine.getInstance().getCalendar().getCurrentViewEvent().getCompetitionStage().competition;
                    int leagueTimetable = competition.getLeagueTimetable();
                    // When the viewed event belongs to another league's timetable, the calendar
                    // moves, restricted to the selected league, to that league's nearest earlier
                    // event, or to the next one if there is no earlier one. With neither, the view
                    // stays put. A timetable of 0 means the event is not tied to a league and is
                    // left alone.
                    if(leagueTimetable != 0 && leagueTimetable != selectedLeague)
                    {
                        if(GameEngine.getInstance().getCalendar().canMovePrevious(selectedLeague, true))
                        {
                            GameEngine.getInstance().getCalendar().moveToPreviousEvent(selectedLeague, true);
                        }
                        else if(GameEngine.getInstance().getCalendar().canMoveNext(selectedLeague, true))
                        {
                            GameEngine.getInstance().getCalendar().moveToNextEvent(selectedLeague, true);
                        }
                    }
                    break;

                    case GoupsOnly:
                    break;

                    default:
                    throw new IllegalArgumentException("Unknown mode: " + mode);
                }
                updateEventView();
            }
        };

        onlySelectedLeagueBox = (CheckBox) findViewById(R.id.chk_only_selected_league);
        Assert.assertNotNull(onlySelectedLeagueBox);
        // The flag is read from the box's initial state because the change listener only fires on
        // later toggles.
        onlySelectedLeague = onlySelectedLeagueBox.isChecked();
        onlySelectedLeagueBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                onlySelectedLeague = b;
                updateEventView();
            }
        });

        previousButton = (Button) findViewById(R.id.btn_previous);
        Assert.assertNotNull(previousButton);
        previousButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The move obeys the same league restriction that updateEventView used to enable
                // this button.
                GameEngine.getInstance().getCalendar().moveToPreviousEvent(selectedLeague, onlySelectedLeague);
                updateEventView();
            }
        });

        nextButton = (Button) findViewById(R.id.btn_next);
        Assert.assertNotNull(nextButton);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GameEngine.getInstance().getCalendar().moveToNextEvent(selectedLeague, onlySelectedLeague);
                updateEventView();
            }
        });

        eventNameView = (TextView) findViewById(R.id.txt_event_name);
        Assert.assertNotNull(eventNameView);

        eventDateView = (TextView) findViewById(R.id.txt_event_date);
        Assert.assertNotNull(eventDateView);

        matchesFragment = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.frag_group_matches);
        Assert.assertNotNull(matchesFragment);
        matchesFragment.setHeaderLayout(R.layout.row_timetable_match);
        matchesFragment.setEmptyMessage(getString(R.string.msg_no_data));
        matchesFragment.tableListener = new TableWithHeaderFragment.TableRowListener()
        {
            @Override
            public void onRowClicked(int position, long elementId, int i2, boolean b)
            {
                // The position indexes the adapter's MatchInfo array set in updateEventView.
                MatchInfo matchInfo = (MatchInfo) matchesFragment.getItemAt(position);
                if (matchInfo.isPerformed())
                {
                    // Detail pages open only for played matches. The row id is narrowed to int,
                    // and -1 is passed as the second argument.
                    MatchDetailsActivity.start(TimetableActivity.this, (int) elementId, -1);
                }
                else
                {
                    showMessage(getString(R.string.msg_match_not_performed));
                }
            }

            @Override
            public void onRowLongClicked(View view, long l)
            {
            }

            @Override
            public void onColumnTouched(int i)
            {
            }
        };

        cupTreeFragment = (CupTreeFragment) getFragmentManager().findFragmentById(R.id.frag_cup_tree);
        Assert.assertNotNull(cupTreeFragment);
        cupTreeFragment.treeView.listener = new CupTreeFragment.MatchClickListener()
        {
            @Override
            public void onMatchClick(MatchInfo.DoubleMatch match)
            {
                // The played state is checked on the match's base match.
                if (!match.getBaseMatch().isPerformed())
                {
                    showMessage(getString(R.string.msg_match_not_performed));
                }
                else
                {
                    MatchDetailsActivity.start(TimetableActivity.this, match);
                }
            }
        };

        // Taken from the engine after the listeners are wired. resetCurrentViewEvent then places
        // the calendar before the first draw.
        selectedLeague = GameEngine.getInstance().currentLeague;
        GameEngine.getInstance().getCalendar().resetCurrentViewEvent();
        updateEventView();
    }

    /**
     * Starts at -1 so it never equals a real group on the first comparison.
     */
    private int lastSelectedGroup = -1;

    /**
     * Runs on the UI thread. It updates the button states, and returns early when neither the
     * event nor the group has changed. Otherwise it swaps the visible fragment and starts a
     * background load whose result fills that fragment.
     */
    private void updateEventView()
    {
        // The button states follow the league and the checkbox, so they are set on every call.
        ViewUtils.setEnabledAlpha(previousButton,
                GameEngine.getInstance().getCalendar().canMovePrevious(selectedLeague, onlySelectedLeague));
        ViewUtils.setEnabledAlpha(nextButton,
                GameEngine.getInstance().getCalendar().canMoveNext(selectedLeague, onlySelectedLeague));

        // Skip the redraw while both the viewed event and the group are unchanged. On the first
        // call currentEventId is null, so the view is always drawn.
        if (GameEngine.getInstance().getCalendar().getCurrentViewEvent().getEventId().equals(currentEventId) &&
                lastSelectedGroup == selectedGroup)
        {
            return;
        }
        // The event id and group are recorded before loading starts, so another call made while
        // the load runs returns early.
        currentEventId = GameEngine.getInstance().getCalendar().getCurrentViewEvent().getEventId();
        lastSelectedGroup = selectedGroup;

        final CalendarMonth.Event event = GameEngine.getInstance().getCalendar().getCurrentViewEvent();
        eventNameView.setText(event.getName());
        // Shows the event's month name followed by the calendar's view year.
        eventDateView.setText(String.format("%s %d", event.getMonth().getName(),
                GameEngine.getInstance().getCalendar().getViewYear()));

        isCompetitionStage = event.getCompetitionStage() instanceof GroupStage;
        boolean lpm = isCompetitionStage;
        if (lpm)
        {
            // The hide and show run in separate transactions, each committed on its own.
            getFragmentManager().beginTransaction().hide(cupTreeFragment).commit();
            getFragmentManager().beginTransaction().show(matchesFragment).commit();
            leagueGroupFragment.setControlsEnabled(true);
            GroupStage groupStage = (GroupStage) event.getCompetitionStage();
            Competition competition = groupStage.competition;
            int leagueTimetable = competition.getLeagueTimetable();
            // A league timetable of 0 is treated as a competition split only into groups. A
            // nonzero value ties the stage to a league, and both league and group can then be
            // chosen.
            if (leagueTimetable == 0)
            {
                // Without a league timetable, the number of groups comes from groupCount and
                // only the group choice applies.
                leagueGroupFragment.groupsCount = groupStage.groupCount;
                leagueGroupFragment.setMode(LeagueAndGroupFragment.GroupMode.GoupsOnly);
            }
            else
            {
                leagueGroupFragment.setMode(LeagueAndGroupFragment.GroupMode.National);
            }

            // selectedGroup is passed in at execute time and given to getMatchInfosForGameNumber
            // as params[0]. No query runs when the database is closed.
            new AsyncTask<Integer, Void, MatchInfo[]>()
            {
                @Override
                protected MatchInfo[] doInBackground(Integer... params)
                {
                    if (LpmDatabase.isDatabaseOpen() && event != null)
                    {
                        MatchInfo[] matches = event.getMatchInfosForGameNumber(params[0]);
                        return matches;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(MatchInfo[] matches)
                {
                    // A null result, from a closed database, clears the table so its empty message
                    // shows.
                    if (matches != null)
                    {
                        TimetableMatchAdapter adapter =
                                new TimetableMatchAdapter(TimetableActivity.this, matchRowViewIds, matches);
                        matchesFragment.setTableAdapter(adapter);
                    }
                    else
                    {
                        matchesFragment.setTableAdapter((CursorListAdapter) null);
                    }
                }
            }.execute(selectedGroup);
        }
        else
        {
            // Before the new rounds arrive, the tree view's processing flag is set and the view is
            // redrawn with that flag.
            if (cupTreeFragment.isAdded())
            {
                CupTreeFragment.BracketView treeView = cupTreeFragment.treeView;
                treeView.processing = true;
                treeView.invalidate();
                cupTreeFragment.treeView.invalidate();
            }
            getFragmentManager().beginTransaction().hide(matchesFragment).commit();
            getFragmentManager().beginTransaction().show(cupTreeFragment).commit();
            // For a cup stage the league and group controls are enabled only when its competition
            // has a league timetable.
            leagueGroupFragment.setControlsEnabled(event.getCompetitionStage().competition.getLeagueTimetable() != 0);

            new AsyncTask<Void, Void, MatchInfo.DoubleMatch[][]>()
            {
                @Override
                protected MatchInfo.DoubleMatch[][] doInBackground(Void... params)
                {
                    if (LpmDatabase.isDatabaseOpen())
                    {
                        MatchInfo.DoubleMatch[][] matches = event.getMatchInfosForCup();
                        return matches;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(MatchInfo.DoubleMatch[][] matches)
                {
                    CupTreeFragment fragment = cupTreeFragment;
                    // The fragment is checked again because it may have been detached while the
                    // load ran.
                    if (fragment.isAdded())
                    {
                        CupTreeFragment.BracketView treeView = fragment.treeView;
                        treeView.processing = false;
                        treeView.matches = matches;
                        // With a null or empty result, the tree view gets the matches and the
                        // processing flag is cleared, but tops, bottoms and sizes keep the values
                        // they had before.
                        if (matches != null && matches.length != 0)
                        {
                            treeView.tops = new int[matches.length][];
                            treeView.bottoms = new int[matches.length][];
                            int treeHeight = 0;
                            int maxNameWidth = 0;
                            for (int round = 0; round < matches.length; round++)
                            {
                                if (matches[round] != null)
                                {
                                    // Each slot covers two matches, so a round of n matches has
                                    // n/2 slots, and a round of one match still gets one slot. A
                                    // round that is null keeps a null tops entry, and the next
                                    // round's null check keeps it from being read.
                                    int slotsCount = matches[round].length / 2;
                                    if (slotsCount == 0)
                                    {
                                        slotsCount = 1;
                                    }
                                    treeView.tops[round] = new int[slotsCount];
                                    treeView.bottoms[round] = new int[slotsCount];
                                    for (int slot = 0; slot < slotsCount; slot++)
                                    {
                                        // A round half the size of the previous one is centred between its pairs
                                        if (round > 0 && matches[round - 1] != null && matches[round].length > 1
                                                && matches[round].length * 2 == matches[round - 1].length)
                                        {
                                            // Example: the previous round has 4 matches in slots
                                            // spanning 15–54 and 78–117. A 2-match round's slot 0
                                            // then gets top (15+54)/2 = 34 and bottom (78+117)/2 =
                                            // 97. A one-match round fails the length > 1 test and
                                            // is placed in the rows like a first round.
                                            treeView.tops[round][slot] = (treeView.tops[round - 1][slot * 2]
                                                    + treeView.bottoms[round - 1][slot * 2]) / 2;
                                            treeView.bottoms[round][slot] = (treeView.tops[round - 1][slot * 2 + 1]
                                                    + treeView.bottoms[round - 1][slot * 2 + 1]) / 2;
                                        }
                                        else
                                        {
                                            // Direct placement stacks slots every 63 pixels, each
                                            // 39 tall: slot 0 spans 15–54 and slot 1 spans 78–117.
                                            // Only directly placed rounds add to the name width.
                                            treeView.tops[round][slot] = slot * 63 + 15;
                                            treeView.bottoms[round][slot] = treeView.tops[round][slot] + 39;
                                            for (int m = slot * 2; m <= slot * 2 + 1 && m < matches[round].length; m++) // both matches the slot draws
                                            maxNameWidth = (int) Math.max((int) Math.max(maxNameWidth,
                                                    treeView.textPaint.measureText(matches[round][m].getBaseMatch()
                                                            .getTeamHostName())),
                                                    treeView.textPaint.measureText(matches[round][m].getBaseMatch()
                                                            .getTeamVisitorName()));
                                        }
                                        // A 15-pixel margin below the lowest slot. For two slots
                                        // the height is 117 + 15 = 132.
                                        treeHeight = Math.max(treeHeight, treeView.bottoms[round][slot] + 15);
                                    }
                                }
                            }
                            // Trees with fewer rounds get a wider left offset: 1 round gives 240,
                            // 2 rounds give 160, and 3 or more give 80.
                            treeView.columnOffset = matches.length < 3 ? (4 - matches.length) * 80 : 80;
                            treeView.contentHeight = treeHeight;
                            treeView.columnWidth = maxNameWidth + 5;
                            // Each round takes two columns. Example: 3 rounds with a widest name
                            // of 95 give a column width of 100 and a content width of 3*2*100 + 10
                            // + 80 = 690.
                            treeView.contentWidth = matches.length * 2 * treeView.columnWidth + 10 + treeView.columnOffset;
                            treeView.updateScrollFlags();
                            treeView.invalidate();
                        }
                        // The redraw runs even when the result was empty, so the processing state
                        // set earlier is cleared on screen.
                        fragment.treeView.invalidate();
                    }
                }
            }.execute();
        }
    }
}
