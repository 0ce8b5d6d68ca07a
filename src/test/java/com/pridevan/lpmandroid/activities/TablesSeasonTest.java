/*
 * Plays a season of a new game with fixed win and draw bonuses through the match screen's Start
 * button. It then compares the group table, the standings chart, the fixtures, the cup bracket,
 * the match details intent and the statistics with values read straight from the match_infos
 * table. playEvent plays one event at a time, including my own match at top speed, and sql reads
 * one integer from a query. Two more tests check that the timetable and the rankings open on my
 * club's league and group instead of the first ones.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.PropertiesFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static com.pridevan.lpmandroid.GameTestSupport.openFromMenu;
import static com.pridevan.lpmandroid.GameTestSupport.waitFor;
import static com.pridevan.lpmandroid.activities.MoneyScreensTest.row;
import static com.pridevan.lpmandroid.activities.MoneyScreensTest.table;
import static com.pridevan.lpmandroid.activities.StadiumScreenTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A season played through the match screen's Start; then the tables, the fixtures and the statistics show it. */
@RunWith(RobolectricTestRunner.class)
public class TablesSeasonTest {

    /** Start on the match screen: the round is played; my match, when due, is played at top speed to its end. */
    static void playEvent(ActivityController<MatchActivity> mc) throws InterruptedException {
        // Start plays the round; the test waits until the button is enabled again and the engine
        // is unlocked.
        MatchActivity m = mc.get();
        View start = m.findViewById(R.id.btn_start_game);
        start.performClick();
        waitFor(() -> start.isEnabled() && !GameEngine.isLocked());
        // When my match is due, Start launches my team's match screen; with no started intent
        // there is nothing more to play.
        Intent mine = shadowOf(m).getNextStartedActivity();
        if (mine == null) return;
        // Top speed and no commentary time make my match finish quickly.
        AppSettings.setMyMatchSpeed(100);
        AppSettings.setMyMatchCommentaryTime(0);
        // My team's match screen is built from the launched intent, so it gets the same extras.
        ActivityController<MatchMyTeamActivity> mmc = Robolectric.buildActivity(MatchMyTeamActivity.class, mine).setup();
        MatchMyTeamActivity mm = mmc.get();
        // Each press plays until the match task stops; the loop ends when the screen finishes, and
        // 6 presses is the cap.
        for (int half = 0; half < 6 && !mm.isFinishing(); half++) {
            mm.findViewById(R.id.btn_start_pause).performClick();
            waitFor(() -> mm.isFinishing() || mm.matchTask == null || mm.matchTask.getStatus() == AsyncTask.Status.FINISHED);
        }
        // The test waits for the screen to finish and the engine to unlock, then tears my match
        // screen down.
        waitFor(() -> mm.isFinishing() && !GameEngine.isLocked());
        mmc.pause().stop().destroy();
        // Pausing and resuming the match screen brings it up to date before the second press.
        mc.pause().resume();
        start.performClick(); // the rest of the round
        waitFor(() -> start.isEnabled() && !GameEngine.isLocked());
    }

    /**
     * Binds each argument as text and returns the first column of the first row.
     */
    private static int sql(String query, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        Cursor c = LpmDatabase.getInstance().db.rawQuery(query, a);
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        return v;
    }

