package com.pridevan.lpmandroid.activities;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.ListView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager.NewsKind;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.time.Duration;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News of the play on Home, and the offers among them acted on from their rows (a club's loan request: TransferMarketTest). */
@RunWith(RobolectricTestRunner.class)
public class GameHomeNewsTest {

    private static long number(String sql) {
        return DatabaseUtils.longForQuery(LpmDatabase.getInstance().db, sql, null);
    }

    private static String kinds(NewsKind... kinds) {
        StringBuilder b = new StringBuilder();
        for (NewsKind k : kinds) b.append(b.length() > 0 ? "," : "").append(k.ordinal());
        return b.toString();
    }

    /** time passes on Home (the news timer ticks) until an open offer of these kinds newer than `after`, within the club's money, is listed */
    static long waitForOffer(HomeActivity home, long after, NewsKind... kinds) throws Exception {
        String sql = "SELECT IFNULL(MAX(_id), -1) FROM news WHERE is_executed = 0 AND _id > " + after + " AND kind IN (" + kinds(kinds) + ")"
                + " AND IFNULL(amount, 0) <= " + GameEngine.getInstance().getMoney().movePointRight(2).longValue(); // a loan's amount is in cents
        for (int i = 0; i < 1000 && number(sql) == -1; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppSettings.getNewsGenerationInterval()));
        long id = number(sql);
        assertTrue("no offer came", id != -1);
        waitFor(() -> row(home, id) >= 0);
        return id;
    }

    /** the list position of that news on Home, -1 when not listed */
    private static int row(HomeActivity home, long newsId) {
        ListView list = home.newsTable.listView;
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemIdAtPosition(i) == newsId) return i;
        return -1;
    }

    /** taps the row of that news (newer news may have pushed it below the laid-out rows) */
    static void tapNews(HomeActivity home, long newsId) {
        ListView list = home.newsTable.listView;
        int i = row(home, newsId);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, newsId);
    }

    @Test
    public void newsOfThePlayAreListedAndTheirOffersActedOn() throws Exception {
        ActivityController<HomeActivity> hc = startNewGame(0, 1); // level 1: no quota on news
        ActivityController<MatchActivity> match = openFromMenu(hc, R.string.menu_match, MatchActivity.class);
        while (GameEngine.getInstance().getCalendar().getCurrentGameEventIndex() < 4) playNextEvent(match); // news come later
        back(match, hc);
        HomeActivity home = hc.get();

        // a company's offer declined: the news goes and the company is free again
        long declined = waitForOffer(home, 0, NewsKind.MoneyLoan, NewsKind.Sponsor);
        assertEquals(number("SELECT COUNT(*) FROM news WHERE is_hidden = 0"), home.newsTable.listView.getCount()); // the news of the play are on Home
        long company = number("SELECT ref_company_id FROM news WHERE _id = " + declined);
        assertEquals(1, number("SELECT loan_request + is_sponsor FROM companies WHERE _id = " + company));
        tapNews(home, declined);
        assertTrue(dialogMessage().contains(LpmDatabase.getInstance().getFieldString(declined, "news", "news_content")));
        clickNo();
        assertEquals(0, number("SELECT COUNT(*) FROM news WHERE _id = " + declined));
        assertEquals(0, number("SELECT loan_request + is_sponsor FROM companies WHERE _id = " + company));

        // the next loan offer accepted: it is carried out (the loan leaves the club's money)
        long accepted = waitForOffer(home, declined, NewsKind.MoneyLoan);
        BigDecimal money = GameEngine.getInstance().getMoney();
        tapNews(home, accepted);
        clickYes();
        assertEquals(1, number("SELECT is_executed FROM news WHERE _id = " + accepted));
        assertEquals(1, number("SELECT status FROM news WHERE _id = " + accepted));
        assertEquals(0, money.subtract(LpmDatabase.getInstance().getLoanNews(accepted).amount).compareTo(GameEngine.getInstance().getMoney()));
    }

    @Test
    public void aLoanBeyondTheClubsMoneyIsRefusedAndStaysOpen() throws Exception {
        HomeActivity home = newGame(0, 2);
        LpmDatabase.getInstance().insertCompanyNewsWithInterest("A loan of 9,000,000 is asked for", NewsKind.MoneyLoan, 1, 9000000, 5, 10,
                GameEngine.getInstance().getCalendar().getCurrentDateShort());
        long loan = number("SELECT MAX(_id) FROM news");
        BigDecimal money = GameEngine.getInstance().getMoney();
        home.reloadNews();
        waitFor(() -> row(home, loan) >= 0);
        tapNews(home, loan);
        clickYes();
        assertEquals(home.getString(R.string.msg_offer_cannot_be_taken), dialogMessage());
        assertEquals(0, number("SELECT is_executed FROM news WHERE _id = " + loan));
        assertEquals(0, money.compareTo(GameEngine.getInstance().getMoney()));
    }
}
