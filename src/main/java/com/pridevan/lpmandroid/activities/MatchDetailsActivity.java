/*
 * Shows one match: the host and visitor names with the score, the calendar title, the spectator
 * count and a separate event table for each side. onCreate reads a base and a returning match id
 * from the intent, wires the views and loads the base match. A button, hidden when the returning
 * id is -1, flips showingHost and reloads the other match through loadMatch. loadMatch reads the
 * match from LpmDatabase and its event from the GameEngine calendar, fills the text views, then
 * gives each event fragment a loader factory keyed by the match id and a host flag. The two start
 * methods write the intent extras that onCreate expects.
 */
package com.pridevan.lpmandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.adapters.MatchEventAdapter;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.loaders.MatchEventsCursorLoader;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.models.CalendarMonth;
import com.pridevan.lpmandroid.models.MatchInfo;

import junit.framework.Assert;

public class MatchDetailsActivity extends BaseActivity
{
    /**
     * Extra keys shared by start, which writes them, and onCreate, which reads them back.
     */
    private static final String INTENT_PARAM_MATCH_ID_BASE = "INTENT_PARAM_MATCH_ID_BASE";
    private static final String INTENT_PARAM_MATCH_ID_RETURNING = "INTENT_PARAM_MATCH_ID_RETURNING";

    TextView hostNameView;
    TextView visitorNameView;
    TextView titleView;
    TextView spectatorsView;

    TableWithHeaderFragment hostEventsFragment;
    TableWithHeaderFragment visitorEventsFragment;

