/*
 * Runs the pre-match screen: match and event info, both squads with coach names and formations, a
 * one-time bribe button, and a start button. Pressing start first checks the debt limit for the
 * difficulty level. If the player's own match is due, it hands off to MatchMyTeamActivity.
 * Otherwise it plays a round of other matches in a CurrentGameEventTask that drives the progress
 * views, and the MatchFinishedListener refreshes the screen when the round ends. onCreate repairs
 * a match in progress whose match is already performed, and onResume and the listener rebuild the
 * screen through updateViews. The static gameRunning flag blocks the back button while a round
 * runs.
 */
package com.pridevan.lpmandroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.PlayerListBinder;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.menu.MenuItem2;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.MatchInProgress;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.loaders.SelectedPlayersLoader;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.Calendar;
import com.pridevan.lpmandroid.models.CalendarMonth;
import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.SelectedTeamPlayerMatch;

import java.util.Date;

import junit.framework.Assert;

public class MatchActivity extends BaseActivity {

    /**
     * An interface that needs to be passed to the background-executed match run to get notification
     * about the operation being over so that it is possible to update the view on the GUI
     * thread.
     */
    public interface MatchFinishedListener {
        /**
         * Called after a match or several matches are over, allowing to update the view.
         */
        void onFinished();
    }

    /**
     * Cursor columns for the squad tables, bound in order to playerViewIds.
     */
    private static final String[] playerProjection = {
            "player_kind",
            "name"
    };

    private static final int[] playerViewIds =
            {
                    R.id.txt_position,
                    R.id.txt_name
            };

    /** The match data. */
    MatchInProgress matchInProgress;

    /**
     * Id of the player's team's match that is due, or -1 when there is none. It is re-read from
     * the database in onCreate, in updateViews and after each round, and the start button branches
     * on it.
     */
    int myMatchId;

    /** A text that shows various info about the match. */
    TextView matchInfoText;

    /** The coach of the home team. */
    TextView hostCoachText;

    /** The coach of the visitor team. */
    TextView visitorCoachText;

    /** The host squad table. */
    TableWithHeaderFragment hostInfoFragment;
    /**
     * The visitor squad table; it is filled the same way as hostInfoFragment.
     */
    TableWithHeaderFragment visitorInfoFragment;

    /** The start button. */
    Button startButton;

    /** A bar that is updated as the matches are being played. */
    ProgressBar progressBar;

    /** A text info that's updated as the matches are being played. */
    TextView progressInfo;

    private ImageView bribeButton;

    /**
     * Set in updateViews. The bribe button is shown only when this value is positive.
     */
    private int stadiumCapacity;

