/*
 * Checks GameEngine's money bookings on a new game: a month change driven through the calendar,
 * spectator counts from ticket prices and capacity, and the ticket income of a home match. The
 * helpers write credit rows as BanksActivity does, read the newest news id for an offer to accept,
 * and find one of my league matches at home or away. Balances are compared with
 * BigDecimal.compareTo, which ignores scale, so 900 and 900.00 count as equal.
 */
package com.pridevan.lpmandroid.engine;

import android.content.ContentValues;
import android.database.Cursor;

import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The money rules the office screens rest on: the month's bookings, credit interest, spectators, ticket income. */
@RunWith(RobolectricTestRunner.class)
public class MoneyRulesTest {

    /**
     * Interest is given in hundredths of a percent a year. For example, 600 is 6 %, so 120000
     * costs 120000 × 0.06 / 12 = 600 a month. Duration is always 12 here; only remaining_duration
     * varies.
     */
    private static long credit(LpmDatabase db, int amount, int months, int hundredths) {
        ContentValues v = new ContentValues(); // the row BanksActivity writes for a credit
        v.put("ref_bank_id", 1);
        v.put("amount", amount);
        v.put("duration", 12);
        v.put("remaining_duration", months);
        v.put("interest", hundredths);
        return db.db.insert("credits", null, v);
    }