    @Test
    public void seasonShowsInTablesFixturesAndStatistics() throws Exception {
        HomeActivity home = newGame(0, 2);
        GameEngine e = GameEngine.getInstance();
        ExpensesActivity x = openFromMenu(home, R.string.menu_expenses, ExpensesActivity.class).get();
        // A win bonus of 3000 and a draw bonus of 1000 are set, to be checked later in the
        // statistics.
        drag(x.getFragmentManager().findFragmentById(R.id.frag_bonus_win), 3000);
        drag(x.getFragmentManager().findFragmentById(R.id.frag_bonus_draw), 1000);
        ActivityController<MatchActivity> mc = openFromMenu(x, R.string.menu_match, MatchActivity.class);
        Calendar calendar = e.getCalendar();
        // Plays until the calendar reaches its last event, capped at 60 events.
        for (int k = 0; k < 60 && calendar.getCurrentGameEventIndex() < calendar.getAllEventsCount() - 1; k++)
            playEvent(mc);
        int me = e.myTeamId;

        // group tables: my row holds what my league matches gave
        GroupTablesActivity g = openFromMenu(mc.get(), R.string.menu_grouptable, GroupTablesActivity.class).get();
        TableWithHeaderFragment points = table(g, R.id.tbl_points);
        // The competition stage of my group comes from group_stats.
        int stage = sql("SELECT ref_competition_stage_id FROM group_stats WHERE ref_team_id = ?", me);
        // The stage id is concatenated into the shared WHERE part, while ?1 binds my team id
        // wherever it is repeated.
        String where = " FROM match_infos WHERE is_performed = 1 AND ref_competition_stage_id = " + stage;
        // Games, wins, draws, goals scored and goals against are counted from my performed matches
        // in that stage.
        int games = sql("SELECT COUNT(*)" + where + " AND (ref_team_host_id = ?1 OR ref_team_visitor_id = ?1)", me);
        int wins = sql("SELECT COUNT(*)" + where + " AND ((ref_team_host_id = ?1 AND goals_scored_host > goals_scored_visitor)"
                + " OR (ref_team_visitor_id = ?1 AND goals_scored_visitor > goals_scored_host))", me);
        int draws = sql("SELECT COUNT(*)" + where + " AND (ref_team_host_id = ?1 OR ref_team_visitor_id = ?1) AND goals_scored_host = goals_scored_visitor", me);
        int scored = sql("SELECT SUM(CASE WHEN ref_team_host_id = ?1 THEN goals_scored_host ELSE goals_scored_visitor END)" + where
                + " AND (ref_team_host_id = ?1 OR ref_team_visitor_id = ?1)", me);
        int lost = sql("SELECT SUM(CASE WHEN ref_team_host_id = ?1 THEN goals_scored_visitor ELSE goals_scored_host END)" + where
                + " AND (ref_team_host_id = ?1 OR ref_team_visitor_id = ?1)", me);
        // The stage holds 10 games for my team.
        assertEquals(10, games);
        int at = 0;
        while (!row(points, at).contains("|" + e.teamName + "|")) at++;
        String mine = row(points, at);
        // The row ends with games, points, wins, losses, draws, goals scored and goals against; 10
        // games with 6 wins and 2 draws give 20 points and 2 losses.
        assertTrue(mine, mine.endsWith("|" + e.teamName + "|" + games + "|" + (3 * wins + draws) + "|" + wins + "|" + (games - wins - draws)
                + "|" + draws + "|" + scored + "|" + lost + "|"));
        // Clicking my row loads its standings chart.
        points.listView.performItemClick(points.listView.getAdapter().getView(at, null, points.listView), at, points.listView.getItemIdAtPosition(at));
        waitFor(() -> g.standingsChart.getData() != null);
        java.util.List<com.github.mikephil.charting.data.Entry> places = g.standingsChart.getData().getDataSets().get(0).getYVals();
        // The chart has one point per game, and the last point equals the position in the first
        // column of my row.
        assertEquals(games, places.size());
        assertEquals(mine.substring(0, mine.indexOf('|')), String.valueOf((int) places.get(games - 1).getVal()));

        // fixtures: the last league round with its results; a played match opens its details
        TimetableActivity t = openFromMenu(g, R.string.menu_timetable, TimetableActivity.class).get();
        com.pridevan.lpmandroid.fragments.CupTreeFragment cup = (com.pridevan.lpmandroid.fragments.CupTreeFragment) t.getFragmentManager().findFragmentById(R.id.frag_cup_tree);
        // The timetable opens on the cup's last event, whose bracket has both semi-finals,
        // matches[0][0] and matches[0][1], played.
        waitFor(() -> cup.treeView.matches != null); // the cup's last event: its bracket, semi-finals played
        assertTrue(cup.treeView.matches[0][0].getBaseMatch().isPerformed() && cup.treeView.matches[0][1].getBaseMatch().isPerformed());
        t.findViewById(R.id.btn_previous).performClick();
        // Previous moves the timetable back to the league's round 10.
        waitFor(() -> ((android.widget.TextView) t.findViewById(R.id.txt_event_name)).getText().toString().contains("round 10"));
        TableWithHeaderFragment fixtures = table(t, R.id.frag_group_matches);
        long first = fixtures.listView.getAdapter().getItemId(0);
        // The score of the first fixture is read by its id and must appear in its row as "host :
        // visitor".
        Cursor c = LpmDatabase.getInstance().db.rawQuery("SELECT goals_scored_host, goals_scored_visitor FROM match_infos WHERE _id = ?", new String[] { "" + first });
        c.moveToFirst();
        assertTrue(row(fixtures, 0), row(fixtures, 0).contains("|" + c.getInt(0) + " : " + c.getInt(1) + "|"));
        c.close();
        com.pridevan.lpmandroid.GameTestSupport.clickRow(fixtures, 0);
        Intent details = shadowOf(t).getNextStartedActivity();
        assertEquals(MatchDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Clicking a played fixture starts the match details with that match's id as an int extra.
        assertEquals(first, details.getIntExtra("INTENT_PARAM_MATCH_ID_BASE", -1));

        // statistics: the crowd of the last home match, the bonus the last result cost
        StatisticsActivity s = openFromMenu(t, R.string.menu_statistics, StatisticsActivity.class).get();
        // The latest home match is the highest game_number among my home games in the stage.
        String last = where + " AND game_number = (SELECT MAX(game_number)" + where + " AND ref_team_host_id = ?1) AND ref_team_host_id = ?1";
        int crowd = sql("SELECT spectators_count" + last, me);
        // Only one of lastWin and lastDraw can be 1, for game 10.
        int lastWin = sql("SELECT COUNT(*)" + where + " AND game_number = 10 AND ((ref_team_host_id = ?1 AND goals_scored_host > goals_scored_visitor)"
                + " OR (ref_team_visitor_id = ?1 AND goals_scored_visitor > goals_scored_host))", me);
        int lastDraw = sql("SELECT COUNT(*)" + where + " AND game_number = 10 AND (ref_team_host_id = ?1 OR ref_team_visitor_id = ?1)"
                + " AND goals_scored_host = goals_scored_visitor", me);
        PropertiesFragment money = (PropertiesFragment) s.getFragmentManager().findFragmentById(R.id.id_fragment_stats_match_money);
        String shown = texts(money.getView());
        // The bonus shown is 3000 for a win, 1000 for a draw and 0 for a loss.
        assertTrue(shown, shown.contains("[" + s.getString(R.string.lbl_stats_money_bonuses) + "][" + AppUtils.formatCurrency(3000 * lastWin + 1000 * lastDraw) + "]"));
        // A crowd of -2 is shown as the stadium closed instead of as a number.
        assertTrue(shown, shown.endsWith("[" + (crowd == -2 ? s.getString(R.string.lbl_stadium_closed) : String.valueOf(crowd)) + "]"));
    }

    /** Fixtures of a Second League club, on a Second League round, open on that round and league, not on a First League one. */
    @Test
    public void fixturesOpenOnTheLeagueOfMyClub() throws Exception {
        // A new game with a club in league 2.
        ActivityController<HomeActivity> hc = com.pridevan.lpmandroid.GameTestSupport.startNewGame(2, 0, 2);
        GameEngine e = GameEngine.getInstance();
        assertEquals(2, e.currentLeague);
        ActivityController<MatchActivity> mc = openFromMenu(hc.get(), R.string.menu_match, MatchActivity.class);
        playEvent(mc); // the cup's semi-final
        playEvent(mc); // First League, round 1: now the Second League's round 1 is due
        TimetableActivity t = openFromMenu(mc.get(), R.string.menu_timetable, TimetableActivity.class).get();
        com.pridevan.lpmandroid.GameTestSupport.settle();
        // The league spinner and the event name both show the Second League's round 1.
        String league = e.leaguesInfo.getInfo(2).name;
        assertEquals(league, ((com.pridevan.lpmandroid.fragments.LeagueAndGroupFragment) t.getFragmentManager()
                .findFragmentById(R.id.selected_league_group)).leagueSpinner.getSelectedItem());
        assertEquals(league + ", round 1", ((android.widget.TextView) t.findViewById(R.id.txt_event_name)).getText().toString());
        // the cup's semi-final comes before it; only this league's events leave nothing before it
        assertTrue(t.findViewById(R.id.btn_previous).isEnabled());
        // Ticking only the selected league leaves no earlier event, so Previous is disabled.
        t.findViewById(R.id.chk_only_selected_league).performClick();
        assertFalse(t.findViewById(R.id.btn_previous).isEnabled());
    }

    /** Top scorers of a club in group 3 of its league open on that group, not on group 1 (the league spinner's late refill). */
    @Test
    public void rankingsOpenOnTheGroupOfMyClub() throws Exception {
        HomeActivity home = newGame(0, 1); // a First League club
        GameEngine e = GameEngine.getInstance();
        // The league is given 3 groups and my club is put in group 3.
        e.leaguesInfo.updateGroupsCount(1, 3); // the bundled data set has one group a league
        e.currentGroup = 3;
        TopScorersActivity ts = openFromMenu(home, R.string.menu_rankings, TopScorersActivity.class).get();
        com.pridevan.lpmandroid.GameTestSupport.settle();
        // Groups are counted from 1 but spinner positions from 0, so group 3 is position 2.
        assertEquals(2, ((com.pridevan.lpmandroid.fragments.LeagueAndGroupFragment) ts.getFragmentManager()
                .findFragmentById(R.id.selected_league_group)).groupSpinner.getSelectedItemPosition());
    }

    /**
     * Collects every TextView under the view, depth first and in child order, as "[text]" pieces.
     */
    private static String texts(View v) {
        if (v instanceof android.widget.TextView) return "[" + ((android.widget.TextView) v).getText() + "]";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
