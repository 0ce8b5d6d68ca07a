package com.pridevan.lpmandroid.activities;

import android.database.DatabaseUtils;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: month change, half season, season end with promotion and relegation, a new season. */
@RunWith(RobolectricTestRunner.class)
public class GameSeasonTest {

    private static int count(String sql) {
        return (int) DatabaseUtils.longForQuery(LpmDatabase.getInstance().db, sql, null);
    }

    @Test
    public void aWholeSeasonIsPlayedAndTheNextBeginsWithTheLeaguesChanged() throws Exception {
        ActivityController<HomeActivity> home = startNewGame(0, 2);
        GameEngine engine = GameEngine.getInstance();
        Calendar calendar = engine.getCalendar();
        ActivityController<MatchActivity> mc = openFromMenu(home, R.string.menu_match, MatchActivity.class);

        playNextEvent(mc); // July -> August: the month's bills
        assertEquals(count("SELECT SUM(contract_monthly_cost) FROM team_players WHERE ref_team_id = " + engine.myTeamId),
                engine.getStatistics().getPlayerContracts());

        while (calendar.getCurrentGameEventIndex() < 13) playNextEvent(mc);
        assertEquals("January", calendar.getCurrentGameMonth().getName()); // the half season
        assertEquals(2027, calendar.getGameYear());

        while (calendar.getCurrentGameEventIndex() < 23) playNextEvent(mc); // the leagues are over
        assertEquals(120, count("SELECT SUM(games_count) FROM group_stats WHERE ref_competition_stage_id IN (1, 2)"));
        int relegated = LpmDatabase.getInstance().getGroupTeamIds(1, 6).get(0);
        int promoted = LpmDatabase.getInstance().getGroupTeamIds(2, 1).get(0);

        playNextEvent(mc); // the Continental Cup final ends the season
        assertEquals(0, calendar.getCurrentGameEventIndex());
        assertEquals(2027, calendar.getGameYear());
        assertEquals(2, count("SELECT league FROM teams WHERE _id = " + relegated));
        assertEquals(1, count("SELECT league FROM teams WHERE _id = " + promoted));
        assertEquals(0, count("SELECT COUNT(*) FROM match_infos"));

        playNextEvent(mc); // the new season: the cup draw, then the First League with the promoted team
        playNextEvent(mc);
        assertEquals(6, count("SELECT SUM(games_count) FROM group_stats WHERE ref_competition_stage_id = 1"));
        assertEquals(1, count("SELECT games_count FROM group_stats WHERE ref_competition_stage_id = 1 AND ref_team_id = " + promoted));
        assertEquals(0, count("SELECT COUNT(*) FROM group_stats WHERE ref_competition_stage_id = 1 AND ref_team_id = " + relegated));
        assertTrue(engine.currentLeague == count("SELECT league FROM teams WHERE _id = " + engine.myTeamId));
    }
}