    private static long lastNews(LpmDatabase db) {
        Cursor c = db.db.rawQuery("SELECT MAX(_id) FROM news", null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /**
     * Scans rounds 1, 2, … of competition stage 1 and returns the first match where my team is the
     * host, or the visitor if home is false. The loop ends only through that return.
     */
    private static MatchInfo myLeagueMatch(GameEngine e, boolean home) {
        for (int game = 1; ; game++)
            for (MatchInfo m : e.getCalendar().getCompetitionStage(1).getMatches(1, game))
                if ((home ? m.getTeamHostId() : m.getTeamVisitorId()) == e.myTeamId) return m;
    }

    /** A month change books sponsors, credit interest and repayment, and every running cost; the balance shows the same. */
    @Test
    public void monthChangeBooksCreditInterestSponsorsAndRunningCosts() throws Exception {
        newGame(0, 2);
        GameEngine e = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        long running = credit(db, 120000, 5, 600); // 6 % a year: 600 a month
        credit(db, 30000, 1, 1200);                  // last month: 300 interest and the 30000 back
        long company = db.getRandomSponsorCompanyId();
        db.insertSponsorNews("sponsor", NewsManager.NewsKind.Sponsor, company, 2500, 6, 3, 3, 0, "2026-07");
        // Marked as executed and set as sponsor, this company's deal yields the 7500 of sponsor
        // money asserted after the month change.
        db.markNewsExecuted(lastNews(db), 3);
        db.setCompanySponsor(company, true);
        // Taken before the offer is accepted: accepting the loan offer lends 100000 out of my
        // money, so before must equal lent minus 100000.
        BigDecimal lent = e.getMoney();
        db.insertCompanyNewsWithInterest("loan", NewsManager.NewsKind.MoneyLoan, db.getRandomSponsorCompanyId(), 100000, 12, 5, "2026-07");
        assertTrue(e.acceptOffer(lastNews(db))); // lent at 12 % a year: 1000 a month
        db.setInfrastructureInstalled(3, true); // floodlights: 1500 a month
        BigDecimal before = e.getMoney();
        assertEquals(0, lent.subtract(new BigDecimal(100000)).compareTo(before));

        com.pridevan.lpmandroid.models.CalendarMonth month = e.getCalendar().getCurrentGameMonth();
        while (e.getCalendar().getCurrentGameMonth() == month) e.getCalendar().moveToNextGameEvent();

        Statistics s = e.getStatistics();
        // This is 600 on the running credit plus 300 on the last-month one (30000 × 0.12 / 12).
        assertEquals(0, new BigDecimal("900.00").compareTo(s.getBankInterestRates()));
        assertEquals(7500, s.getSponsorsMoney());
        // The 100000 lent at 12 % a year earns 1000 a month.
        assertEquals(0, new BigDecimal(1000).compareTo(s.getInterestIncome()));
        assertEquals(1500, e.getInstalledInfrastructureCost());
        Cursor credits = db.getCreditsSorted(null);
        // The one-month credit is repaid and removed; the running credit drops from 5 months left
        // to 4.
        assertEquals(1, credits.getCount());
        credits.moveToFirst();
        assertEquals(running, credits.getLong(credits.getColumnIndex("_id")));
        assertEquals(4, credits.getInt(credits.getColumnIndex("remaining_duration")));
        credits.close();
        // The balance gains sponsor money, loan interest and special sponsor income. It loses
        // credit interest, the 30000 repayment, contracts, floodlights and every other running
        // cost, medical included.
        BigDecimal expected = before.add(new BigDecimal(7500 + 1000 + s.getSpecialSponsorIncome())).subtract(s.getBankInterestRates())
                .subtract(new BigDecimal(30000 + s.getPlayerContracts() + 1500 + e.getSportActivistsCost() + s.getTotalCostumesCost()
                        + s.getCoachMonthlyCost() + GameEngine.getHeadHunterSalary() + GameEngine.getYoungTalentsCost() + GameEngine.getRumorHunterCost()))
                .subtract(e.getMedicalCost());
        assertEquals(0, expected.compareTo(e.getMoney()));
        assertTrue(s.getPlayerContracts() > 0 && s.getTotalCostumesCost() > 0);
    }

    /** Spectators: a closed stadium has none (-2); cheap tickets fill my stadium, dear ones empty it; friendlies draw fewer. */
    @Test
    public void spectatorsFollowTicketPricesCapacityAndClosure() throws Exception {
        newGame(0, 2);
        GameEngine e = GameEngine.getInstance();
        MatchInfo home = myLeagueMatch(e, true);
        int capacity = e.getSeatsCount() + e.getStandingsCount();
        e.setSeatTicketPrice(1);
        e.setStandingTicketPrice(1);
        // false marks a competition match; the same call with true, a friendly, must give under
        // half the crowd drawn by dear tickets.
        int cheap = e.computeSpectatorsCount(home, false);
        assertTrue(cheap + " of " + capacity, cheap > 0 && cheap <= capacity);
        e.setSeatTicketPrice(75);
        e.setStandingTicketPrice(75);
        int dear = e.computeSpectatorsCount(home, false);
        // At 75 a ticket the crowd must be under half the crowd at 1.
        assertTrue(dear + " < " + cheap, dear * 2 < cheap);
        assertTrue(e.computeSpectatorsCount(home, true) * 2 < dear);
        // One closed-stadium match makes my home count -2, while the away match below, at another
        // club's ground, still has spectators.
        e.stadiumClosedCount = 1;
        assertEquals(-2, e.computeSpectatorsCount(home, false));
        assertTrue(e.computeSpectatorsCount(myLeagueMatch(e, false), false) > 0); // another club's ground is open
    }

    /** Ticket income of my home match: seats fill first, season ticket holders pay nothing; away matches earn none. */
    @Test
    public void ticketIncomeFillsSeatsFirstAndSkipsSeasonTicketHolders() throws Exception {
        newGame(0, 2);
        GameEngine e = GameEngine.getInstance();
        e.setSeasonPassesCount(1000);
        e.setSeatTicketPrice(20);
        e.setStandingTicketPrice(10);
        MatchInfo home = myLeagueMatch(e, true);
        // Seats take the first spectators, the 2000 left over stand, and 1000 of those hold season
        // passes. With 8000 seats, for example, that books 8000 × 20 + 1000 × 10 = 170000.
        home.setSpectatorsCount(e.getSeatsCount() + 2000);
        BigDecimal before = e.getMoney();
        int income = e.bookTicketIncome(home);
        assertEquals(e.getSeatsCount() * 20 + 1000 * 10, income);
        assertEquals(income, e.getStatistics().getTicketIncome());
        assertEquals(0, before.add(AppUtils.intToBigDecimal(income)).compareTo(e.getMoney()));
        MatchInfo away = myLeagueMatch(e, false);
        away.setSpectatorsCount(9000);
        // An away match books nothing and leaves the balance as it was.
        assertEquals(0, e.bookTicketIncome(away));
        assertEquals(0, before.add(AppUtils.intToBigDecimal(income)).compareTo(e.getMoney()));
    }
}
