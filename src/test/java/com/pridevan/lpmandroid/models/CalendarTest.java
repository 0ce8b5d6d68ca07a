/*
 * Starts a new game and checks two things in its calendar. First, the date shown on a match's
 * details screen uses the season's first year for December and the next year for January. Second,
 * the cup semi-final draw can place a first-league team in the last slot. detailsTitle finds a
 * league event in a given month, starts MatchDetailsActivity for its first match and returns the
 * screen's title.
 */
package com.pridevan.lpmandroid.models;

import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.HomeActivity;
import com.pridevan.lpmandroid.activities.MatchDetailsActivity;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static com.pridevan.lpmandroid.GameTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The season calendar and its draws, in a new game of the bundled data set. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Walks game numbers 1, 2, ... of competition 1 and stops at the first event whose month
     * matches; the month is a calendar month number, 12 or 1 here.
     */
    private static String detailsTitle(HomeActivity home, int month) {
        Calendar cal = GameEngine.getInstance().getCalendar();
        CalendarMonth.Event event = null;
        for (int game = 1; event == null; game++) {
            CalendarMonth.Event e = cal.getCalendarEvent(1, game);
            if (e.getMonth().getMonthNumber() == month) event = e;
        }
        // Opens the details of the first match in game 1 of that event.
        MatchDetailsActivity.start(home, event.getMatchInfosForGameNumber(1)[0].getId(), -1);
        MatchDetailsActivity details = next(home, MatchDetailsActivity.class).get();
        return ((TextView) details.findViewById(R.id.txt_title)).getText().toString();
    }

    /** A December league match is dated in the season's first year, a January one in the next. */
    @Test
    public void matchDetailsDateDecemberInSeasonStartYear() throws Exception {
        HomeActivity home = newGame(0, 1);
        int year = GameEngine.getInstance().getCalendar().getGameYearBase();
        String december = detailsTitle(home, 12);
        // The title itself is the failure message, so a failing run shows the date that was
        // actually printed.
        assertTrue(december, december.endsWith("December " + year));
        String january = detailsTitle(home, 1);
        assertTrue(january, january.endsWith("January " + (year + 1)));
    }

    /** The cup draw can put any team last, not only the last one the selectors gave (a second-league team). */
    @Test
    public void cupDrawMovesTheLastSelectedTeam() throws Exception {
        newGame(0, 1);
        LpmDatabase db = LpmDatabase.getInstance();
        CompetitionStage semiFinal = GameEngine.getInstance().getCalendar().getCompetitionStage(3);
        Set<Integer> lastSlotLeagues = new HashSet<>();
        // 30 fresh draws give a first-league team many chances to land in slot 3. Any single draw
        // may still put a second-league team there.
        for (int draw = 0; draw < 30; draw++) {
            // Both resets are needed: clearing the stage alone would let getSelectedTeamIds read
            // the selection saved under this misc key back instead of drawing again.
            semiFinal.clearSelectedTeams();
            db.db.delete("misc", "key = ?", new String[] { "selected_team_ids_comp_stage_3" });
            int[] ids = semiFinal.getSelectedTeamIds(1);
            assertEquals(4, ids.length);
            // ids[3] is the last of the four slots; the league of the team in it is recorded.
            lastSlotLeagues.add(db.getFieldDouble(ids[3], "teams", "league").intValue());
        }
        assertTrue(lastSlotLeagues.contains(1));
    }
}