    private ImageView lm2017Banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_match);

        initViews();

        progressBar = (ProgressBar)findViewById(R.id.id_progress_bar);
        Assert.assertNotNull(progressBar);
        progressInfo = (TextView)findViewById(R.id.id_progress_info);
        Assert.assertNotNull(progressInfo);
        matchInfoText = (TextView)findViewById(R.id.txt_match_info);
        Assert.assertNotNull(matchInfoText);
        hostCoachText = (TextView)findViewById(R.id.id_txt_host_coach);
        Assert.assertNotNull(hostCoachText);
        visitorCoachText = (TextView)findViewById(R.id.id_txt_visitor_coach);
        Assert.assertNotNull(visitorCoachText);

        bribeButton = (ImageView)findViewById(R.id.id_btn_bribe);
        Assert.assertNotNull(bribeButton);

        bribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bribe is offered only while the match's bribe amount is zero or less, so each
                // match can take one bribe at most.
                if(matchInProgress.getBribeAmount() <= 0) {
                    final int price = GameEngine.getInstance().getBribePrice();

                    showPriceConfirmation(getString(R.string.msg_confirm_bribe), price,
                                                new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Get the match in progress
                            matchInProgress = GameEngine.getInstance().getMatchInProgress();
                            // The amount is set on the engine's current match object, booked as an
                            // expense, and the object is then saved, so later reads through
                            // getMatchInProgress see it.
                            matchInProgress.setBribeAmount(which);
                            GameEngine.getInstance().addExpense(which, R.string.event_exp_bribe);
                            GameEngine.getInstance().saveMatchInProgress(matchInProgress);
                            trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.BribeOffered);
                        }
                    });
                }
            }
        });

        startButton = (Button)findViewById(R.id.btn_start_game);

        Assert.assertNotNull(startButton);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if the game may be continued.
                GameEngine engine = GameEngine.getInstance();
                int level = engine.getDifficultyLevel();
                GameEngine.GameEndReason endReason;

                // Debt limit by difficulty. Levels 0 and 1 allow money down to -1,000,000, and any
                // level outside 0 to 4 throws.
                switch(level) {
                case 0:
                case 1:
                    if(engine.getMoney().intValue() < -1E06) {
                        endReason = GameEngine.GameEndReason.NoMoney;
                        break;
                    }

                    endReason = GameEngine.GameEndReason.Ok;
                    break;

                case 2:
                case 3:
                case 4:
                    // Higher levels allow a smaller debt.
                    if(engine.getMoney().intValue() < -1E06 / level) {
                        endReason = GameEngine.GameEndReason.NoMoney;
                        break;
                    }

                    endReason = GameEngine.GameEndReason.Ok;
                    break;

                default:
                    throw new IllegalArgumentException("Unexpected diffuculty level: " + level);
                }

                // When the game cannot go on, nothing is played. The dialog either opens the
                // purchases menu or warns that a new game must be started.
                if(endReason != GameEngine.GameEndReason.Ok) {
                    String msg;

                    switch(endReason) {
                    case NoMoney:
                        msg = getString(R.string.msg_end_game_no_money);
                        break;

                    case BadResults:
                        msg = getString(R.string.msg_end_game_no_results);
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown game end reason: " +
                                                           endReason);
                    }

                    showConfirmDialog(msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MenuItem2.createPurchases().navigate();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showMessage(MessageType.WARNING,
                                                     getString(R.string.msg_end_game_start_new), 1);
                        }
                    });
                }

                else {
                    // The player's own match is due, so it is played in MatchMyTeamActivity
                    // instead of being simulated here.
                    if(myMatchId != -1) {
                        MatchInProgress matchStatus = GameEngine.getInstance().getMatchInProgress();

                        // The squad is auto-selected only when there is no match state yet or the
                        // match clock is at 1 or below. This is the same threshold that shows the
                        // bribe button. If no squad results, the match is not started.
                        if((matchStatus == null ||
                            matchStatus.getCurrentTime() <= 1)) {
                            // The match hasn't started yet, so select the squad.
                            GameEngine.getInstance().autoSelectSquad();

                            // If no squad is selected, a message is shown.
                            if(!GameEngine.getInstance().isSquadSelected()) {
                                showMessage(getString(R.string.msg_no_squad_selected));
                                return;
                            }
                        }

                        MatchMyTeamActivity.startMatch(MatchActivity.this, myMatchId);
                    }

                    else {
                        // Set before the task starts so that onBackPressed ignores the back button
                        // until the listener clears the flag.
                        gameRunning = true;

                        ViewUtils.setEnabledAlpha(startButton, false);

                        final MatchActivity activity = MatchActivity.this;

                        GameEngine matchEngine = GameEngine.getInstance();

                        // Called when the round of matches has been played. It resets the progress
                        // views, re-enables the start button and clears gameRunning before
                        // checking whether the player's match is now due.
                        MatchFinishedListener listener = new MatchFinishedListener() {
                                                       @Override
                                                       public void onFinished() {
                                                           // A round of matches was just played, so
                                                           // update the view to show the results.
                                                           matchInfoText.setText(buildEventTitle());

                                                           // Reset the progress bar/state (for
                                                           // next
                                                           // batch of matches)
                                                           progressBar.setProgress(0);
                                                           progressInfo.setText("");

                                                           ViewUtils.setEnabledAlpha(startButton,
                                                                                     true);

                                                           gameRunning = false;

                                                           // Check if the match to play now is my match!
                                                           activity.myMatchId =
                                                                   LpmDatabase.getInstance().getMyMatchToPlayId();

                                                           if(activity.myMatchId != -1) {
                                                               // Check if a squad is selected at all.
                                                               if(GameEngine.getInstance().isSquadSelected()) {
                                                                   if(AppSettings.isShowTeamsInfoBeforeMyMatch())
                                                                       updateViews();

                                                                   else
                                                                       // Redirect the user right into the match of my team!
                                                                       MatchMyTeamActivity.startMatch(activity, activity.myMatchId);
                                                               }

                                                               else {
                                                                   showMessage(MessageType.WARNING,
                                                                                            getString(R.string.msg_no_squad_selected),
                                                                                            0);
                                                               }
                                                           }
                                                       }
                                                   };

                        String message = getResString(R.string.msg_progress_matches_playing);

                        // News notifications stay off while the round plays; onBackPressed turns
                        // them back on with enableNotifications.
                        NewsManager.getInstance().notifyEnabled = false;

                        new com.pridevan.lpmandroid.engine.CurrentGameEventTask(matchEngine, progressBar, progressInfo,
                                                       message, listener).execute();
                    }
                }
            }
        });

        // The banner is optional in the layout, so all banner handling is skipped when the view is
        // missing.
        lm2017Banner = (ImageView)findViewById(R.id.img_banner_lm_windows);

        if(lm2017Banner != null) {

            lm2017Banner.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (lm2017Banner != null) {

                                                        // Hide it right away
                                                        lm2017Banner.setVisibility(View.GONE);

                                                        // Mark last clicked
                                                        AppSettings.markLastClickedBannerWindowsDate();
                                                        // The click hides the banner at once with GONE and
                                                        // stores the click time. That stored time keeps it
                                                        // hidden on later screens, and the confirm dialog
                                                        // opens a browser view.
                                                        trackEvent(AnalyticsCategory.Banner, AnalyticsEvent.BannerLm2017WindowsClicked, null, 0L);

                                                        showConfirmDialog(
                                                                getString(R.string.confirm_navigation_lm2017_win),
                                                                new DialogInterface.OnClickListener()
                                                                {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which)
                                                                    {
                                                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                                                        intent.setData(Uri.parse("https://www.game-publisher.example/download-windows-banner-android/?utm_source=android-game&utm_medium=baner&utm_campaign=windows-banner-android"));
                                                                        trackView("ViewLm2017WindowsInfo");
                                                                        trackEvent(AnalyticsCategory.Banner, AnalyticsEvent.BannerLm2017WindowsNavigated);
                                                                        // The intent is started only if a current activity
                                                                        // exists to launch it from.
                                                                        if(getCurrentActivity() != null)
                                                                            getCurrentActivity().startActivity(intent);
                                                                    }
                                                                },
                                                                null);
                                                    }
                                                }
                                            }

            );

            // The banner stays hidden for three days after a click: 3 × 24 × 3600 × 1000 =
            // 259,200,000 ms. A click 2 days ago gives INVISIBLE, one 4 days ago gives VISIBLE,
            // and no stored click gives VISIBLE.
            Date lastLm2017WindowsClickDate = AppSettings.getLastClickedBannerWindowsDate();

            boolean isClosed = false;

            int bannerVisibility;

            if (lastLm2017WindowsClickDate != null) {
                final long maxHiddenTime = 3L * 24L * 3600L * 1000L; // three days
                long curTime = new Date().getTime();
                long diff = (curTime - lastLm2017WindowsClickDate.getTime());
                isClosed = diff <= maxHiddenTime;
            }

            bannerVisibility = isClosed ? View.INVISIBLE : View.VISIBLE;

            lm2017Banner.setVisibility(bannerVisibility);
        }

        // Get references to tables
        hostInfoFragment = (TableWithHeaderFragment)getFragmentManager().findFragmentById(R.id.frag_info_host);
        Assert.assertNotNull(hostInfoFragment);
        visitorInfoFragment = (TableWithHeaderFragment)getFragmentManager().findFragmentById(R.id.frag_info_visitor);
        Assert.assertNotNull(visitorInfoFragment);

        // Without an open database nothing on this screen can load, so the activity closes.
        if(!LpmDatabase.isDatabaseOpen()) {
            finish();
        }

        else {
            // Get the match of my team that is to be played now
            myMatchId = LpmDatabase.getInstance().getMyMatchToPlayId();

            // No match of mine to play, but a match may still be in progress.
            if(myMatchId == -1) {
                matchInProgress = GameEngine.getInstance().getMatchInProgress();

                // A match in progress with a real id can point to a match the database already
                // marks as performed. That state cannot be played, so the block below repairs it.
                if ((matchInProgress != null) && (matchInProgress.getMatchId() != -1)) {
                    // Check if the match in progress was performed already; if so, the
                    // state is inconsistent and has to be repaired.

                    MatchInfo matchInfo =
                            LpmDatabase.getInstance().getMatchById(matchInProgress.getMatchId());

                    if((matchInfo != null) && matchInfo.isPerformed()) {
                        // Drop the match in progress and move on to the next game event.

                        LpmDatabase.getInstance().beginNamedTransaction("Fix-for-problem");

                        // Inside one named transaction, the stale match state is dropped, the
                        // due-match id cleared and the calendar moved on. The screen then closes
                        // with a message. The early return also skips stopping the news timer.
                        GameEngine.getInstance().resetMatchInProgress();

                        LpmDatabase.getInstance().clearMyMatchToPlayId();

                        GameEngine.getInstance().getCalendar().moveToNextGameEvent();

                        LpmDatabase.getInstance().endNamedTransaction("Fix-for-problem");

                        finish();

                        showMessage(getString(R.string.msg_detected_and_solved_problem));

                        return;
                    }
                }
            }

            // Stop the news timer.
            NewsManager.getInstance().stopNewsTimer();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Both the database and the engine must be live to build the views; if either is not, the
        // error is logged and reported and the screen closes.
        if(!LpmDatabase.isDatabaseOpen() || !GameEngine.isRunning()) {
            logError("The DB is not active in onResume at MatchActivity!");
            reportException((Throwable) null,
                     "onResume at MatchActivity - no active DB");
            finish();

            return;
        }

        else {
            // Views are rebuilt on every resume, so changes made in MatchMyTeamActivity or
            // elsewhere show up on return.
            updateViews();
        }
    }

