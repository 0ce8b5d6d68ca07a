/*
 * Starts a new game on the bundled data set before each test, then checks that the database
 * queries and cursor loaders behind the screens return the expected rows. The checks cover counts,
 * first names in sort order and values from the new world. Two tests also write rows (injuries, a
 * match event, a replacement bank list) and read them back through the views. first and count
 * close every cursor they are given, so each query is run afresh.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.MatchEventKinds;
import com.pridevan.lpmandroid.models.Advertisement;
import com.pridevan.lpmandroid.models.Bank;
import com.pridevan.lpmandroid.models.Infrastructure.InfrastructureCategories;
import com.pridevan.lpmandroid.models.Injury;
import com.pridevan.lpmandroid.engine.PlayerStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The queries the screens rest on return the bundled world's rows (a new game on Hillport Town, id 3). */
@RunWith(RobolectricTestRunner.class)
public class DataSetQueriesTest {

    private static final int MY_TEAM = 3; // row 0 of league 1 sorted by name
    private final Context ctx = RuntimeEnvironment.getApplication();
    private LpmDatabase db;

    @Before
    public void startGame() throws Exception {
        // The assertion that follows fixes MY_TEAM to the team this call picks; every later lookup
        // by MY_TEAM relies on that.
        newGame(0, 1);
        db = LpmDatabase.getInstance();
        assertEquals(MY_TEAM, GameEngine.getInstance().myTeamId);
    }

    /** the rows' count, and the text of a column in the first row */
    private static String first(Cursor c, String column, int expectedCount) {
        assertEquals(expectedCount, c.getCount());
        c.moveToFirst();
        String s = c.getString(c.getColumnIndexOrThrow(column));
        c.close();
        return s;
    }

    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void teamQueriesListLeaguesCountriesAndStandings() {
        // Group 1 of league 1 has six teams, and Hillport Town sorts first by name.
        assertEquals("Hillport Town", first(db.getTeamsByLeagueGroup(1, 1), "name", 6));
        assertEquals("Ashford Borough", first(db.getTeamsByLeagueGroup(2, 1), "name", 6));
        assertEquals(6, db.countTeamsInLeague(2));
        assertEquals("Fjellvik BK", first(db.getTeamsByCountry(2), "name", 4));
        assertEquals("Eastland", first(new CountriesCursorLoader(ctx).createCursor(), "name", 4));
        assertEquals("Eastland", first(new CountriesWithTeamsCursorLoader(ctx).createCursor(), "name", 4));
        // The id is passed as text. The bound only checks that the team's value was summed from
        // its players.
        assertTrue(db.getTeamTpv(String.valueOf(MY_TEAM)) > 30000);
        // the league tables a new game prepares
        assertEquals(6, count(new StandingsLoader(ctx, 1, 1).createCursor()));
        assertEquals(6, count(new StandingsLoader(ctx, 2, 1).createCursor()));
    }

    @Test
    public void playerQueriesListSquadsAndTheMarket() {
        // The fourth argument narrows the list to my squad of 16. Without it, the next line gets
        // 96 players, which is the six teams of the group at 16 each.
        assertEquals("Hillport Town", first(new TeamPlayersCursorLoader(ctx, (byte) 1, (byte) 1, true, "name", true).createCursor(), "team_name", 16));
        assertEquals(96, count(new TeamPlayersCursorLoader(ctx, (byte) 1, (byte) 1, false, "name", true).createCursor()));
        assertEquals(16, count(new TeamRosterCursorLoader(ctx, null).createCursor()));
        // on sale in my league: two players each of Oakfield United and Stonebridge Athletic
        Cursor market = new AvailablePlayersCursorLoader(ctx, null, 1, 1, true).createCursor();
        assertEquals(4, market.getCount());
        while (market.moveToNext())
            assertTrue(market.getString(market.getColumnIndex("team_name")).matches("Oakfield United|Stonebridge Athletic"));
        market.close();
        // abroad: the four listed in the data set and the 30 a new game puts on sale
        Cursor abroad = new AvailablePlayersCursorLoader(ctx, null, 0, 0, false).createCursor();
        // 34 = 4 players listed as on sale in the data set + 30 put on sale by the new game.
        assertEquals(34, abroad.getCount());
        abroad.close();
        // None of the 30 come from country 4: no player of a country-4 team is on sale.
        assertEquals(0, count(db.db.rawQuery("SELECT _id FROM team_players WHERE on_sale = 1 AND ref_team_id IN (SELECT _id FROM teams WHERE ref_country_id = 4)", null)));
    }

