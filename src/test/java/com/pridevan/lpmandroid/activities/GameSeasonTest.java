package com.pridevan.lpmandroid.activities;

import android.database.DatabaseUtils;
import android.widget.CheckBox;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.CheatHandler;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Month change, half season, season end with promotion and relegation and contracts run out, a new season. */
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
        moveToFreeTransfer(home, false); // ended contracts stay: the squad is whole in the new season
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

    /** Options (side menu): the box "move players with expired contracts to free transfer" set as asked */
    private static void moveToFreeTransfer(ActivityController<HomeActivity> home, boolean on) {
        ActivityController<OptionsActivity> options = openFromMenu(home, R.string.menu_options, OptionsActivity.class);
        CheckBox box = (CheckBox) options.get().findViewById(R.id.chk_move_to_free_transfer);
        if (box.isChecked() != on) box.performClick();
        back(options, home);
    }

    /**
     * a new game at the hardest level (my players' contracts run to this season's end), the box set:
     * the ending contracts are told in January while the player is still mine, he stays or leaves at the season end
     */
    private static void playSeasonOfEndingContracts(boolean moveToFreeTransfer) throws Exception {
        final long quarrie = 35; // one of my players, too young to retire
        String told = "SELECT COUNT(*) FROM news WHERE news_content LIKE '"
                + String.format(RuntimeEnvironment.getApplication().getString(R.string.news_contracts_ended), "%Harry Quarrie%") + "'";
        ActivityController<HomeActivity> home = startNewGame(0, 4);
        moveToFreeTransfer(home, moveToFreeTransfer);
        CheatHandler.applyCheat("money 25000000"); // the hardest level's money may not last the season
        ActivityController<MatchActivity> mc = openFromMenu(home, R.string.menu_match, MatchActivity.class);
        Calendar calendar = GameEngine.getInstance().getCalendar();
        while (calendar.getCurrentGameEventIndex() < 13) playNextEvent(mc);
        assertEquals("January", calendar.getCurrentGameMonth().getName());
        assertEquals(1, count(told));
        assertEquals(GameEngine.getInstance().myTeamId, LpmDatabase.getInstance().getTeamPlayerTeamId(quarrie));

        do playNextEvent(mc); while (calendar.getCurrentGameEventIndex() != 0);
        assertEquals(1, count(told));
        if (!moveToFreeTransfer) assertEquals(0, LpmDatabase.getInstance().getTeamPlayerContractDuration(quarrie)); // expired, he stays
        GameEngine engine = GameEngine.getInstance();
        assertEquals(moveToFreeTransfer ? engine.getFreeTeamId() : engine.myTeamId, LpmDatabase.getInstance().getTeamPlayerTeamId(quarrie));
    }

    @Test
    public void endingContractsAreToldInJanuaryAndEndedOnesLeaveForFreeTransferWhenTheOptionSaysSo() throws Exception {
        playSeasonOfEndingContracts(false);
        playSeasonOfEndingContracts(true);
    }
}
