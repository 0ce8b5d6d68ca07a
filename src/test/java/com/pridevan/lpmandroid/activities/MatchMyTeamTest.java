/*
 * Plays my team's league match end to end from the match screen, then checks its bookkeeping and
 * the details screen. Shared static helpers click through dialogs, tables and the Start/Pause
 * button and wait on the match's background task; the other match tests import them too. Before
 * the match, the test sets the win and draw bonuses to their maximum on the Expenses screen. It
 * skips past any earlier cup tie, records player statistics, plays the first half, makes a
 * substitution, and plays on to the end. The match events, the statistics, the bonus and the
 * ticket income are then compared with the stored match. Finally the test finds the match in the
 * timetable and compares the events listed on its details screen.
 */
package com.pridevan.lpmandroid.activities;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.MatchEventKinds;
import com.pridevan.lpmandroid.engine.MatchInProgress;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.SelectedTeamPlayerMatch;
import com.pridevan.lpmandroid.models.Statistics;
import com.pridevan.lpmandroid.models.stage.GroupStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My team's match from the match screen, its bookkeeping, and its details. */
@RunWith(RobolectricTestRunner.class)
public class MatchMyTeamTest {

    /**
     * Returns the text of a TextView found by id on the given activity.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each argument is bound as its string form, and the first column of the first result row is
     * returned, so the query must yield a row.
     */
    static int count(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        Cursor c = LpmDatabase.getInstance().db.rawQuery(sql, a);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** the Expenses screen's seek bar of that fragment moved to its end and released */
    static int setToMax(ExpensesActivity ex, int fragmentId) {
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly,
        // as a finger lifting would. The maximum is returned because the test later expects that
        // value as the paid bonus.
        SeekBar bar = ((SeekBarLabelFragment) ex.getFragmentManager().findFragmentById(fragmentId)).getView().findViewById(R.id.seekBar);
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return bar.getMax();
    }

    /** picks a row of the latest list dialog and presses its Select button; the row's item */
    static Object select(int row) {
        ListView list = dialog().findViewById(R.id.id_lst_content);
        // The item is read before the click and the Select button press, so the returned object is
        // the one shown at that row when it was chosen.
        Object item = list.getItemAtPosition(row);
        shadowOf(list).performItemClick(row);
        clickYes();
        return item;
    }

    /** clicks a row of a table's list, which may lie below the laid-out part */
    static void clickItem(ListView list, int row) {
        // getView builds the row even when it is not laid out, which getChildAt could not do;
        // idling then runs the work the click posted.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start/Pause of my match, then waits until that run stops */
    static void run(MatchMyTeamActivity mm) throws InterruptedException {
        mm.findViewById(R.id.btn_start_pause).performClick();
        // The run counts as stopped when the task is gone or FINISHED, which the tests expect at
        // half time, at an injury pause or at the end.
        waitFor(() -> mm.matchTask == null || mm.matchTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** the match screen's Start until my match is due */
    static int untilMyMatch(MatchActivity match) throws InterruptedException {
        View start = match.findViewById(R.id.btn_start_game);
        // Start is pressed at most five times, each time waiting for the button to be enabled and
        // the engine unlocked, while no match of mine is due. The result is -1 if none becomes
        // due.
        for (int k = 0; k < 5 && LpmDatabase.getInstance().getMyMatchToPlayId() == -1; k++) {
            start.performClick();
            waitFor(() -> start.isEnabled() && !GameEngine.isLocked());
        }
        return LpmDatabase.getInstance().getMyMatchToPlayId();
    }

    @Test
    public void myLeagueMatchIsPlayedBookedAndShownInDetails() throws Exception {
        HomeActivity home = newGame(0, 1);
        GameEngine engine = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        ActivityController<ExpensesActivity> exc = openFromMenu(home, R.string.menu_expenses, ExpensesActivity.class);
        int winBonus = setToMax(exc.get(), R.id.frag_bonus_win);
        int drawBonus = setToMax(exc.get(), R.id.frag_bonus_draw);
        ActivityController<MatchActivity> mc = openFromMenu(exc.get(), R.string.menu_match, MatchActivity.class);
        exc.pause().stop().destroy();
        MatchActivity match = mc.get();
        AppSettings.setMyMatchSpeed(99); // 10 ms a minute: the screen shows each minute
        AppSettings.setMyMatchCommentaryTime(0);

        int matchId;
        MatchInfo info;
        MatchMyTeamActivity mm;
        ActivityController<MatchMyTeamActivity> mmc;
        // Each pass starts the match that is due. If it belongs to a GroupStage, the loop ends;
        // otherwise it is a cup tie, which is played through before the loop looks for the next
        // match of mine.
        while (true) {
            matchId = untilMyMatch(match);
            info = db.getMatchById(matchId);
            // The info label begins with "host - visitor" only when a squad is set, in which case
            // the host table must list eleven players.
            if (text(match, R.id.txt_match_info).startsWith(info.getTeamHostName() + " - " + info.getTeamVisitorName())) {
                TableWithHeaderFragment hostSquad = (TableWithHeaderFragment) match.getFragmentManager().findFragmentById(R.id.frag_info_host);
                waitFor(() -> hostSquad.listView.getAdapter() != null && hostSquad.listView.getAdapter().getCount() == 11);
            } else { // a player hurt or sent off in the cup tie left my squad short: Start picks it anew
                assertEquals(match.getString(R.string.msg_no_squad_selected), ShadowToast.getTextOfLatestToast());
            }
            match.findViewById(R.id.btn_start_game).performClick();
            mc.pause();
            mmc = next(match, MatchMyTeamActivity.class);
            mm = mmc.get();
            if (engine.getCalendar().getCompetitionStage(info.getCompetitionStageId()) instanceof GroupStage) break;
            for (int run = 0; run < 9 && !mm.isFinishing(); run++) run(mm); // a cup tie of the draw first
            waitFor(() -> !GameEngine.isLocked());
            mmc.pause().stop().destroy();
            mc.resume();
        }
        String played = "SELECT SUM(games_count) FROM team_players WHERE ref_team_id = ?";
        String scored = "SELECT SUM(goals_scored) FROM team_players WHERE ref_team_id = ?";
        // Totals are taken before kick-off so the later checks can compare the change instead of
        // absolute numbers.
        int playedBefore = count(played, engine.myTeamId);
        int scoredBefore = count(scored, engine.myTeamId);
        assertEquals(info.getTeamHostName(), text(mm, R.id.txt_team_host));
        assertEquals(info.getTeamVisitorName(), text(mm, R.id.txt_team_visitor));

        List<String> comments = new ArrayList<>();
        ((TextView) mm.findViewById(R.id.txt_comments)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int a, int b, int c) { }
            public void onTextChanged(CharSequence t, int a, int b, int c) { }
            public void afterTextChanged(Editable t) { if (t.length() > 0) comments.add(t.toString()); }
        });

        // the first half, then a substitution in the pause (the squad screen takes no changes meanwhile)
        assertFalse(engine.isMatchRunning());
        run(mm);
        MatchInProgress mip = engine.getMatchInProgress();
        // The first run stops at half time, so the clock must lie past minute 1 and at most one
        // minute beyond the break.
        assertTrue(mip.getCurrentTime() > 1 && mip.getCurrentTime() <= mip.getBreakTime() + 1);
        assertTrue(engine.isMatchRunning());
        assertEquals(mip.getScoreHost() + " : " + mip.getScoreVisitor(), text(mm, R.id.txt_score));
        mm.findViewById(R.id.btn_substitute).performClick();
        // The first dialog takes row 5, and the item picked in the second dialog must afterwards
        // be among the main players, with the substitution count at 1.
        select(5);
        SelectedTeamPlayerMatch in = (SelectedTeamPlayerMatch) select(0);
        assertEquals(mm.getString(R.string.msg_substitution_performed), ShadowToast.getTextOfLatestToast());
        mip = engine.getMatchInProgress();
        assertEquals(1, mip.getSubstitutionsCount());
        assertNotNull(SelectedTeamPlayerMatch.findSelectedPlayer(mip.getMyTeamSelectedPlayersMain(), in.getPlayerId()));

        // on to the end (an injury of mine pauses it once more)
        for (int run = 0; run < 6 && !mm.isFinishing(); run++) run(mm);
        waitFor(() -> !GameEngine.isLocked());
        mmc.pause().stop().destroy();
        mc.resume();

        info = db.getMatchById(matchId);
        assertTrue(info.isPerformed());
        assertFalse(engine.isMatchRunning());
        // commentary named the players of the minutes it told of
        assertFalse(comments.isEmpty());
        for (String comment : comments) assertTrue(comment, !comment.contains("$$") && comment.contains(")"));
        int goal = MatchEventKinds.RW_StrzelonoBramke.ordinal();
        String goals = "SELECT COUNT(*) FROM match_events WHERE ref_match_id = ? AND is_host = ? AND event_kind = ?";
        assertEquals(info.getGoalsScoredHost(), count(goals, matchId, 1, goal));
        assertEquals(info.getGoalsScoredVisitor(), count(goals, matchId, 0, goal));
        // my players' statistics: the eleven who started and the one who came on played a game; league goals are theirs
        assertEquals(playedBefore + 12, count(played, engine.myTeamId));
        boolean atHome = info.getTeamHostId() == engine.myTeamId;
        int mine = atHome ? info.getGoalsScoredHost() : info.getGoalsScoredVisitor();
        assertEquals(scoredBefore + mine, count(scored, engine.myTeamId));
        int theirs = atHome ? info.getGoalsScoredVisitor() : info.getGoalsScoredHost();
        Statistics stats = engine.getStatistics();
        // For example, a 2 : 1 win pays the maximum win bonus, a draw pays the draw bonus and a
        // loss pays nothing.
        assertEquals(mine > theirs ? winBonus : mine == theirs ? drawBonus : 0, stats.getBonusPaid());
        // Ticket income is expected only when my team played at home.
        assertEquals(atHome, stats.getTicketIncome() > 0);

        // the played match in the timetable, and its details
        TimetableActivity timetable = openFromMenu(match, R.string.menu_timetable, TimetableActivity.class).get();
        TableWithHeaderFragment matches = (TableWithHeaderFragment) timetable.getFragmentManager().findFragmentById(R.id.frag_group_matches);
        int row = -1;
        // Up to eight timetable pages are searched, pressing Previous before each page after the
        // first, until the match's row is found.
        for (int back = 0; back < 8 && row < 0; back++) {
            if (back > 0) timetable.findViewById(R.id.btn_previous).performClick();
            settle();
            for (int i = 0; !matches.isHidden() && matches.listView.getAdapter() != null && i < matches.listView.getAdapter().getCount(); i++)
                if (((MatchInfo) matches.getItemAt(i)).getId() == matchId) row = i;
        }
        // clickItem is used because the row may lie below the part of the list that is laid out.
        clickItem(matches.listView, row);
        MatchDetailsActivity details = next(timetable, MatchDetailsActivity.class).get();
        assertEquals(info.getTeamHostName() + "  " + info.getGoalsScoredHost(), text(details, R.id.txt_host));
        assertEquals(info.getGoalsScoredVisitor() + "  " + info.getTeamVisitorName(), text(details, R.id.txt_visitor));
        TableWithHeaderFragment hostEvents = (TableWithHeaderFragment) details.getFragmentManager().findFragmentById(R.id.frag_events_host);
        TableWithHeaderFragment visitorEvents = (TableWithHeaderFragment) details.getFragmentManager().findFragmentById(R.id.frag_events_visitor);
        String events = "SELECT COUNT(*) FROM match_events WHERE ref_match_id = ? AND is_host = ?";
        waitFor(() -> hostEvents.listView.getAdapter() != null && visitorEvents.listView.getAdapter() != null);
        // Each side's events table must list as many rows as match_events holds for that side of
        // the match.
        assertEquals(count(events, matchId, 1), hostEvents.listView.getAdapter().getCount());
        assertEquals(count(events, matchId, 0), visitorEvents.listView.getAdapter().getCount());
    }
}
