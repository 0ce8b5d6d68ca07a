/*
 * Runs the user's own team match as a minute-by-minute simulation on a background AsyncTask and
 * shows time, score, commentary, a pressure bar and one event table per team. onCreate loads the
 * cached MatchInfo and the engine's MatchInProgress, wires the fragments and the two buttons, and
 * the start/pause button lazily builds the task, then either starts it or cancels it to pause. The
 * worker writes time, score and pressure into matchInProgress and stores events in the database,
 * and hands each minute's commentary to the UI thread through a concurrent queue filled just
 * before every publishProgress call. A cancelled run (pause, injury, substitution or back) saves
 * the match in progress, while a completed run settles money and statistics, then a second task
 * does post-match processing and closes the activity.
 */
package com.pridevan.lpmandroid.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.adapters.MatchEventAdapter;
import com.pridevan.lpmandroid.controls.MessageBox;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.MatchEventKinds;
import com.pridevan.lpmandroid.engine.MatchInProgress;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.engine.PlayerEvent;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.MatchPressureFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.loaders.MatchEventsCursorLoader;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.CalendarMonth;
import com.pridevan.lpmandroid.models.FansBrawlPenalty;
import com.pridevan.lpmandroid.models.Infrastructure;
import com.pridevan.lpmandroid.models.KeyValue;
import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.SelectedTeamPlayerMatch;
import com.pridevan.lpmandroid.models.Statistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import junit.framework.Assert;

/**
 * Activity designed to simulate my team match.
 */
public class MatchMyTeamActivity extends BaseActivity {
    /**
     * Pressure change applied when an attack fails: a positive value pushes pressure toward the
     * host and a negative one toward the visitor, as the worker passes -pressureStep for visitor
     * misses.
     */
    static int pressureStep = 10;
    /**
     * Pressure change for a goal, twice the miss step, i.e. 20 for the host and -20 for the
     * visitor.
     */
    static int bigPressureStep = pressureStep * 2;
    /**
     * Read from the "MATCH_ID" extra; both loader factories read this field each time they build a
     * loader, so reloads always query the current match.
     */
    int matchId = 0;
    /**
     * True when either the stored MatchInfo or the "IS_FRIENDLY_MATCH" extra says friendly; it
     * selects the friendly timetable and raises the substitution limit from 3 to 6. The post-match
     * and settlement branches read matchInfo.isFriendly() instead.
     */
    boolean isFriendly;
    /**
     * Pause between simulated minutes, derived as (100 - speed) * 10; a speed setting of 70 gives
     * 300 ms and a setting of 100 gives 0 ms.
     */
    int tickDelayMs;
    /**
     * Minimum pause after a minute that produced commentary, in milliseconds: the commentary time
     * setting is in seconds, so 3 becomes 3000 ms.
     */
    int commentaryDelayMs;
    /**
     * Percentage threshold compared with AppUtils.randomBelow(100) before a failed attack gets a
     * miss commentary; 0 never adds one and a larger value adds them more often.
     */
    int commentaryChance;
    /**
     * Passed to computeTeamStrengths; a value above 0 is treated as a league match
     * (pickEventPlayer flags and achievement counters), otherwise as a cup match.
     */
    int leagueTimetable;
    /**
     * The views below are set once in onCreate and touched only from UI-thread callbacks, never
     * from doInBackground.
     */
    TextView timeView;
    TextView scoreView;
    TextView commentsView;
    ProgressBar progressBar;
    /**
     * Event tables reload through their loaderFactory, which builds a MatchEventsCursorLoader for
     * one side of this match.
     */
    TableWithHeaderFragment hostEventsFragment;
    TableWithHeaderFragment visitorEventsFragment;
    MatchPressureFragment pressureFragment;
    /**
     * The substitute button is disabled together with start/pause once the match has been
     * performed.
     */
    Button substituteButton;
    Button startPauseButton;
    /**
     * Built lazily by the start/pause click and reset to null in onCancelled and onPostExecute,
     * because an AsyncTask instance can execute only once and the next press must build a new one.
     */
    AsyncTask<Void, Integer, Void> matchTask;
    /* cached values */
    MatchInfo matchInfo;
    /**
     * Engine-owned live match state shared by both threads: the worker updates time, score,
     * pressure and shootout counters, and onProgressUpdate reads them to refresh the views.
     */
    MatchInProgress matchInProgress;
    /**
     * Set on the worker thread for each minute and passed on with publishProgress, which decides
     * which event tables reload.
     */
    boolean hostEventsChanged = false;
    /**
     * Visitor counterpart of hostEventsChanged; both are reset to false at the start of each
     * regular minute and set to true when that side gets a new event.
     */
    boolean visitorEventsChanged = false;
    /**
     * Text of the current minute's commentary on the worker thread; reset to null every minute,
     * and a non-null value both fills the queue entry and lengthens the following sleep.
     */
    String commentary = null;
    /**
     * One commentary per publishProgress call, empty when there is none; polled in onProgressUpdate.
     */
    private final ConcurrentLinkedQueue<String> publishedCommentaries = new ConcurrentLinkedQueue<String>();
    /**
     * Comment templates loaded on the first run and kept for later runs; the worker swaps "$$" for
     * the player label of the scorer or shooter.
     */
    String[] goalComments;
    /**
     * Index into either template array uses AppUtils.randomBelow(length), so both arrays must be
     * non-empty for the switch and the goal/miss branches to work.
     */
    String[] missComments;
    /**
     * Cache of labels built by getPlayerLabel, keyed by player id, so repeated events for one
     * player hit the database only once.
     */
    private SparseArray<String> playerNames = new SparseArray<String>();
    /**
     * Player id that caused the worker to pause the match, or -1 when none; written on the worker
     * before cancel(true) and read and reset in onCancelled.
     */
    int injuredPlayerId = -1;

    /**
     * Renders the minute as a bare decimal number, e.g. 45 becomes "45".
     */
    private static String formatTime(int timeInMinutes) {
        return String.format("%1$d", timeInMinutes);
    }

