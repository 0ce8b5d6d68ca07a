/*
 * Plays calendar events from the match screen and checks the order in which results land. Start
 * plays the event's other matches, stops before my own match and opens it; only when my match is
 * done do the tables and the calendar move on. assertTableFollowsResults recomputes every table
 * row of a stage from the performed matches in SQL and expects no row to differ. An event with no
 * match of mine is played through in one go.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start on the match screen plays the current event; tables follow the results. */
@RunWith(RobolectricTestRunner.class)
public class GameNextEventTest {

    /**
     * Runs a single-value SQL query and narrows the long result to int.
     */
    private static int count(String sql) {
        return (int) DatabaseUtils.longForQuery(LpmDatabase.getInstance().db, sql, null);
    }

    /**
     * The index of the calendar event to be played next; it is 0 at the start and moves up by one
     * with each finished event.
     */
    private static int eventIndex() {
        return GameEngine.getInstance().getCalendar().getCurrentGameEventIndex();
    }

    /** every team of the stage's table: its games, points and goals as its played matches give them */
    private static void assertTableFollowsResults(int stage) {
        // Picks the performed matches of the stage in which the row's team was host or visitor;
        // own and other then take that team's goals and the opponent's goals from the correct
        // side.
        String mine = "m.ref_competition_stage_id = " + stage + " AND m.is_performed = 1 AND (m.ref_team_host_id = g.ref_team_id OR m.ref_team_visitor_id = g.ref_team_id)";
        String own = "CASE WHEN m.ref_team_host_id = g.ref_team_id THEN m.goals_scored_host ELSE m.goals_scored_visitor END";
        String other = "CASE WHEN m.ref_team_host_id = g.ref_team_id THEN m.goals_scored_visitor ELSE m.goals_scored_host END";
        // Counts rows whose games, points (3 for a win, 1 for a draw), goals scored or goals
        // conceded differ from the matches. For example, a team that won 2-1 and drew 0-0 must
        // show 2 games, 4 points, 2 scored and 1 lost. For a team with no performed match the SUMs
        // are NULL, so only its games count is compared.
        assertEquals(0, count("SELECT COUNT(*) FROM group_stats g WHERE g.ref_competition_stage_id = " + stage
                + " AND (g.games_count != (SELECT COUNT(*) FROM match_infos m WHERE " + mine + ")"
                + " OR g.points_count != (SELECT SUM(CASE WHEN " + own + " > " + other + " THEN 3 WHEN " + own + " = " + other + " THEN 1 ELSE 0 END) FROM match_infos m WHERE " + mine + ")"
                + " OR g.goals_scored != (SELECT SUM(" + own + ") FROM match_infos m WHERE " + mine + ")"
                + " OR g.goals_lost != (SELECT SUM(" + other + ") FROM match_infos m WHERE " + mine + "))"));
    }

    @Test
    public void startPlaysTheOtherMatchesLeadsIntoMineThenTheCalendarMovesOn() throws Exception {
        ActivityController<HomeActivity> home = startNewGame(0, 2);
        ActivityController<MatchActivity> mc = openFromMenu(home, R.string.menu_match, MatchActivity.class);
        playNextEvent(mc); // the National Cup semi-final, my team drawn into it or not
        assertEquals(1, eventIndex()); // First League, round 1: every team plays
        // Two performed matches of stage 3 are the two semi-finals, played whether or not my team
        // was in them.
        assertEquals(2, count("SELECT COUNT(*) FROM match_infos WHERE ref_competition_stage_id = 3 AND is_performed = 1"));
        assertEquals(2, count("SELECT COUNT(*) FROM news")); // the two winners are announced
        // With this option off, Start goes straight to my match screen without showing the teams'
        // info first.
        AppSettings.setShowTeamsInfoBeforeMyMatch(false); // option: straight into my match

        MatchActivity match = mc.get();
        View start = match.findViewById(R.id.btn_start_game);
        start.performClick();
        // The button being enabled again and the engine unlocked mark the end of the background
        // step that plays the other matches.
        waitFor(() -> start.isEnabled() && !GameEngine.isLocked());
        int myMatch = LpmDatabase.getInstance().getMyMatchToPlayId();
        Intent into = shadowOf(match).getNextStartedActivity();
        if (into == null) { // a player of the squad got hurt in the cup: Start picks the squad again
            assertEquals(match.getString(R.string.msg_no_squad_selected), ShadowToast.getTextOfLatestToast());
            start.performClick();
            into = shadowOf(match).getNextStartedActivity();
        }
        // Whichever path was taken, the started screen is my match, identified by the MATCH_ID
        // extra.
        assertEquals(MatchMyTeamActivity.class.getName(), into.getComponent().getClassName());
        assertEquals(myMatch, into.getIntExtra("MATCH_ID", -1));
        assertEquals(1, eventIndex());
        // Two First League matches are done and mine is not, while no table row counts a game yet:
        // tables change only once the whole event is complete.
        assertEquals(2, count("SELECT COUNT(*) FROM match_infos WHERE ref_competition_stage_id = 1 AND is_performed = 1"));
        assertEquals(0, count("SELECT COUNT(*) FROM match_infos WHERE _id = " + myMatch + " AND is_performed = 1"));
        assertEquals(0, count("SELECT SUM(games_count) FROM group_stats WHERE ref_competition_stage_id = 1"));

        assertTrue(playNextEvent(mc)); // my match is played: the event is complete
        assertEquals(2, eventIndex());
        // Six games counted is three matches with two teams each.
        assertEquals(6, count("SELECT SUM(games_count) FROM group_stats WHERE ref_competition_stage_id = 1"));
        assertTableFollowsResults(1);
        assertEquals(-1, LpmDatabase.getInstance().getMyMatchToPlayId());

        // playNextEvent returns false because this event holds no match of mine, so the whole
        // Second League round is played at once.
        assertFalse(playNextEvent(mc)); // Second League, round 1: not my league
        assertEquals(3, eventIndex());
        assertEquals(3, count("SELECT COUNT(*) FROM match_infos WHERE ref_competition_stage_id = 2 AND is_performed = 1"));
        assertTableFollowsResults(2);
        String title = ((TextView) match.findViewById(R.id.txt_match_info)).getText().toString();
        // The title is cut before " (" so that only the event name and the month are compared.
        assertEquals("First League, round 2\nSeptember 2026", title.substring(0, title.indexOf(" (")));
    }
}
