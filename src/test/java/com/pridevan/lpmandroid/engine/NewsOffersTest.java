/*
 * Drives NewsManager.generateNews with AppUtils' random source replaced, so the news kind and
 * every fractional draw are fixed, and reads back what the news table stores. startGame sets up a
 * new game, moves the calendar to index 4 and marks the manager running. unrig stops the news
 * timer and puts a fresh Random back, because the replaced field is static and would otherwise
 * carry into later tests.
 */
package com.pridevan.lpmandroid.engine;

import android.database.Cursor;

import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.LeaguesInfoEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Random;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The news generator: what an offer stores and how likely it comes, in a new game. */
@RunWith(RobolectricTestRunner.class)
public class NewsOffersTest {

    private LpmDatabase db;

    /** The game's draws: randomBelow(1000) picks the news kind, randomDouble is fixed. */
    private static void rig(final int roll, final double draw) throws Exception {
        // The field is reached by reflection, and setAccessible lets the test overwrite it
        // whatever its visibility.
        Field f = AppUtils.class.getDeclaredField("random");
        f.setAccessible(true);
        f.set(null, new Random() {
            // Every bounded draw returns roll, capped at bound - 1 to stay in range: with roll
            // 970, a bound of 1000 gives 970 and a bound of 10 gives 9.
            @Override public int nextInt(int bound) { return Math.min(roll, bound - 1); }
            @Override public double nextDouble() { return draw; }
        });
    }

    private int count(NewsManager.NewsKind kind) {
        // Kinds are stored by enum ordinal, so the count matches the ordinal as text.
        Cursor c = db.db.rawQuery("SELECT COUNT(*) FROM news WHERE kind = ?", new String[] { String.valueOf(kind.ordinal()) });
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Before
    public void startGame() throws Exception {
        newGame(0, 1);
        db = LpmDatabase.getInstance();
        GameEngine.getInstance().getCalendar().setCheatCalendarIndex(4); // news come from the 5th event on
        NewsManager.getInstance().running = true;
    }

    @After
    public void unrig() throws Exception {
        NewsManager.getInstance().stopNewsTimer();
        Field f = AppUtils.class.getDeclaredField("random");
        f.setAccessible(true);
        f.set(null, new Random());
    }

    /** A money-loan offer keeps its yearly interest (3..23) and its months (5..14) in their columns. */
    @Test
    public void moneyLoanOfferStoresInterestAndMonthsInPlace() throws Exception {
        rig(970, 0.9);
        for (int i = 0; i < 20; i++) {
            // loan_request is cleared on every company before each call; each of the 20 calls then
            // stores one MoneyLoan offer, as the row count asserts.
            db.db.execSQL("UPDATE companies SET loan_request = 0");
            assertTrue(NewsManager.getInstance().generateNews(false));
        }
        Cursor c = db.db.rawQuery("SELECT interest, duration, remaining_duration FROM news WHERE kind = ?",
                new String[] { String.valueOf(NewsManager.NewsKind.MoneyLoan.ordinal()) });
        assertEquals(20, c.getCount());
        while (c.moveToNext()) {
            assertTrue("interest " + c.getInt(0), c.getInt(0) >= 3 && c.getInt(0) <= 23);
            assertTrue("months " + c.getInt(1), c.getInt(1) >= 5 && c.getInt(1) <= 14);
            // A new offer's remaining months equal its full duration.
            assertEquals(c.getInt(1), c.getInt(2));
        }
        c.close();
    }

    /** The school-talent chance is the young-talents cost paid over its own optimum. */
    @Test
    public void schoolTalentChanceFollowsYoungTalentsOptimum() throws Exception {
        LeaguesInfoEntry league = GameEngine.getInstance().getCurrentLeagueInfo();
        // The optimum is the league's optimal young-talents cost scaled by the game's price
        // factor.
        double optimum = league.optimalCostYoungTalents.doubleValue() * GameEngine.getInstance().getPriceFactor();
        // 855 is the kind roll that the asserts show leading to SchoolTalent, and the fixed 0.9 is
        // the draw compared with the chance.
        rig(855, 0.9);
        db.putMiscDouble("cost_young_talents", 0.8 * optimum); // chance 0.8: a draw of 0.9 brings nobody
        assertFalse(NewsManager.getInstance().generateNews(false));
        assertEquals(0, count(NewsManager.NewsKind.SchoolTalent));
        // Paying the full optimum gives a chance of 1, above the 0.9 draw, so one talent arrives.
        db.putMiscDouble("cost_young_talents", optimum); // chance 1
        assertTrue(NewsManager.getInstance().generateNews(false));
        assertEquals(1, count(NewsManager.NewsKind.SchoolTalent));
    }
}