/**
 * Update of all views on the match Activity.
 */
    final void updateViews() {
        boolean matchVisible;

        // See if my team has a match to play.
        myMatchId = LpmDatabase.getInstance().getMyMatchToPlayId();
        // matchVisible decides most of the layout: the match details, coaches and squads when
        // true, and the progress views and event title when false.
        matchVisible = myMatchId != -1;

        if(matchVisible) {
            MatchInfo match = LpmDatabase.getInstance().getMatchById(myMatchId);

            // A due-match id with no stored match is reported, and the info text is left empty.
            if(match == null) {
                logError("No getMatchInfo at MatchActivity!");
                reportException((Throwable) null,
                         "\"No getMatchInfo at MatchActivity");
                matchInfoText.setText("");
            }

            else {
                // Get information about the event during which the match will be played.
                String eventName;
                CalendarMonth.Event matchEvent;

                // A friendly takes the current game event and a generic label, while a competition
                // match looks its event up by stage id and game number. Both end as "name, Month
                // Year".
                if(match.isFriendly()) {
                    matchEvent =
                        GameEngine.getInstance().getCalendar().getCurrentGameEvent();
                    eventName = getString(R.string.friendly_match);

                    eventName =
                            String.format("%1$s, %2$s %3$d", eventName,
                                          matchEvent.getMonth().getName(),
                                          GameEngine.getInstance().getCalendar().getGameYear());
                }

                else {
                    matchEvent =
                            GameEngine.getInstance().getCalendar().getCalendarEvent(match.getCompetitionStageId(),
                                                       match.getGameNumber());
                    eventName = matchEvent.getName();
                    eventName =
                            String.format("%1$s, %2$s %3$d", eventName,
                                          matchEvent.getMonth().getName(),
                                          GameEngine.getInstance().getCalendar().getGameYear());
                }

                // Compute the spectator count if it hasn't been set yet
                // (-2 means the stadium is closed).
                if((match.getSpectatorsCount() <= 0) &&
                   (match.getSpectatorsCount() != -2)) {
                    int specCount =
                            GameEngine.getInstance().computeSpectatorsCount(match, match.isFriendly());
                    match.setSpectatorsCount(specCount);

                    LpmDatabase.getInstance().insertMatchInfo(match);
                }

                // Builds the spectators part of the info text from the stored count.
                String specCountText =
                        match.getSpectatorsCount() != -2 ?
                            AppUtils.formatWhole(match.getSpectatorsCount()) :
                            getString(R.string.lbl_stadium_closed);

                // Set the match info text view.
                String matchInfo = String.format("%1$s - %2$s\n%3$s\n%4$s %5$s",
                                                 match.getTeamHostName(),
                                                 match.getTeamVisitorName(), eventName,
                                                 getString(R.string.lbl_spectators), specCountText);
                matchInfoText.setText(matchInfo);
            }
        }

        else {
            // No match currently; display basic data (title).
            matchInfoText.setText(buildEventTitle());
        }

        // These views should be hidden if no match is about to be played.
        progressBar.setVisibility(matchVisible ? View.GONE : View.VISIBLE);
        // The progress views belong to the round of other matches, so they are hidden while the
        // player's match is due.
        progressInfo.setVisibility(matchVisible ? View.GONE : View.VISIBLE);

        // Fill in all the information about the match in progress.
        matchInProgress = GameEngine.getInstance().getMatchInProgress();

        // These views should behave in the opposite way.
        if(matchVisible && matchInProgress != null) {
            hostInfoFragment.showMainLayout();
            visitorInfoFragment.showMainLayout();

            hostCoachText.setVisibility(View.VISIBLE);
            visitorCoachText.setVisibility(View.VISIBLE);

            // Check whether all players/squads exist, if not
            // select default players.
            matchInProgress.refreshMissingSquads();

            // Get the player arrays
            SelectedTeamPlayerMatch[] hostPlayers =
                    matchInProgress.getSelectedPlayersTeamHost();
            SelectedTeamPlayerMatch[] visitorPlayers =
                    matchInProgress.getSelectedPlayersTeamVisitor();

            MatchInfo matchInfo =
                    LpmDatabase.getInstance().getMatchById(myMatchId);

            // Friendlies use the engine's default capacity. Other matches take the value from the
            // league timetable of the match's competition (0 outside the national leagues).
            if (matchInfo == null)
                stadiumCapacity = 0;

            else if (matchInfo.isFriendly())
                stadiumCapacity = GameEngine.getInstance().defaultStadiumCapacity;

            else
                stadiumCapacity =
                        GameEngine.getInstance()
                                  .getCalendar()
                                  .getCompetitionStage(matchInfo.getCompetitionStageId())
                                  .competition
                                  .getLeagueTimetable();

            // Bribe button is displayed only at the beginning,
            // if a bribe wasn't offered already,
            // and if the stadium capacity is positive.
            if((matchInProgress.getCurrentTime() <= 1) &&
               (stadiumCapacity > 0) &&
               matchInProgress.getBribeAmount() <= 0)
                bribeButton.setVisibility(View.VISIBLE);

            else
                bribeButton.setVisibility(View.INVISIBLE);

            // Get the coach information:
            // The name of the coach, which is retrieved from the other team in the match
            String coachName =
                    LpmDatabase.getInstance()
                               .getCoachNameForTeam((matchInProgress.getTeamHostId() ==
                                                     GameEngine.getInstance().myTeamId) ?
                                                            (long) matchInProgress.getTeamVisitorId() :
                                                            matchInProgress.getTeamHostId());
            // Formation names
            String[] formations = GameEngine.getFormationNames();


            // Update labels for strategy.
            if(matchInProgress.getTeamHostId() == GameEngine.getInstance().myTeamId) {
                // Each label is "coach (formation)", with the formation taken from
                // getFormationNames at the side's formation index.
                hostCoachText.setText(String.format("%s (%s)", GameEngine.getCoachName(),
                                                    formations[matchInProgress.getFormationIndexHost()]));
                visitorCoachText.setText(String.format("%s (%s)", coachName,
                                                       formations[matchInProgress.getFormationIndexVisitor()]));
            }

            else {
                hostCoachText.setText(String.format("%s (%s)", coachName,
                                                    formations[matchInProgress.getFormationIndexHost()]));
                visitorCoachText.setText(String.format("%s (%s)", GameEngine.getCoachName(),
                                                       formations[matchInProgress.getFormationIndexVisitor()]));
            }

            // Both tables are refreshed on every call, each with its own side's player array.
            populateSquadTable(hostPlayers, hostInfoFragment);
            populateSquadTable(visitorPlayers, visitorInfoFragment);
        }

        else {
            bribeButton.setVisibility(View.INVISIBLE);

            // Without a due match, both squad tables and the coach labels are hidden.
            hostInfoFragment.makeMainLayoutInvisible();
            visitorInfoFragment.makeMainLayoutInvisible();

            hostCoachText.setVisibility(View.GONE);
            visitorCoachText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up a squad table's header and adapter only when the fragment has no adapter yet; every
     * call points its loader at the players given, so the table shows the match now shown.
     */
    private void populateSquadTable(final SelectedTeamPlayerMatch[] players, TableWithHeaderFragment tableFragment) {
        if(tableFragment.getTableAdapter() == null) {
            tableFragment.setHeaderLayout(R.layout.row_selected_player);

            TableWithHeaderFragment.HighlightingCursorAdapter allPlayersAdapter =
                    new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.row_selected_player, playerProjection,
                                                  playerViewIds);
            allPlayersAdapter.setViewBinder(new PlayerListBinder());

            tableFragment.setTableAdapter(allPlayersAdapter);

            tableFragment.setEmptyMessage(getString(R.string.msg_no_players_selected));
        }

            // The loader factory is replaced on every call so that it captures the current players
            // array; the reload that follows builds a SelectedPlayersLoader over it.
            tableFragment.loaderFactory = new CursorLoaderFactory() {
                @Override
                public Loader<Cursor> createLoader() {
                    return new SelectedPlayersLoader(BaseActivity.getAppContext(), players);
                }
            };

            tableFragment.reloadData();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a round of matches runs; otherwise leaving the screen turns news
        // notifications back on.
        if(!gameRunning) {
            super.onBackPressed();

            NewsManager.getInstance().enableNotifications();
        }
    }

/**
 * Whether a game is running right now
 */
    static boolean gameRunning = false;

    /**
     * Builds the title shown when no own match is due: the current event name, then the month, the
     * game year and the month's event-count text for that event in parentheses.
     */
    static String buildEventTitle() {
        // Display information about the current calendar event.
        Calendar cal = GameEngine.getInstance().getCalendar();
        String curGameEventInfo = String.format("%s\n%s %d (%s)",
                                                cal.getCurrentGameEvent().getName(),
                                                cal.getCurrentGameMonth().getName(),
                                                cal.getGameYear(),
                                                cal.getCurrentGameMonth().getEventCountInfo(cal.getCurrentGameEvent()));

        return curGameEventInfo;
    }
}