    @Test
    public void coachQueriesListOtherCoachesAtHomeAbroadAndFree() {
        assertEquals(16, count(new CoachesCursorLoader(ctx, "name", true, 2, false).createCursor())); // abroad
        assertEquals("Carl Brindle", db.getCoachNameForTeam(MY_TEAM));
        // Whatever coach the random pick returns, its type must be the type asked for.
        assertEquals(5, db.getCoachType(db.getRandomCoachIdOfType(5)));
    }

    @Test
    public void moneyQueriesReadCompaniesBanksAdvertisementsAndInfrastructure() {
        assertEquals("Acorn Foods", first(db.getCompaniesSorted(null), "name", 12));
        double[] prices = db.getSharePrices("1");
        assertEquals(6, prices.length);
        assertEquals(49.0, prices[5], 0.001);
        Bank[] banks = db.getBanks();
        assertEquals(2, banks.length);
        assertEquals(3, banks[0].getCredits().length);
        // compareTo ignores scale, so 5.5 and 5.50 count as equal; equals would not.
        assertEquals(0, new java.math.BigDecimal("5.5").compareTo(banks[0].getCredits()[0].interests));
        // Replaces the stored bank list with one bank. The next getBanks must reflect it, so the
        // banks are read from this misc entry on each call.
        db.putMiscString("banks", "[{\"Name\":\"B\",\"Id\":1,\"Credits\":[{\"Id\":1,\"Duration\":12,\"InterestRate\":\"4.25\"}]}]");
        // equals here also checks the scale, so "4.25" must keep exactly two decimals after
        // parsing.
        assertEquals(new java.math.BigDecimal("4.25"), db.getBanks()[0].getCredits()[0].interests); // to the cent
        Advertisement[] ads = GameEngine.getInstance().getAdvertisements();
        assertEquals(4, ads.length);
        assertEquals(12, ads[0].getSlotsCount());
        // one row per advertisement, none occupied yet
        Cursor occupancy = new AdvertisementOccupancyCursorLoader(ctx, null).createCursor();
        assertEquals(4, occupancy.getCount());
        assertEquals(0, occupancy.getInt(occupancy.getColumnIndex("occupied_capacity")));
        occupancy.close();
        assertTrue(db.getObject("injuries", Injury[].class).length > 0);
        Map<Integer, android.util.Pair<Integer, Integer>[]> reqs = db.getRequirementsByCategory();
        assertEquals(4, reqs.size());
        assertEquals(3, (int) reqs.get(1)[0].first); // the dearest of a category (Villa) first
        assertEquals(6, db.getGeneralInfrastructures().size());
        assertEquals(2, db.getInfrastructuresByCategory(InfrastructureCategories.Hotel).size());
    }

    @Test
    public void viewsReadTheRowsTheGameWrites() {
        // an injured player of mine is listed, one of another team is not
        int mine = Integer.parseInt(first(db.getTeamPlayerIds(String.valueOf(MY_TEAM)), "_id", 16));
        // Player 1 belongs to another team; both are injured the same way so that only team
        // membership decides who is listed.
        for (int player : new int[] { mine, 1 }) {
            db.setTeamPlayerStatus(player, 2, PlayerStatus.Injured);
            db.db.execSQL("INSERT INTO injured_team_players (ref_player_id, ref_injury_id) VALUES (?, 2)", new Object[] { player });
        }
        // Only my player is listed: the row count of 1 is asserted before the id is compared.
        assertEquals(String.valueOf(mine), first(new InjuredPlayersCursorLoader(ctx, null).createCursor(), "_id", 1));
        // a goal of my player in match 1
        GameEngine.storeMatchEvent(1, true, MatchEventKinds.values()[0], 10, mine);
        // The event's row carries the scorer's name, joined from the player id stored in the
        // event.
        assertEquals(db.getTeamPlayerName(mine), first(new MatchEventsCursorLoader(ctx, 1, true).createCursor(), "name", 1));
    }
}