    // true while the base match is shown; toggled by the connected match button
    private boolean showingHost = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pridevan.lpmandroid.R.layout.activity_match_details);
        initViews();

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // Bundle.getInt returns 0 for a missing key, so the screen relies on start having put both
        // ids; the returning id is -1 when there is no returning match.
        final int hostMatchId = extras.getInt(INTENT_PARAM_MATCH_ID_BASE);
        final int returningMatchId = extras.getInt(INTENT_PARAM_MATCH_ID_RETURNING);

        Button showReturningButton = (Button) findViewById(R.id.id_btn_connected_match);
        Assert.assertNotNull(showReturningButton);
        // show the button only if such exists
        showReturningButton.setVisibility(returningMatchId != -1 ? View.VISIBLE : View.GONE);
        // Each click flips which match is shown: from the initial state one click loads
        // returningMatchId, and a second click loads hostMatchId again. Both ids are final locals
        // captured by this listener.
        showReturningButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showingHost = !showingHost;
                loadMatch(showingHost ? hostMatchId : returningMatchId);
            }
        });

        hostNameView = (TextView)findViewById(R.id.txt_host);
        Assert.assertNotNull(hostNameView);

        visitorNameView = (TextView)findViewById(R.id.txt_visitor);
        Assert.assertNotNull(visitorNameView);

        titleView = (TextView)findViewById(R.id.txt_title);
        Assert.assertNotNull(titleView);

        spectatorsView = (TextView)findViewById(R.id.txt_spectators_count);
        Assert.assertNotNull(spectatorsView);

        hostEventsFragment = (TableWithHeaderFragment)getFragmentManager().findFragmentById(R.id.frag_events_host);
        Assert.assertNotNull(hostEventsFragment);
        hostEventsFragment.setHeaderLayout(R.layout.row_match_event);

        visitorEventsFragment = (TableWithHeaderFragment)getFragmentManager().findFragmentById(R.id.frag_events_visitor);
        Assert.assertNotNull(visitorEventsFragment);
        visitorEventsFragment.setHeaderLayout(R.layout.row_match_event);

        // showingHost starts true, so the first load is the base match.
        final int matchId = showingHost ? hostMatchId : returningMatchId;
        loadMatch(matchId);
    }

    private void loadMatch(final int match) {
        // A -1 id, used for an absent returning match, leaves every view as it was.
        if (match != -1) {
            MatchInfo matchInfo = LpmDatabase.getInstance().getMatchById(match);

            // The calendar event is looked up by the match's competition stage and game number,
            // and it supplies the name and month for the title.
            CalendarMonth.Event eventInfo = GameEngine.getInstance().getCalendar().getCalendarEvent(matchInfo.getCompetitionStageId(), matchInfo.getGameNumber());

            // Until the match is performed the score slot shows "?". For example, a host named A
            // with 2 goals renders as "A  2" once played and "A  ?" before. The visitor string
            // mirrors this with the score first.
            String host =String.format("%1$s  %2$s", matchInfo.getTeamHostName(), matchInfo.isPerformed() ? matchInfo.getGoalsScoredHost() : "?");
            hostNameView.setText(host);
            String visitor = String.format("%1$s  %2$s", matchInfo.isPerformed() ? matchInfo.getGoalsScoredVisitor() : "?", matchInfo.getTeamVisitorName());
            visitorNameView.setText(visitor);

            // The year is the calendar's base game year plus the month's next-year factor, so a
            // base of 10 with a factor of 1 prints 11.
            String title = String.format("%1$s, %2$s %3$d",
                    eventInfo.getName(), eventInfo.getMonth().getName(),
                    GameEngine.getInstance().getCalendar().getGameYearBase() + eventInfo.getMonth().getNextYearFactor());
            titleView.setText(title);

            String spectators;
            if (matchInfo.isPerformed()) {
                // On a performed match a count of -2 is shown as the stadium-closed label instead
                // of a number; unplayed matches show "?".
                if (matchInfo.getSpectatorsCount() == -2) {
                    spectators = getString(com.pridevan.lpmandroid.R.string.lbl_stadium_closed);
                } else {
                    spectators = AppUtils.formatWhole(matchInfo.getSpectatorsCount());
                }
            } else {
                spectators = "?";
            }
            spectatorsView.setText(spectators);

            // match info loaded ok, load events

            int noEventsResId = matchInfo.isCancelled()
                    ? com.pridevan.lpmandroid.R.string.msg_match_cancelled
                    : com.pridevan.lpmandroid.R.string.msg_no_events;
            // For a cancelled match both tables only get the cancelled message, and no adapter or
            // loader is set up, so no events are queried.
            hostEventsFragment.setEmptyMessage(getString(noEventsResId));
            if (!matchInfo.isCancelled()) {
                MatchEventAdapter hostEventsAdapter = new MatchEventAdapter(this);
                hostEventsFragment.setTableAdapter(hostEventsAdapter);
                // The factory captures the match id; true requests the host's events, while the
                // visitor table below passes false.
                hostEventsFragment.loaderFactory = new CursorLoaderFactory() {
                    @Override
                    public Loader<Cursor> createLoader() {
                        return new MatchEventsCursorLoader(getAppContext(), match, true);
                    }
                };
                hostEventsFragment.reloadData();
            }

            noEventsResId = matchInfo.isCancelled()
                    ? com.pridevan.lpmandroid.R.string.msg_match_cancelled
                    : com.pridevan.lpmandroid.R.string.msg_no_events;
            visitorEventsFragment.setEmptyMessage(getString(noEventsResId));
            if (!matchInfo.isCancelled()) {
                MatchEventAdapter visitorEventsAdapter = new MatchEventAdapter(this);
                visitorEventsFragment.setTableAdapter(visitorEventsAdapter);
                visitorEventsFragment.loaderFactory = new CursorLoaderFactory() {
                    @Override
                    public Loader<Cursor> createLoader() {
                        return new MatchEventsCursorLoader(getAppContext(), match, false);
                    }
                };
                visitorEventsFragment.reloadData();
            }
        }
    }

    /** Opens the match details screen.
     *  @param activity source activity
     *  @param baseMatchId id of the base match
     *  @param returningMatchId id of the returning match, -1 if there is none */
    public static void start(Activity activity, int baseMatchId, int returningMatchId)
    {
        Intent i = new Intent(activity, MatchDetailsActivity.class);
        i.putExtra(INTENT_PARAM_MATCH_ID_BASE, baseMatchId);
        i.putExtra(INTENT_PARAM_MATCH_ID_RETURNING, returningMatchId);
        // An analytics event is recorded on every open, before the activity is launched.
        BaseActivity.trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.MatchDetails, null, 0L);
        activity.startActivity(i);
    }

    /** Sets the action bar title */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be shown; no menu items are added here.
        getActionBar().setTitle(getString(com.pridevan.lpmandroid.R.string.title_activity_match_details));
        return true;
    }

    public static void start(Activity activity, MatchInfo.DoubleMatch doubleMatch) {
        // A missing returning match maps to -1, which hides the connected match button in
        // onCreate.
        start(activity, doubleMatch.getBaseMatch().getId(), doubleMatch.getReturningMatch() != null ? doubleMatch.getReturningMatch().getId() : -1);
    }
}