    /**
     * Starts my team match in simulation mode.
     * @param activity Activity used to start another activity.
     * @param matchId Match id.
     */
    public static void startMatch(Activity activity, int matchId) {
        // Always passes IS_FRIENDLY_MATCH as false, so friendliness then comes only from the
        // stored MatchInfo.
        Intent intent = new Intent(activity, MatchMyTeamActivity.class);
        intent.putExtra("MATCH_ID", matchId);
        intent.putExtra("IS_FRIENDLY_MATCH", false);
        // Records the start of an own-team match in analytics before the activity is launched.
        trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.MyTeamMatch, null, 0L);
        activity.startActivity(intent);
    }

    /**
     * Builds the screen only when the database is open, the match exists and a MatchInProgress is
     * available; each failure finishes the activity, and the click listeners created here drive
     * every later step of the match.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, and the background resource
        // id must be set before applyBackground reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_my_team);
        /* set background image */
        backgroundResId = R.drawable.background_match;
        applyBackground();
        /* get settings from AppSettings */
        tickDelayMs = (100 - AppSettings.getMyMatchSpeed()) * 10;
        commentaryDelayMs = AppSettings.getMyMatchCommentaryTime() * 1000;
        commentaryChance = AppSettings.getMyMatchCommentary();
        /* load match details */
        Bundle extras = this.getIntent().getExtras();
        matchId = extras.getInt("MATCH_ID");
        // A match id of -1 or a closed database skips everything and shows the already-performed
        // alert instead.
        if ((matchId != -1) && (LpmDatabase.isDatabaseOpen())) {
            matchInfo = LpmDatabase.getInstance().getMatchById(matchId);
            // finish() does not stop onCreate, so the rest of setup sits in the else branch to
            // avoid touching a null matchInfo.
            if (matchInfo == null) {
                log("WARNING: no matchInfo in MatchMyTeamActivity ==> exiting, matchId: " + matchId);
                finish();
            } else {
                /* analyze match */
                isFriendly = (matchInfo.isFriendly() || extras.getBoolean("IS_FRIENDLY_MATCH"));
                if (isFriendly) {
                    leagueTimetable = GameEngine.getInstance().friendlyTimetable;
                } else {
                    // League matches take the timetable from the competition of the match's stage;
                    // friendlies use the engine's friendly timetable.
                    leagueTimetable = GameEngine.getInstance().getCalendar().getCompetitionStage(matchInfo.getCompetitionStageId())
                            .competition.getLeagueTimetable();
                }
                // The spectator count is computed only when it is zero or negative and not -2,
                // then written back with insertMatchInfo so re-opening the screen reuses the
                // cached number; -2 is left untouched.
                if ((matchInfo.getSpectatorsCount() <= 0) && (matchInfo.getSpectatorsCount() != -2)) {
                    /* compute spectators count and cache it for the match */
                    matchInfo.setSpectatorsCount(GameEngine.getInstance().computeSpectatorsCount(matchInfo, isFriendly));
                    LpmDatabase.getInstance().insertMatchInfo(matchInfo);
                }
                /* check if match in progress is valid */
                matchInProgress = GameEngine.getInstance().getMatchInProgress();
                if (matchInProgress == null) {
                    log("WARNING: no matchInProgress in MatchMyTeamActivity ==> exiting");
                    finish();
                } else {
                    /* refresh team data - only for match day */
                    if (matchInProgress.getCurrentTime() < 2) {
                        matchInProgress.refreshMyTeamInfo();
                        // Both squads are required by the simulation; the explicit return is
                        // needed because finish() alone would let the view setup continue.
                        if ((matchInProgress.getSelectedPlayersTeamHost() == null) || (matchInProgress.getSelectedPlayersTeamVisitor() == null)) {
                            log(String.format("Host or visitor squad not set! matchInfo: %s, matchInProgress: %s",
                                    matchInfo.toString(),
                                    matchInProgress.toString()));
                            String message = getString(R.string.msg_no_squad_selected);
                            showMessage(MessageType.WARNING, message, 0);
                            finish();
                            return;
                        }
                    }
                    /* update UI */
                    TextView txtHost = (TextView) findViewById(R.id.txt_team_host);
                    Assert.assertNotNull(txtHost);
                    txtHost.setText(matchInfo.getTeamHostName());
                    TextView txtVisitor = (TextView) findViewById(R.id.txt_team_visitor);
                    Assert.assertNotNull(txtVisitor);
                    txtVisitor.setText(matchInfo.getTeamVisitorName());
                    scoreView = (TextView) findViewById(R.id.txt_score);
                    Assert.assertNotNull(scoreView);
                    // The initial score comes from the stored MatchInfo; during the run
                    // onProgressUpdate switches to the live score in matchInProgress.
                    scoreView.setText(String.format("%1$d : %2$d", matchInfo.getGoalsScoredHost(), matchInfo.getGoalsScoredVisitor()));
                    timeView = (TextView) findViewById(R.id.txt_time);
                    Assert.assertNotNull(timeView);
                    timeView.setText(formatTime(matchInProgress.getCurrentTime()));
                    // The time view is dimmed while no simulation runs; onPreExecute brightens it
                    // and onCancelled/onPostExecute dim it again.
                    ViewUtils.setEnabledAlpha(timeView, false);
                    commentsView = (TextView) findViewById(R.id.txt_comments);
                    Assert.assertNotNull(commentsView);
                    commentsView.setText("");
                    /* pressure fragment */
                    pressureFragment = (MatchPressureFragment)getFragmentManager().findFragmentById(R.id.frag_pressure);
                    Assert.assertNotNull(pressureFragment);
                    pressureFragment.setPressure(matchInProgress.getPressure());

                    // The progress bar only becomes visible when the finished match is being
                    // processed after the last minute.
                    progressBar = (ProgressBar) findViewById(R.id.id_progress_bar);
                    Assert.assertNotNull(progressBar);

                    /* get events table fragment for the host team */
                    hostEventsFragment = (TableWithHeaderFragment)getFragmentManager().findFragmentById(R.id.frag_events_host);
                    Assert.assertNotNull(hostEventsFragment);
                    hostEventsFragment.setHeaderLayout(R.layout.row_match_event);
                    hostEventsFragment.setEmptyMessage(getString(R.string.msg_no_events));
                    /* create table adapter and attach it to the fragment */
                    MatchEventAdapter hostEventsAdapter = new MatchEventAdapter(this);
                    hostEventsFragment.setTableAdapter(hostEventsAdapter);
                    /* create match events loader factory to reload when list changes */
                    hostEventsFragment.loaderFactory = new CursorLoaderFactory() {
                        @Override
                        public Loader<Cursor> createLoader() {
                            return new MatchEventsCursorLoader(getAppContext(), matchId, true);
                        }
                    };
                    // Initial load so a resumed match shows its earlier events before the
                    // simulation runs.
                    hostEventsFragment.reloadData();

                    /* get events table fragment for the visitor team */
                    visitorEventsFragment = (TableWithHeaderFragment)getFragmentManager().findFragmentById(R.id.frag_events_visitors);
                    Assert.assertNotNull(visitorEventsFragment);
                    visitorEventsFragment.setHeaderLayout(R.layout.row_match_event);
                    visitorEventsFragment.setEmptyMessage(getString(R.string.msg_no_events));
                    /* create table adapter and attach it to the fragment */
                    MatchEventAdapter visitorEventsAdapter = new MatchEventAdapter(this);
                    visitorEventsFragment.setTableAdapter(visitorEventsAdapter);
                    /* create match events loader factory to reload when list changes */
                    visitorEventsFragment.loaderFactory = new CursorLoaderFactory() {
                        @Override
                        public Loader<Cursor> createLoader() {
                            // The boolean false selects the visitor team's events for this match.
                            return new MatchEventsCursorLoader(getAppContext(), matchId, false);
                        }
                    };
                    visitorEventsFragment.reloadData();
                    /* start/pause button */
                    startPauseButton = (Button) findViewById(R.id.btn_start_pause);
                    Assert.assertNotNull(startPauseButton);
                    startPauseButton.setText(R.string.lbl_match_start);
                    // One listener serves start, pause and resume: it creates the task if none
                    // exists, cancels it when it is running, and otherwise starts it unless the
                    // match is already performed.
                    startPauseButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final MatchMyTeamActivity activity = MatchMyTeamActivity.this;
                                // With a closed database the click does nothing at all.
                                if (LpmDatabase.isDatabaseOpen()) {
                                    // Squads may still be missing for a resumed match, since the
                                    // refresh in onCreate only checks them before minute 2.
                                    if ((activity.matchInProgress.getSelectedPlayersTeamHost() == null) || (activity.matchInProgress.getSelectedPlayersTeamVisitor() == null)) {
                                        String message = activity.getString(R.string.msg_unable_to_play_match_no_squads);
                                        activity.showInfo(message);
                                        return;
                                    }
                                    if (matchTask == null) {
                                        /* create an async match simulation task */
                                        matchTask = new AsyncTask<Void, Integer, Void>() {
                                            // Runs on the UI thread before the worker; clearing
                                            // the queue keeps queued commentaries paired
                                            // one-to-one with this run's progress updates, and
                                            // beginBackgroundWork is balanced by endBackgroundWork
                                            // in onCancelled or onPostExecute.
                                            @Override
                                            protected void onPreExecute() {
                                                super.onPreExecute();
                                                publishedCommentaries.clear();
                                                GameEngine.beginBackgroundWork();
                                                // start time refreshing
                                                ViewUtils.setEnabledAlpha(timeView, true);
                                                // start score refreshing
                                                ViewUtils.setEnabledAlpha(scoreView, true);
                                            }

                                            // The whole simulation, including database writes,
                                            // runs here off the UI thread.
                                            @Override
                                            protected Void doInBackground(Void... unused) {
                                                return simulateMatch();
                                            }

                                            // Runs on the UI thread and uses the values the
                                            // worker published. The event tables reload only when the
                                            // worker flags a change.
                                            @Override
                                            protected void onProgressUpdate(Integer... progress) {
                                                /* refresh time, events count... */
                                                // update time text field
                                                timeView.setText(formatTime(matchInProgress.getCurrentTime()));
                                                // update score text field
                                                scoreView.setText(String.format("%1$d : %2$d",
                                                        matchInProgress.getScoreHost(),
                                                        matchInProgress.getScoreVisitor()));
                                                // One entry was added just before each
                                                // publishProgress, so a poll here takes this
                                                // update's commentary; an empty string or an empty
                                                // queue clears the comments line.
                                                String shownCommentary = publishedCommentaries.poll();
                                                if ((shownCommentary != null) && (shownCommentary.length() > 0)) {
                                                    // update comments
                                                    commentsView.setText(shownCommentary);
                                                } else {
                                                    // clear comments
                                                    commentsView.setText("");
                                                }
                                                // Flags arrive as 1 or 0; a non-zero first value
                                                // reloads the host table and a non-zero second value
                                                // reloads the visitor table.
                                                if ((progress.length > 0) && (progress[0] != 0)) {
                                                    // refresh host team's events table
                                                    hostEventsFragment.reloadData();
                                                }
                                                if ((progress.length > 1) && (progress[1] != 0)) {
                                                    // refresh visitor team's events table
                                                    visitorEventsFragment.reloadData();
                                                }
                                                // update pressure bar
                                                pressureFragment.setPressure(matchInProgress.getPressure());
                                                if (pressureFragment.isAdded() && (pressureFragment.pressureView != null)) {
                                                    pressureFragment.pressureView.invalidate();
                                                }
                                            }

                                            // Called on the UI thread instead of onPostExecute
                                            // once a cancelled run returns: it resets the UI to
                                            // resume, reloads both tables, offers the injury
                                            // substitution if the worker requested one, and saves
                                            // the live match state.
                                            @Override
                                            protected void onCancelled(Void unused) {
                                                super.onCancelled(unused);
                                                // stop time refreshing
                                                ViewUtils.setEnabledAlpha(timeView, false);
                                                // stop score refreshing
                                                ViewUtils.setEnabledAlpha(scoreView, false);
                                                // The resume label tells the next press of the same
                                                // button to build and start a new task from the
                                                // saved minute.
                                                startPauseButton.setText(R.string.lbl_match_resume);
                                                // Balances beginBackgroundWork in onPreExecute for
                                                // a cancelled run.
                                                GameEngine.endBackgroundWork();
                                                hostEventsFragment.reloadData();
                                                visitorEventsFragment.reloadData();
                                                /* simulation paused because of an injury of my player ==> offer a substitution */
                                                if (injuredPlayerId != -1) {
                                                    // The injured player is searched in the main squad;
                                                    // its name is filled first because the dialog title
                                                    // uses it.
                                                    SelectedTeamPlayerMatch injuredPlayer = SelectedTeamPlayerMatch.findSelectedPlayer(matchInProgress.getMyTeamSelectedPlayersMain(), injuredPlayerId);
                                                    if (injuredPlayer != null) {
                                                        injuredPlayer.setPlayerName(getPlayerLabel(injuredPlayerId));
                                                        showSubstitutionDialog(injuredPlayer);
                                                    } else {
                                                        reportException(new IllegalArgumentException("Unable to find playerId: " + injuredPlayerId));
                                                    }
                                                    // Reset so a later manual pause does not reopen the
                                                    // substitution dialog for the same injury.
                                                    injuredPlayerId = -1;
                                                }
                                                // Persists the paused state, including the minute
                                                // after the pause point set by the worker.
                                                GameEngine.getInstance().saveMatchInProgress(matchInProgress);
                                                matchTask = null;
                                            }

                                            // Called on the UI thread when the run ends without
                                            // cancellation, either at the final minute, at the
                                            // break minute, after scheduling extra time, or when a
                                            // shootout is required.
                                            @Override
                                            protected void onPostExecute(Void unused) {
                                                // Balances beginBackgroundWork from onPreExecute
                                                // before anything else here can fail.
                                                GameEngine.endBackgroundWork();
                                                matchTask = null;
                                                // stop time refreshing
                                                ViewUtils.setEnabledAlpha(timeView, false);
                                                // stop score refreshing
                                                ViewUtils.setEnabledAlpha(scoreView, false);
                                                /* refresh match info */
                                                hostEventsFragment.reloadData();
                                                visitorEventsFragment.reloadData();
                                                /* change button */
                                                startPauseButton.setText(R.string.lbl_match_start);
                                                /* check if match is played ==> finished ==> disable buttons and go home */
                                                if (matchInfo.isPerformed()) {
                                                    ViewUtils.setEnabledAlpha(startPauseButton, false);
                                                    ViewUtils.setEnabledAlpha(substituteButton, false);
                                                    /* hide pressure fragment to show a progress bar */
                                                    try {
                                                        if (!isFinishing()) {
                                                            getFragmentManager().beginTransaction().hide(pressureFragment).commitAllowingStateLoss();
                                                            progressBar.setVisibility(View.VISIBLE);
                                                        }
                                                    } catch (Exception unused2) {
                                                        log(unused2.getMessage());
                                                    }
                                                    /* finish the match in background, then close the activity */
                                                    new AsyncTask<Void, Integer, Void>() {
                                                        @Override
                                                        protected Void doInBackground(Void... unused) {
                                                            finishMatchInBackground();
                                                            return null;
                                                        }

                                                        // Closes the activity after processing unless it is
                                                        // already finishing, which avoids a second finish
                                                        // call.
                                                        @Override
                                                        protected void onPostExecute(Void unused) {
                                                            super.onPostExecute(unused);
                                                            /* check if activity is finishing ==> application is exiting */
                                                            if (!isFinishing()) {
                                                                finish();
                                                            }
                                                        }

                                                        // Friendly matches post a news item and run three
                                                        // training sessions in one transaction; other
                                                        // matches update achievements and recompute the
                                                        // current game event in another transaction. Any
                                                        // exception is reported and the open transaction
                                                        // rolled back, and endBackgroundWork runs in every
                                                        // case.
                                                        private Void finishMatchInBackground() {
                                                            try {
                                                                GameEngine.beginBackgroundWork();
                                                                if (matchInfo.isFriendly()) {
                                                                     /* process after friendly match */
                                                                    NewsManager.getInstance().postCompetitionStageMessage(
                                                                            String.format(getString(R.string.news_friendly_match_performed),
                                                                                    matchInfo.getTeamHostName(),
                                                                                    matchInfo.getTeamVisitorName(),
                                                                                    matchInfo.getResult()));
                                                                    GameEngine engine = GameEngine.getInstance();
                                                                    /* perform training 3 times */
                                                                    LpmDatabase.getInstance().beginNamedTransaction("performTrainingForMyTeamAfterFriendlyMatch");
                                                                    // Training is repeated exactly three times inside
                                                                    // one named transaction, so either all three are
                                                                    // committed or none.
                                                                    for (int i = 0; i < 3; i++) {
                                                                        engine.performMyTeamTraining();
                                                                    }
                                                                    LpmDatabase.getInstance().endNamedTransaction("performTrainingForMyTeamAfterFriendlyMatch");
                                                                } else {
                                                                    /* process after current league game event */
                                                                    GameEngine engine = GameEngine.getInstance();
                                                                    // All groups' matches of the current calendar event
                                                                    // are collected so processGroupMatches can recompute
                                                                    // the whole event with this result.
                                                                    CalendarMonth.Event currentEvent = engine.getCalendar().getCurrentGameEvent();
                                                                    MatchInfo matches[] = currentEvent.getMatchInfosForAllGroups();
                                                                    LpmDatabase.getInstance().beginNamedTransaction("processCurrentGameEventAfter");
                                                                    /* check if match has been performed and the achievement is in action */
                                                                    if (GameEngine.getInstance().isAchievementsEnabled() && !matchInfo.isFriendly()) {
                                                                        // A win is counted only for the user's side: host
                                                                        // with more goals or visitor with more goals, e.g.
                                                                        // user as visitor and a 1:3 result gives true.
                                                                        boolean isWin = (((matchInfo.getTeamHostId() == GameEngine.getInstance().myTeamId) && (matchInfo.getGoalsScoredHost() > matchInfo.getGoalsScoredVisitor())) || ((matchInfo.getTeamVisitorId() == GameEngine.getInstance().myTeamId) && (matchInfo.getGoalsScoredHost() < matchInfo.getGoalsScoredVisitor())));
                                                                        boolean isDraw = (matchInfo.getGoalsScoredHost() == matchInfo.getGoalsScoredVisitor());
                                                                        // Absolute goal difference, e.g. a 5:1 result gives
                                                                        // 4.
                                                                        int goalDifference = Math.abs(matchInfo.getGoalsScoredHost() - matchInfo.getGoalsScoredVisitor());
                                                                        // The stored streak is read before updating; the
                                                                        // local copy is incremented below and used to size
                                                                        // achievement increments.
                                                                        int winsInRow = LpmDatabase.getInstance().getWinsInRowAchievement();
                                                                        // Same rule as in the simulation: a positive
                                                                        // timetable means league, otherwise the cup counters
                                                                        // are used.
                                                                        boolean isLeague = (leagueTimetable > 0);
                                                                        // On a win the stored streak becomes one more than
                                                                        // the stored value and the league or cup win counter
                                                                        // grows.
                                                                        if ((!isDraw) && (isWin)) {
                                                                            winsInRow++;
                                                                            LpmDatabase db = LpmDatabase.getInstance();
                                                                            int value = 1 + db.getWinsInRowAchievement();
                                                                            db.putMiscInt("achievement_wins_in_row", value);
                                                                            incrementEventCounter(isLeague ? GameEngine.LEAGUE_WIN_EVENT : GameEngine.CUP_WIN_EVENT);
                                                                        } else {
                                                                            /* loose or draw -> reset statistics */
                                                                            LpmDatabase.getInstance().resetWinsInRowAchievement();
                                                                            if (isDraw) {
                                                                                incrementEventCounter(isLeague ? GameEngine.LEAGUE_DRAW_EVENT : GameEngine.CUP_DRAW_EVENT);
                                                                            }
                                                                        }
                                                                        /* get first win achievement */
                                                                        if (!isAchievementUnlocked(R.string.achievement_first_win)) {
                                                                            if (isWin) {
                                                                                unlockAchievement(R.string.achievement_first_win);
                                                                                // The streak restarts after the first win unlocks,
                                                                                // so counting toward the 5-win tier begins from
                                                                                // zero.
                                                                                LpmDatabase.getInstance().resetWinsInRowAchievement();
                                                                            }
                                                                        } else {
                                                                            /* get 5 wins achievement */
                                                                            if (!isAchievementUnlocked(R.string.achievement_win_5_matches)) {
                                                                                if (isWin) {
                                                                                    incrementAchievement(R.string.achievement_win_5_matches, winsInRow);
                                                                                    // After the fifth counted win the streak restarts so
                                                                                    // the 10-win tier counts from zero.
                                                                                    if (winsInRow == 5) {
                                                                                        LpmDatabase.getInstance().resetWinsInRowAchievement();
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                if (!isAchievementUnlocked(R.string.achievement_win_10_matches)) {
                                                                                    if (isWin) {
                                                                                        incrementAchievement(R.string.achievement_win_10_matches, winsInRow);
                                                                                        // After the tenth counted win the streak restarts
                                                                                        // for the 15-win tier.
                                                                                        if (winsInRow == 10) {
                                                                                            LpmDatabase.getInstance().resetWinsInRowAchievement();
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    if (!isAchievementUnlocked(R.string.achievement_win_15_matches)) {
                                                                                        if (isWin) {
                                                                                            incrementAchievement(R.string.achievement_win_15_matches, winsInRow);
                                                                                        }
                                                                                    }
                                                                                }

                                                                            }
                                                                        }
                                                                        /* win with 4+ goals difference */
                                                                        if (isWin && (goalDifference >= 4)) {
                                                                            unlockAchievement(R.string.achievement_relentless);
                                                                        }
                                                                    }

                                                                    /* recompute current game event */
                                                                    engine.processGroupMatches(currentEvent, matches, true, 0, null);
                                                                    // end DB transaction
                                                                    LpmDatabase.getInstance().endNamedTransaction("processCurrentGameEventAfter");
                                                                }
                                                            } catch (Exception exc) {
                                                                // Failures are reported under a fixed tag and the
                                                                // still-open transaction is rolled back, so no
                                                                // partial game-event update remains.
                                                                reportException(exc, "My Team Match processCurrentGameEventAfter");
                                                                LpmDatabase.rollbackOpenTransaction();
                                                            }
                                                            GameEngine.endBackgroundWork();
                                                            return null;
                                                        }
                                                    }.execute();
                                                }
                                            }

                                            /**
                                             * Simulates my team match. Could be run in other thread!
                                             * @return Null value.
                                             */
                                            private Void simulateMatch() {
                                                // next minute to perform simulation
                                                int timeIndex = matchInProgress.getCurrentTime();
                                                int matchDuration = matchInProgress.getDuration();
                                                int teamHostId = matchInProgress.getTeamHostId();
                                                int teamVisitorId = matchInProgress.getTeamVisitorId();
                                                int earliestGoalTime = matchInProgress.getMinuteToStartScoring();
                                                final GameEngine engine = GameEngine.getInstance();
                                                SelectedTeamPlayerMatch[] selectedHostPlayers = matchInProgress.getSelectedPlayersTeamHost();
                                                SelectedTeamPlayerMatch[] selectedVisitorPlayers = matchInProgress.getSelectedPlayersTeamVisitor();
                                                int selectedFormationIndexHost = matchInProgress.getFormationIndexHost();
                                                int selectedFormationIndexVisitor = matchInProgress.getFormationIndexVisitor();
                                                // Index 0 is used as the attacking value and index 1
                                                // as the defending value when isAttackSuccessful
                                                // compares the two sides.
                                                int[] hostStrengths = engine.computeTeamStrengths(teamHostId, leagueTimetable, selectedHostPlayers, selectedFormationIndexHost);
                                                int[] visitorStrengths = engine.computeTeamStrengths(teamVisitorId, leagueTimetable, selectedVisitorPlayers, selectedFormationIndexVisitor);
                                                // boost strengths of my team
                                                if (engine.myTeamStrengthBoost > 1.0f) {
                                                    if (teamHostId == engine.myTeamId) {
                                                        hostStrengths[0] = (int) (hostStrengths[0] * engine.myTeamStrengthBoost);
                                                        hostStrengths[1] = (int) (hostStrengths[1] * engine.myTeamStrengthBoost);
                                                    } else {
                                                        visitorStrengths[0] = (int) (visitorStrengths[0] * engine.myTeamStrengthBoost);
                                                        visitorStrengths[1] = (int) (visitorStrengths[1] * engine.myTeamStrengthBoost);
                                                    }
                                                }
                                                // The caps below come from the boosted strengths: a
                                                // total goal cap per team, a maximum difference, and
                                                // the usual goals passed to canScore.
                                                GameEngine.TeamStrengths teamStrengths = new GameEngine.TeamStrengths(hostStrengths, visitorStrengths);
                                                int maxScoreGoals = teamStrengths.maxScoreGoals;
                                                int maxScoreGoalsDifference = teamStrengths.maxScoreGoalsDifference;
                                                int hostUsualGoals = teamStrengths.hostUsualGoals;
                                                int visitorUsualGoals = teamStrengths.visitorUsualGoals;
                                                Map<Integer, MatchEventKinds> timeEvents = matchInProgress.getTimeEvents();
                                                // Minute in which an event or attack was last
                                                // handled; a minute equal to it skips the goal
                                                // checks, which limits each minute to one such
                                                // outcome.
                                                int timeToSearch = 0;
                                                boolean isLeagueMatch = (leagueTimetable > 0);
                                                int lastGoalTime = 0;
                                                // Minimum gap between goals: 9 minutes when the cap
                                                // exceeds 4 goals, otherwise 6; a goal needs
                                                // timeIndex - lastGoalTime above it, e.g. last goal
                                                // at 20 with gap 6 allows the next at 27.
                                                int penaltyMinGoalDelay = (maxScoreGoals > 4) ? 9 : 6;

                                                // Local copies of the score are used for caps and
                                                // canScore; matchInProgress is incremented in step
                                                // so the UI and a saved pause see the same values.
                                                int hostGoals = matchInProgress.getScoreHost();
                                                int visitorGoals = matchInProgress.getScoreVisitor();
                                                // Set only when the break minute is reached, which
                                                // ends this run without marking the match performed.
                                                boolean matchEnded = false;
                                                // set players before simulation
                                                engine.setMatchPlayers(selectedHostPlayers, selectedVisitorPlayers);
                                                // get goal/miss comments
                                                if (goalComments == null) {
                                                    goalComments = GameEngine.getGoalComments();
                                                }
                                                if (missComments == null) {
                                                    missComments = GameEngine.getMissComments();
                                                }
                                                // init penalty shootouts
                                                int break_time = matchInProgress.getBreakTime();
                                                int penaltyShootoutsHostGoals = matchInProgress.getScoreHostPenaltyShoots();
                                                int penaltyShootoutsVisitorGoals = matchInProgress.getScoreVisitorPenaltyShoots();
                                                try {
                                                    // init task
                                                    hostEventsChanged = visitorEventsChanged = true;
                                                    // process penalty shootouts
                                                    while (matchInProgress.isPenaltyShootoutsRequired()) {
                                                        // simulate penalties
                                                        for (int series = matchInProgress.getPenaltyShootoutsSeriePerformed(); (series < matchInProgress.getPenaltyShootoutsSeriesRequired()) && (!isCancelled()); series++) {
                                                            // home team
                                                            boolean isHome = true;
                                                            // Each shot scores with probability 0.65; a scorer
                                                            // id of -1 means no goal and no event, though the
                                                            // series still counts.
                                                            if (AppUtils.randomDouble() < 0.65) {
                                                                // host team scored!
                                                                int scorerId = engine.pickEventPlayer(MatchEventKinds.RW_StrzelonoBramkeKarny, isHome, isLeagueMatch);
                                                                if (scorerId != -1) {
                                                                    // Shootout goals also raise the match score, so the
                                                                    // stored final score includes them.
                                                                    hostGoals++;
                                                                    penaltyShootoutsHostGoals++;
                                                                    // increase score
                                                                    matchInProgress.incScoreHost();
                                                                    // event: host team scored (penalty)!
                                                                    GameEngine.storeMatchEvent(matchId, isHome, MatchEventKinds.RW_StrzelonoBramkeKarny, 0, scorerId);
                                                                    // The player at index 0 of the conceding side is
                                                                    // charged with the goal when present and still in
                                                                    // the squad, and the total is saved to the database.
                                                                    if ((selectedVisitorPlayers[0] != null) && (!selectedVisitorPlayers[0].isRemovedFromSquad())) {
                                                                        selectedVisitorPlayers[0].increaseGoalsLost();
                                                                        LpmDatabase.getInstance().setTeamPlayerGoalsLost(selectedVisitorPlayers[0].getPlayerId(), selectedVisitorPlayers[0].getGoalsLost());
                                                                    }
                                                                }
                                                            } else {
                                                                // event: host team missed (penalty)!
                                                                int shooterId = engine.pickEventPlayer(MatchEventKinds.RW_NieStrzelonoBramkiKarny, isHome, isLeagueMatch);
                                                                if (shooterId != -1) {
                                                                    // Shootout misses are stored at minute 0, like
                                                                    // shootout goals.
                                                                    GameEngine.storeMatchEvent(matchId, isHome, MatchEventKinds.RW_NieStrzelonoBramkiKarny, 0, shooterId);
                                                                }
                                                            }
                                                            // visitor team
                                                            isHome = false;
                                                            if (AppUtils.randomDouble() < 0.65) {
                                                                // visitor team scored!
                                                                int scorerId = engine.pickEventPlayer(MatchEventKinds.RW_StrzelonoBramkeKarny, isHome, isLeagueMatch);
                                                                if (scorerId != -1) {
                                                                    visitorGoals++;
                                                                    penaltyShootoutsVisitorGoals++;
                                                                    // increase score
                                                                    matchInProgress.incScoreVisitor();
                                                                    // event: visitor team scored (penalty)!
                                                                    GameEngine.storeMatchEvent(matchId, isHome, MatchEventKinds.RW_StrzelonoBramkeKarny, 0, scorerId);
                                                                    if ((selectedHostPlayers[0] != null) && (!selectedHostPlayers[0].isRemovedFromSquad())) {
                                                                        selectedHostPlayers[0].increaseGoalsLost();
                                                                        LpmDatabase.getInstance().setTeamPlayerGoalsLost(selectedHostPlayers[0].getPlayerId(), selectedHostPlayers[0].getGoalsLost());
                                                                    }
                                                                }
                                                            } else {
                                                                // event: visitor team missed (penalty)!
                                                                int shooterId = engine.pickEventPlayer(MatchEventKinds.RW_NieStrzelonoBramkiKarny, isHome, isLeagueMatch);
                                                                if (shooterId != -1) {
                                                                    GameEngine.storeMatchEvent(matchId, isHome, MatchEventKinds.RW_NieStrzelonoBramkiKarny, 0, shooterId);
                                                                }
                                                            }
                                                            // increase penalty shots performed
                                                            matchInProgress.incPenaltyShootoutsSeriePerformed();
                                                            // refresh UI
                                                            publishedCommentaries.add("");
                                                            publishProgress(1, 1);
                                                            // check if enough penalties were scored
                                                            if ((matchInProgress.getPenaltyShootoutsSeriesRequired() == 5) && ((Math.abs(penaltyShootoutsHostGoals - penaltyShootoutsVisitorGoals)) > ((matchInProgress.getPenaltyShootoutsSeriesRequired() - 1) - series))) {
                                                                break;
                                                            }
                                                            // sleep
                                                            Thread.sleep(tickDelayMs);
                                                        }
                                                        if (isCancelled()) {
                                                            break;
                                                        } else {
                                                            // A decided shootout clears the requirement and sets
                                                            // the duration to 0 so the minute loop is skipped
                                                            // and the match counts as performed.
                                                            if (penaltyShootoutsHostGoals != penaltyShootoutsVisitorGoals) {
                                                                matchInProgress.setPenaltyShootoutsSeriesRequired(0);
                                                                // nothing more to play
                                                                matchDuration = 0;
                                                                break;
                                                            } else {
                                                                // it's a draw, perform penalties one by one
                                                                matchInProgress.setPenaltyShootoutsSeriesRequired(1);
                                                                matchInProgress.setPenaltyShootoutsSeriePerformed(0);
                                                            }
                                                        }
                                                    }

                                                    if (!isCancelled()) {
                                                        // Minutes run through matchDuration inclusive; the
                                                        // final minute handles only time events, as the goal
                                                        // checks require a minute below matchDuration.
                                                        while ((!isCancelled()) && (timeIndex <= matchDuration)) {
                                                            // set new commentary
                                                            commentary = null;
                                                            // refresh current time
                                                            matchInProgress.setCurrentTime(timeIndex);
                                                            // Any minute other than the break minute is
                                                            // simulated; the break minute ends the run below.
                                                            if (timeIndex != break_time) {
                                                                hostEventsChanged = visitorEventsChanged = false;

                                                                // search for time events: one event at each minute
                                                                if (timeIndex > timeToSearch) {
                                                                    // Asks the engine for the next stored time event
                                                                    // after timeToSearch up to this minute; a non-null
                                                                    // event consumes the minute for goal checks.
                                                                    PlayerEvent playerEvent = engine.findTimeEvent(matchId, timeIndex, timeToSearch, timeEvents, teamHostId, teamVisitorId, isLeagueMatch);
                                                                    if (playerEvent != null) {
                                                                        // event found!
                                                                        hostEventsChanged = visitorEventsChanged = true;
                                                                        // The event's player id is used here, for the label
                                                                        // and for injuredPlayerId below.
                                                                        // A value of -1 means there is no player to comment
                                                                        // on.
                                                                        if (playerEvent.playerId == -1) {
                                                                            commentary = null;
                                                                        } else {
                                                                            String playerLabel = getPlayerLabel(playerEvent.playerId);
                                                                            // Each supported kind maps to a string or a
                                                                            // template; any other kind throws, which the outer
                                                                            // catch reports before rolling back.
                                                                            switch (playerEvent.kind) {
                                                                                case RW_ZoltaKartka:
                                                                                    commentary = String.format(getString(R.string.comment_yellow_card), playerLabel);
                                                                                    break;

                                                                                case RW_CzerwonaKartka:
                                                                                    commentary = String.format(getString(R.string.comment_red_card), playerLabel);
                                                                                    break;

                                                                                case RW_Kontuzja:
                                                                                    commentary = String.format(getString(R.string.comment_injury), playerLabel);
                                                                                    break;

                                                                                case RW_StrzelonoBramke:
                                                                                    commentary = goalComments[AppUtils.randomBelow(goalComments.length)].replace("$$", playerLabel);
                                                                                    break;

                                                                                case RW_NieStrzelonoBramki:
                                                                                    commentary = missComments[AppUtils.randomBelow(missComments.length)].replace("$$", playerLabel);
                                                                                    break;

                                                                                default:
                                                                                    throw new IllegalArgumentException("Unexpected match event's kind: " + playerEvent.kind);
                                                                            }
                                                                        }
                                                                        // Only an injury to one of my players pauses the
                                                                        // simulation, and only when a bench exists and fewer
                                                                        // substitutions than the limit have been made. The
                                                                        // limit is 3, or 6 in a friendly.
                                                                        if ((playerEvent.kind == MatchEventKinds.RW_Kontuzja) && (playerEvent.isHomeTeam == (teamHostId == engine.myTeamId)) && (matchInProgress.getMyTeamSelectedPlayersSubstitutions() != null) && (matchInProgress.getMyTeamSelectedPlayersSubstitutions().length > 0) && (matchInProgress.getSubstitutionsCount() < (isFriendly ? 3 * 2 : 3))) {
                                                                            // injured player can be substituted: pause the simulation
                                                                            injuredPlayerId = playerEvent.playerId;
                                                                            // Cancelling from inside the worker makes
                                                                            // onCancelled offer the substitution; the saved time
                                                                            // points at the next minute so the injury minute is
                                                                            // not replayed, and the break skips this minute's
                                                                            // publish.
                                                                            cancel(true);
                                                                            matchInProgress.setCurrentTime(timeIndex + 1);
                                                                            break;
                                                                        }
                                                                        // Marks the minute as used so no goal or miss is
                                                                        // simulated in the same minute as an event.
                                                                        timeToSearch = timeIndex;
                                                                    }
                                                                }
                                                                // search for goal/miss
                                                                if ((timeIndex < matchDuration) && (timeToSearch != timeIndex)) {
                                                                    // check if home team should score - who attacks home team
                                                                    if (GameEngine.isAttackSuccessful(hostStrengths[0], visitorStrengths[1], true)) {
                                                                        // host team attacks -> who scores?
                                                                        if ((timeIndex > earliestGoalTime) && ((timeIndex - lastGoalTime) > penaltyMinGoalDelay) && (hostGoals < maxScoreGoals) && (Math.abs(hostGoals - visitorGoals) < maxScoreGoalsDifference) && (GameEngine.canScore(hostGoals, hostUsualGoals, visitorUsualGoals))) {
                                                                            // host team scores!
                                                                            int scorerId = engine.pickEventPlayer(MatchEventKinds.RW_StrzelonoBramke, true, isLeagueMatch);
                                                                            // Without a scorer the minute is still consumed but
                                                                            // no goal is recorded.
                                                                            if (scorerId != -1) {
                                                                                hostGoals++;
                                                                                int assistantId = engine.pickAssistPlayer(MatchEventKinds.RE_ScoreAssist, true, isLeagueMatch, scorerId, isFriendly);
                                                                                // event: goal by host team!
                                                                                if (assistantId != -1) {
                                                                                    // The assist event is stored before the goal event,
                                                                                    // and only when an assisting player was found.
                                                                                    GameEngine.storeMatchEvent(matchId,true, MatchEventKinds.RE_ScoreAssist, timeIndex, assistantId);
                                                                                }
                                                                                GameEngine.storeMatchEvent(matchId, true, MatchEventKinds.RW_StrzelonoBramke, timeIndex, scorerId);
                                                                                if ((selectedVisitorPlayers[0] != null) && (!selectedVisitorPlayers[0].isRemovedFromSquad())) {
                                                                                    selectedVisitorPlayers[0].increaseGoalsLost();
                                                                                    LpmDatabase.getInstance().setTeamPlayerGoalsLost(selectedVisitorPlayers[0].getPlayerId(), selectedVisitorPlayers[0].getGoalsLost());
                                                                                }
                                                                                // add pressure for host, decrease for visitor
                                                                                matchInProgress.changePressure(bigPressureStep);
                                                                                // increase score
                                                                                matchInProgress.incScoreHost();
                                                                                // refresh events list
                                                                                hostEventsChanged = true;
                                                                                // save time
                                                                                lastGoalTime = timeIndex;
                                                                                // Marking the minute used blocks the visitor check,
                                                                                // so at most one goal is scored per minute.
                                                                                timeToSearch = timeIndex;
                                                                                // refresh commentary
                                                                                commentary = goalComments[AppUtils.randomBelow(goalComments.length)].replace("$$", getPlayerLabel(scorerId));
                                                                            } else {
                                                                                timeToSearch = timeIndex;
                                                                            }
                                                                        } else {
                                                                            // host team missed!

                                                                            // add pressure for host, decrease for visitor
                                                                            matchInProgress.changePressure(pressureStep);
                                                                            timeToSearch = timeIndex;
                                                                            // Miss commentary is added with the configured
                                                                            // chance and only when a shooter is found.
                                                                            if (AppUtils.randomBelow(100) < commentaryChance) {
                                                                                // set commentary
                                                                                int num = engine.pickEventPlayer(MatchEventKinds.RW_NieStrzelonoBramki, true, isLeagueMatch);
                                                                                if (num != -1) {
                                                                                    commentary = missComments[AppUtils.randomBelow(missComments.length)].replace("$$", getPlayerLabel(num));
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // Reached only when the host branch left the minute
                                                                // free, i.e. the host attack was not successful.
                                                                if ((timeIndex < matchDuration) && (timeToSearch != timeIndex)) {
                                                                    // check if visitor team should score - who attacks visitor team
                                                                    if (GameEngine.isAttackSuccessful(visitorStrengths[0], hostStrengths[1], false)) {
                                                                        // visitor team attacks -> who scores?
                                                                        if ((timeIndex > earliestGoalTime) && (visitorGoals < maxScoreGoals) && ((timeIndex - lastGoalTime) > penaltyMinGoalDelay) && (Math.abs(hostGoals - visitorGoals) < maxScoreGoalsDifference) && (GameEngine.canScore(visitorGoals, visitorUsualGoals, hostUsualGoals))) {
                                                                            // visitor team scores!
                                                                            int scorerId = engine.pickEventPlayer(MatchEventKinds.RW_StrzelonoBramke, false, isLeagueMatch);
                                                                            if (scorerId != -1) {
                                                                                visitorGoals++;
                                                                                int assistantId = engine.pickAssistPlayer(MatchEventKinds.RE_ScoreAssist, false, isLeagueMatch, scorerId, isFriendly);
                                                                                if (assistantId != -1) {
                                                                                    GameEngine.storeMatchEvent(matchId,false, MatchEventKinds.RE_ScoreAssist, timeIndex, assistantId);
                                                                                }
                                                                                // event: goal by visitor team!
                                                                                GameEngine.storeMatchEvent(matchId, false, MatchEventKinds.RW_StrzelonoBramke, timeIndex, scorerId);
                                                                                if ((selectedHostPlayers[0] != null) && (!selectedHostPlayers[0].isRemovedFromSquad())) {
                                                                                    selectedHostPlayers[0].increaseGoalsLost();
                                                                                    LpmDatabase.getInstance().setTeamPlayerGoalsLost(selectedHostPlayers[0].getPlayerId(), selectedHostPlayers[0].getGoalsLost());
                                                                                }
                                                                                // add pressure for visitor, decrease for host
                                                                                matchInProgress.changePressure(-bigPressureStep);
                                                                                // increase score
                                                                                matchInProgress.incScoreVisitor();
                                                                                // refresh events list
                                                                                visitorEventsChanged = true;
                                                                                // set time stamps
                                                                                lastGoalTime = timeToSearch = timeIndex;
                                                                                // refresh commentary
                                                                                commentary = goalComments[AppUtils.randomBelow(goalComments.length)].replace("$$", getPlayerLabel(scorerId));
                                                                            } else {
                                                                                timeToSearch = timeIndex;
                                                                            }
                                                                        } else {
                                                                            // visitor team missed!

                                                                            // add pressure for visitor, decrease for host
                                                                            matchInProgress.changePressure(-pressureStep);
                                                                            timeToSearch = timeIndex;
                                                                            if (AppUtils.randomBelow(100) < commentaryChance) {
                                                                                int num = engine.pickEventPlayer(MatchEventKinds.RW_NieStrzelonoBramki, false, isLeagueMatch);
                                                                                if (num != -1) {
                                                                                    commentary = missComments[AppUtils.randomBelow(missComments.length)].replace("$$", getPlayerLabel(num));
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // random pressure fluctuation
                                                                matchInProgress.changePressure(3 - AppUtils.randomInt(0, 6));
                                                                // refresh current time index
                                                                timeIndex++;
                                                                // The queue entry must be added before
                                                                // publishProgress so onProgressUpdate polls this
                                                                // minute's text.
                                                                publishedCommentaries.add((commentary != null) ? commentary : "");
                                                                publishProgress(hostEventsChanged ? 1 : 0, visitorEventsChanged ? 1 : 0);
                                                                // sleep with comments if any
                                                                Thread.sleep((commentary != null) ? Math.max(tickDelayMs, commentaryDelayMs) : tickDelayMs);
                                                            } else {
                                                                // break time reached: stop the simulation here
                                                                matchEnded = true;
                                                                matchInProgress.setCurrentTime(timeIndex + 1);
                                                                break;
                                                            }
                                                        }
                                                        // check match result
                                                        if (!matchEnded && !isCancelled()) {
                                                            boolean overtimeRequired = engine.requiresOvertime(hostGoals, visitorGoals, matchInfo);
                                                            if (overtimeRequired) {
                                                                // overtime or penalty shootouts?
                                                                if (break_time < 100) {
                                                                    matchInProgress.setCurrentTime(matchDuration + 1);
                                                                    // additional time
                                                                    int extendedDuration = matchDuration + AppUtils.randomInt(30, 32);
                                                                    matchInProgress.setDuration(extendedDuration);
                                                                    // break in the middle of the additional time
                                                                    matchInProgress.setBreakTime(matchDuration + AppUtils.randomInt(15, 16));
                                                                    break_time = matchInProgress.getBreakTime();
                                                                    matchDuration = extendedDuration;
                                                                } else {
                                                                    // penalty shootouts required!
                                                                    matchInProgress.setPenaltyShootoutsSeriesRequired(5);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Performed only when the minute loop finished
                                                    // normally with no shootout, break or cancellation
                                                    // pending; extra-time scheduling fails the last
                                                    // test, because matchDuration has just grown.
                                                    boolean matchIsPerformed = !matchInProgress.isPenaltyShootoutsRequired() && (!matchEnded) && (!isCancelled()) && (timeIndex >= matchDuration);
                                                    // save simulation result and event to DB
                                                    matchInfo.setGoalsScoredHost(hostGoals);
                                                    matchInfo.setGoalsScoredVisitor(visitorGoals);
                                                    if (LpmDatabase.isDatabaseOpen()) {
                                                        /* open transaction */
                                                        LpmDatabase.getInstance().beginNamedTransaction("myTeamsMatch");
                                                        if (matchIsPerformed) {
                                                            // clear all match events cache
                                                            engine.matchEventsCache = null;
                                                            // set players which have played (for me)
                                                            if (!matchInfo.isFriendly()) {
                                                                // Only competitive matches update played players and
                                                                // reduce the opponent's player pauses.
                                                                GameEngine.updatePlayedPlayers(selectedHostPlayers, selectedVisitorPlayers);
                                                                // decrease pause for other team's players
                                                                LpmDatabase.getInstance().decreaseTeamPlayersPause((matchInfo.getTeamHostId() == GameEngine.getInstance().myTeamId) ? matchInfo.getTeamVisitorId() : matchInfo.getTeamHostId());
                                                            }
                                                            // mark match as performed and announce results
                                                            matchInfo.setPerformed(true);
                                                            // check if bribe was performed
                                                            int bribeAmount = matchInProgress.getBribeAmount();
                                                            // flag match has normally been finished
                                                            engine.markMatchFinished();
                                                            // clear MyMatchToPlayId settings
                                                            LpmDatabase.getInstance().clearMyMatchToPlayId();
                                                            // if match was finished normally, let continue with on-closing stuff
                                                            if (bribeAmount > 0) {
                                                                // A paid bribe is punished with 25% chance when that
                                                                // setting is active: an expense, a business news
                                                                // item, and the match flagged cancelled.
                                                                if (AppSettings.isPzpnActive() && (AppUtils.randomDouble() < 0.25d)) {
                                                                    // bribe penalty
                                                                    int penalty = GameEngine.getInstance().getBribePenalty();
                                                                    GameEngine.getInstance().addExpense(penalty, R.string.event_exp_bribe_penalty);
                                                                    String message = String.format(getString(R.string.msg_bribe_penalty), AppUtils.formatCurrency(penalty));
                                                                    NewsManager.getInstance().postBusinessNews(message);
                                                                    // refresh match result
                                                                    matchInfo.setIsCancelled(true);
                                                                }
                                                            }
                                                            // compute infrastructure data
                                                            int teamBonus = 0;
                                                            if (matchInfo.getGoalsScoredHost() == matchInfo.getGoalsScoredVisitor()) {
                                                                teamBonus = GameEngine.getDrawBonus(); // draw
                                                            }
                                                            boolean isMyTeamHost = (matchInfo.getTeamHostId() == engine.myTeamId);
                                                            Statistics statistics = engine.getStatistics();
                                                            // Reset to null so an away match or an empty stadium
                                                            // shows no infrastructure balance from an earlier
                                                            // match.
                                                            statistics.setBalanceInfrastructureOnCrowd(null);
                                                            if (isMyTeamHost) {
                                                                // HOME
                                                                // stadium closed - one match less to go
                                                                if (engine.getStadiumClosedCount() > 0) {
                                                                    engine.stadiumClosedCount--;
                                                                    LpmDatabase.getInstance().putMiscInt("my_stadium_closed_count", engine.stadiumClosedCount);
                                                                }
                                                                // get infrastructure profit (based on crowd)
                                                                if (matchInfo.getSpectatorsCount() > 0) {
                                                                    // crowd is present -> compute profits
                                                                    List<KeyValue> values = new ArrayList<KeyValue>();
                                                                    for (Infrastructure infrastructure : LpmDatabase.getInstance().getInstalledInfrastructures(Infrastructure.InfrastructureCategories.General, Infrastructure.ProfitKinds.RandomOnCrowd)) {
                                                                        // Profit is the single amount times spectators times
                                                                        // the crowd factor, e.g. 2 * (1000 * 0.5) gives
                                                                        // 1000, then it is randomised by gaussianInt between
                                                                        // 60% and 140% of that value.
                                                                        double profit = infrastructure.getCrowdProfitSingleAmount().multiply(AppUtils.doubleToBigDecimal(matchInfo.getSpectatorsCount() * infrastructure.getCrowdProfitFactor())).intValue();
                                                                        // dodaj losowosc
                                                                        profit = AppUtils.gaussianInt((int)(0.6 * profit), (int)(profit * 1.4) );
                                                                        // -> Cost
                                                                        int cost = -(infrastructure.getCostPerMatchWhenHome().intValue());
                                                                        values.add(new KeyValue(infrastructure.getName(), AppUtils.formatCurrency((int) (cost + profit))));
                                                                        engine.addExpense(infrastructure.getCostPerMatchWhenHome(), R.string.event_exp_cost_per_home_match);
                                                                        // Income
                                                                        engine.addIncome((int) profit, R.string.event_inc_monthly_profit_from_stadium_infrastructure);
                                                                    }
                                                                    statistics.setBalanceInfrastructureOnCrowd(values);

                                                                    // fans brawl penalty: home match lost by 2+ goals
                                                                    boolean fansBrawl = (AppSettings.isPzpnActive()) && ((matchInfo.getGoalsScoredVisitor() - matchInfo.getGoalsScoredHost()) >= 2) && (AppUtils.randomDouble() > 0.7) && !(GameEngine.getFansSecurityLevel() >= 1.0);
                                                                    if (fansBrawl) {
                                                                        // Penalty definitions are read from the database
                                                                        // once and then kept on the engine.
                                                                        if (engine.fansBrawlPenalties == null) {
                                                                            engine.fansBrawlPenalties = LpmDatabase.getInstance().getObject("fans_brawl_penalties", FansBrawlPenalty[].class);
                                                                        }
                                                                        FansBrawlPenalty[] penalties = engine.fansBrawlPenalties;
                                                                        if (penalties == null) {
                                                                            // A missing penalty table throws, which aborts the
                                                                            // whole save through the outer catch and rolls it
                                                                            // back.
                                                                            throw new IllegalArgumentException("Unable to get penalties!");
                                                                        }
                                                                        // select penalty
                                                                        FansBrawlPenalty penalty = penalties[AppUtils.randomBelow(penalties.length)];
                                                                        if (penalty != null) {
                                                                            engine.addExpense(penalty.getPenaltyAmount(), R.string.event_exp_fans_bawl_penalty);
                                                                            engine.stadiumClosedCount = penalty.getStadiumClosedCount();
                                                                            LpmDatabase.getInstance().putMiscInt("my_stadium_closed_count", engine.stadiumClosedCount);
                                                                            NewsManager.getInstance().postPenaltyForFansBrawl(penalty.getMessageWithData());
                                                                            trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.FansBrawlPenalty);
                                                                        }
                                                                    }
                                                                }
                                                                // Home matches carry no visiting costs.
                                                                statistics.setCostVisitor(0);
                                                                if (matchInfo.getGoalsScoredHost() > matchInfo.getGoalsScoredVisitor()) {
                                                                    teamBonus = GameEngine.getWinBonus(); // win
                                                                }
                                                            } else {
                                                                // AWAY
                                                                // ticket income has to be set to 0
                                                                engine.getStatistics().setTicketIncome(0);
                                                                // costs of booked hotel and transportation: away game
                                                                int hotelCost = (int)(LpmDatabase.getInstance().getInfrastructureEffectSum(Infrastructure.InfrastructureCategories.Hotel,"cost_per_match_when_visitor", GameEngine.getHotelSelector()) / 100);
                                                                int transportCost = (int)(LpmDatabase.getInstance().getInfrastructureEffectSum(Infrastructure.InfrastructureCategories.Transportation,"cost_per_match_when_visitor", GameEngine.getTransportationSelector()) / 100);
                                                                engine.addExpense(hotelCost, R.string.event_exp_cost_hotel);
                                                                engine.addExpense(transportCost, R.string.event_exp_cost_transportation);
                                                                int opponentsFieldTrainingCost = engine.isTrainingOnOpponentsField() ? engine.getTrainingOnOpponentsFieldCost() : 0;
                                                                engine.addExpense(opponentsFieldTrainingCost, R.string.event_exp_before_match_training);
                                                                // Visiting costs are stored as one negative total of
                                                                // all three expenses.
                                                                statistics.setCostVisitor(-(hotelCost + transportCost + opponentsFieldTrainingCost));
                                                                statistics.setTicketIncome(0);
                                                                // compute team bonus
                                                                if (matchInfo.getGoalsScoredHost() < matchInfo.getGoalsScoredVisitor()) {
                                                                    teamBonus = GameEngine.getWinBonus(); // win away
                                                                }
                                                            }
                                                            // A positive bonus is booked as an expense; the
                                                            // value is stored in statistics even when it is 0.
                                                            if (teamBonus > 0) {
                                                                // pay team bonus
                                                                engine.addExpense(teamBonus, R.string.event_exp_my_team_bonus_paid);
                                                            }
                                                            statistics.setBonusPaid(teamBonus);
                                                        } else {
                                                            // match hasn't been performed (was canceled) - store match in progress
                                                            engine.saveMatchInProgress(matchInProgress);
                                                        }
                                                        // MatchInfo is saved in both cases so the current
                                                        // score and flags persist with the rest of the
                                                        // transaction.
                                                        LpmDatabase.getInstance().insertMatchInfo(matchInfo);
                                                        // end DB transaction
                                                        LpmDatabase.getInstance().endNamedTransaction("myTeamsMatch");
                                                        // stats refresh
                                                        engine.refreshStatistics();
                                                    } else {
                                                        BaseActivity.log("No active DB in play match!");
                                                    }
                                                } catch (Exception e) {
                                                    // match simulation exception
                                                    if (!(e instanceof InterruptedException)) {
                                                        reportException(e, "My Team Match simulateMatch");
                                                    }
                                                    // A save that did not reach its commit leaves the match to be played.
                                                    if (LpmDatabase.isDatabaseOpen() && LpmDatabase.getInstance().isTransactionInProgress()) {
                                                        matchInfo.setPerformed(false);
                                                    }
                                                    LpmDatabase.rollbackOpenTransaction();
                                                }
                                                return null;
                                            }
                                        };
                                    }
                                    // A running task is paused by cancellation, which leads to
                                    // onCancelled on the UI thread.
                                    if (matchTask.getStatus() == AsyncTask.Status.RUNNING) {
                                        // cancel running task
                                        matchTask.cancel(true);
                                        return;
                                    } else {
                                        // run
                                        startPauseButton.setText(R.string.lbl_match_pause);
                                        // An already performed match is not simulated again; the
                                        // pending match id is cleared and the screen closes.
                                        if (matchInfo.isPerformed()) {
                                            showInfo(getString(R.string.msg_match_already_performed));
                                            LpmDatabase.getInstance().clearMyMatchToPlayId();
                                            finish();
                                        } else {
                                            matchTask.execute();
                                        }
                                    }
                                }
                            }
                        }
                );
                    /* substitute button */
                    substituteButton = (Button) findViewById(R.id.btn_substitute);
                    Assert.assertNotNull(substituteButton);
                    substituteButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // cancel task if pending
                                cancelMatchTask();
                                // check if substitutions are possible at all
                                if ((matchInProgress.getMyTeamSelectedPlayersSubstitutions() == null) || (matchInProgress.getMyTeamSelectedPlayersSubstitutions().length == 0)) {
                                    // no replacements
                                    String message = getString(R.string.msg_no_substitution_players);
                                    showMessage(MessageType.WARNING, message, 0);
                                } else if (matchInProgress.getSubstitutionsCount() >= (isFriendly ? 3 * 2 : 3)) {
                                    // no more substitutions allowed
                                    String message = String.format(getString(R.string.msg_no_more_substitutions), isFriendly ? 3 * 2 : 3);
                                    showMessage(MessageType.WARNING, message, 0);
                                } else if (matchInProgress.getCurrentTime() < 2) {
                                    // too early for substitution
                                    String message = getString(R.string.msg_too_early_for_substitution);
                                    showMessage(MessageType.WARNING, message, 0);
                                } else {
                                    // more substitutions allowed, create replacement candidates collection
                                    ArrayList<Serializable> players = getSubstitutionCandidates(matchInProgress.getMyTeamSelectedPlayersMain());
                                    // show dialog with players who may leave the field
                                    showSelectableList(getString(R.string.lbl_substitution_leave_field),
                                            R.drawable.dialog_icon_question,
                                            players,
                                            new MessageBox.SelectionListener() {
                                                @Override
                                                public void onItemSelected(Serializable obj) {
                                                    // Closing the list without a choice gives a null
                                                    // item and only shows a warning.
                                                    if (obj == null) {
                                                        showMessage(MessageType.WARNING, getString(R.string.msg_no_player_selected), 0);
                                                    } else {
                                                        SelectedTeamPlayerMatch selectedPlayerMatch = (SelectedTeamPlayerMatch) obj;
                                                        showSubstitutionDialog(selectedPlayerMatch);
                                                    }
                                                }
                                            },
                                            null,
                                            R.string.lbl_cancel);
                                }
                            }
                        }
                );
                    initViews();
                }
            }
        } else {
            showAlert(getString(R.string.msg_match_already_performed));
            finish();
        }
    }

    /**
     * Cancels only a running task; a pending or finished task, or none, is left as it is, and
     * onCancelled handles saving and UI reset.
     */
    private void cancelMatchTask() {
        if ((matchTask != null) && (matchTask.getStatus() == AsyncTask.Status.RUNNING)) {
            matchTask.cancel(true);
        }
    }

    /**
     * Offers bench players as replacements for the given player; the title marks an injured
     * departure when that player is already removed from the squad. A successful makeSubstitution
     * is saved and the engine's squads are refreshed so later event picks use the new lineup.
     */
    public final void showSubstitutionDialog(final SelectedTeamPlayerMatch selectedPlayerMatch) {
        ArrayList<Serializable> players = getSubstitutionCandidates(matchInProgress.getMyTeamSelectedPlayersSubstitutions());
        // Final copy used by the listener; the parameter itself is already final.
        final SelectedTeamPlayerMatch selectedPlayerMatch2 = selectedPlayerMatch;
        // show dialog with replacement candidates
        showSelectableList(String.format(getString(selectedPlayerMatch2.isRemovedFromSquad() ? R.string.lbl_substitution_select_new_for_injured : R.string.lbl_substitution_select_new), selectedPlayerMatch2.getPlayerName()),
                R.drawable.dialog_icon_question,
                players,
                new MessageBox.SelectionListener() {
                    @Override
                    public void onItemSelected(Serializable obj) {
                        boolean substitutionPerformed = false;
                        if (obj == null) {
                            showMessage(MessageType.WARNING, getString(R.string.msg_no_player_selected), 0);
                        } else {
                            // Only the result of makeSubstitution decides between the success and
                            // error messages.
                            substitutionPerformed = matchInProgress.makeSubstitution(selectedPlayerMatch2, (SelectedTeamPlayerMatch) obj);
                            showMessage(substitutionPerformed ? MessageType.SUCCESS : MessageType.ERROR, getString(substitutionPerformed ? R.string.msg_substitution_performed : R.string.msg_substitution_error), 0);
                        }
                        if (substitutionPerformed) {
                            // refresh match state
                            GameEngine.getInstance().saveMatchInProgress(matchInProgress);
                            // The engine keeps its own copy of the squads for event picking, so it
                            // must be updated after each change.
                            GameEngine.getInstance().setMatchPlayers(matchInProgress.getSelectedPlayersTeamHost(), matchInProgress.getSelectedPlayersTeamVisitor());
                            trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.InMatchSubstitution);
                        }
                    }
                },
                null,
                R.string.lbl_cancel);
    }

    /**
     * Returns players still eligible for a substitution, neither removed from the squad nor
     * already replaced, filling in missing names; a null array gives an empty list.
     */
    private ArrayList<Serializable> getSubstitutionCandidates(SelectedTeamPlayerMatch[] positions) {
        ArrayList<Serializable> result = new ArrayList<Serializable>();
        if (positions != null) {
            for (SelectedTeamPlayerMatch selectedPlayerMatch : positions) {
                // only substitute: not removed from squad, not already substituted
                if ((!selectedPlayerMatch.isRemovedFromSquad() && (!selectedPlayerMatch.isAlreadyReplaced()))) {
                    if (selectedPlayerMatch.getPlayerName() == null) {
                        // Names are filled lazily because the selection list shows each player's
                        // name.
                        selectedPlayerMatch.setPlayerName(getPlayerLabel(selectedPlayerMatch.getPlayerId()));
                    }
                    result.add(selectedPlayerMatch);
                }
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sets the action bar title before the menu is created.
        ActionBar ab = getActionBar();
        ab.setTitle(getString(R.string.title_activity_match_details));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Gets label for the given player.
     *
     * @param playerId Player id.
     * @return Player name with the player kind.
     */
    private String getPlayerLabel(int playerId) {
        String playerLabel = playerNames.get(playerId);
        if (playerLabel == null) {
            playerLabel = LpmDatabase.getInstance().getTeamPlayerName(playerId);
            Double d = LpmDatabase.getInstance().getFieldDouble(playerId, "team_players", "player_kind");
            int kind = (d != null) ? d.intValue() : -1;
            if (playerId != -1) {
                playerLabel = String.format("%s (%s)", playerLabel, GameEngine.getPlayerKindLabel(kind));
            }
            playerNames.put(playerId, playerLabel);
        }
        return playerLabel;
    }

    @Override
    public void onBackPressed() {
        // Pauses the simulation, whose onCancelled saves the match, and re-enables news
        // notifications before leaving.
        this.cancelMatchTask();
        NewsManager.getInstance().enableNotifications();
        super.onBackPressed();
    }
}
