/*
 * Covers the investments screen in a fresh game at difficulty 2. Each test opens it from the menu,
 * clicks rows of its company and owned-shares tables, and enters quantities into the dialog that
 * opens. Results are compared against the engine's money and the company records in LpmDatabase.
 * Expected owned-shares rows are built by the shares helper in the same cent-based arithmetic as
 * the listing. A third test accepts a loan offer written directly into the news table and checks
 * the granted-loans table.
 */
package com.pridevan.lpmandroid.activities;

import com.github.mikephil.charting.data.Entry;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import static com.pridevan.lpmandroid.GameTestSupport.clickRow;
import static com.pridevan.lpmandroid.GameTestSupport.dialogMessage;
import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static com.pridevan.lpmandroid.GameTestSupport.openFromMenu;
import static com.pridevan.lpmandroid.GameTestSupport.settle;
import static com.pridevan.lpmandroid.GameTestSupport.waitFor;
import static com.pridevan.lpmandroid.activities.MoneyScreensTest.row;
import static com.pridevan.lpmandroid.activities.MoneyScreensTest.table;
import static com.pridevan.lpmandroid.activities.StadiumScreenTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Investments from the side menu: a company's price chart, shares bought and sold at the current price. */
@RunWith(RobolectricTestRunner.class)
public class InvestmentsScreenTest {

    /** an owned-shares row as view_transactions computes it from cents */
    private static String shares(String name, int count, BigDecimal bought, BigDecimal now) {
        // Prices become whole cents. For example, 100 shares bought at 12.50 and now worth 13.00
        // give b=1250 and n=1300. The columns are then 12.5, 1250, 13, 1300, a change of
        // (1300-1250)*100.0/1250 = 4 percent, and a gain of 100*50/100.0 = 50, each followed by
        // "|".
        long b = bought.movePointRight(2).longValue(), n = now.movePointRight(2).longValue();
        return name + "|" + count + "|" + AppUtils.formatDecimal(b / 100.0) + "|" + AppUtils.formatDecimal(count * b / 100.0) + "|"
                + AppUtils.formatDecimal(n / 100.0) + "|" + AppUtils.formatDecimal(count * n / 100.0) + "|"
                + AppUtils.formatDecimal((n - b) * 100.0 / b) + "|" + AppUtils.formatDecimal(count * (n - b) / 100.0) + "|";
    }

    @Test
    public void buysAndSellsSharesWithThePriceChart() throws Exception {
        InvestmentsActivity v = openFromMenu(newGame(0, 2), R.string.menu_investments, InvestmentsActivity.class).get();
        GameEngine e = GameEngine.getInstance();
        BigDecimal money = e.getMoney();
        TableWithHeaderFragment companies = table(v, R.id.frag_companies);
        // The first company's id is read before the click, so the record's share price is the one
        // the purchase uses.
        long id = companies.listView.getAdapter().getItemId(0);
        LpmDatabase.CompanyRecord company = LpmDatabase.getInstance().getCompanyRecord(id);
        clickRow(companies, 0);
        // 100 shares are asked for, and the toast must report that quantity together with the unit
        // price and the total cost.
        answer(100);
        waitFor(() -> v.chart.getData() != null);
        double[] prices = LpmDatabase.getInstance().getSharePrices(String.valueOf(id));
        List<Entry> points = v.chart.getData().getDataSets().get(0).getYVals();
        assertEquals(prices.length, points.size());
        // The chart must hold one point per stored price, and its last point must equal the latest
        // price within a float tolerance.
        assertEquals((float) prices[prices.length - 1], points.get(prices.length - 1).getVal(), 0.001);
        BigDecimal cost = company.sharePrice.multiply(new BigDecimal(100));
        assertEquals(v.getString(R.string.news_added_bought_shares, company.name, 100, AppUtils.formatCurrency(company.sharePrice),
                AppUtils.formatCurrency(cost)), ShadowToast.getTextOfLatestToast());
        // compareTo is used instead of equals so that BigDecimal scale does not matter; the money
        // must fall by exactly the price times 100.
        assertEquals(0, money.subtract(cost).compareTo(e.getMoney()));
        TableWithHeaderFragment owned = table(v, R.id.frag_transactions);
        // No month has passed, so the bought and current prices are the same and the change and
        // gain columns come out as zero.
        assertEquals(shares(company.name, 100, company.sharePrice, company.sharePrice), row(owned, 0));

        clickRow(owned, 0);
        // Selling 40 of 100 leaves a row of 60. Selling the other 60 removes the row and, at an
        // unchanged price, restores the starting money.
        answer(40);
        settle();
        assertEquals(shares(company.name, 60, company.sharePrice, company.sharePrice), row(owned, 0));
        clickRow(owned, 0);
        answer(60);
        settle();
        assertEquals(0, owned.listView.getAdapter().getCount());
        assertEquals(0, money.compareTo(e.getMoney()));
    }

    /** After the month's price move the shares sell at the new price; buying more than the money allows is refused. */
    @Test
    public void sharesSellAtTheMovedPriceAndCannotBeBoughtOnCredit() throws Exception {
        InvestmentsActivity v = openFromMenu(newGame(0, 2), R.string.menu_investments, InvestmentsActivity.class).get();
        GameEngine e = GameEngine.getInstance();
        TableWithHeaderFragment companies = table(v, R.id.frag_companies);
        long id = companies.listView.getAdapter().getItemId(1);
        BigDecimal bought = LpmDatabase.getInstance().getCompanyRecord(id).sharePrice;
        clickRow(companies, 1);
        answer(1000);
        // The price is read again after this call, and the sale below must be paid at this moved
        // price, not at the purchase price.
        GameEngine.resetMonthlyState(); // the month changes: share prices move
        BigDecimal now = LpmDatabase.getInstance().getCompanyRecord(id).sharePrice;
        BigDecimal money = e.getMoney();
        InvestmentsActivity again = openFromMenu(v, R.string.menu_investments, InvestmentsActivity.class).get();
        TableWithHeaderFragment owned = table(again, R.id.frag_transactions);
        assertEquals(shares(LpmDatabase.getInstance().getCompanyRecord(id).name, 1000, bought, now), row(owned, 0));
        clickRow(owned, 0);
        answer(1000);
        settle();
        // Selling all 1000 shares must add exactly now × 1000 to the balance taken just before the
        // sale.
        assertEquals(0, money.add(now.multiply(new BigDecimal(1000))).compareTo(e.getMoney()));

        // After this expense only 1 is left, so buying even one share is expected to fail with the
        // refusal message, and the balance must stay at 1.
        e.addExpense(e.getMoney().subtract(BigDecimal.ONE), R.string.event_exp_bribe); // 1 left
        clickRow(table(again, R.id.frag_companies), 1);
        answer(1);
        assertEquals(again.getString(R.string.msg_unable_to_buy_company_shares), dialogMessage());
        assertEquals(0, BigDecimal.ONE.compareTo(e.getMoney()));
    }

    /** A loan the club granted (a company's offer taken) is listed with its terms. */
    @Test
    public void grantedLoanIsListedWithItsTerms() throws Exception {
        HomeActivity home = newGame(0, 2);
        LpmDatabase db = LpmDatabase.getInstance();
        long company = db.getRandomSponsorCompanyId();
        // The request flag and the news row together form the loan offer that acceptOffer takes
        // up: 100000 at 12 for 5.
        db.setCompanyLoanRequest(company, true); // as NewsManager offers a loan: 100000 at 12 % for 5 months
        db.insertCompanyNewsWithInterest("loan", NewsManager.NewsKind.MoneyLoan, company, 100000, 12, 5, "2026-07");
        // MAX(_id) selects the news row just inserted, which is the offer that acceptOffer
        // receives.
        android.database.Cursor c = db.db.rawQuery("SELECT MAX(_id) FROM news", null);
        c.moveToFirst();
        assertTrue(GameEngine.getInstance().acceptOffer(c.getLong(0)));
        c.close();
        InvestmentsActivity v = openFromMenu(home, R.string.menu_investments, InvestmentsActivity.class).get();
        // The expected granted-loans row holds the company name, the formatted amount, the rate,
        // the months and the OK label, each ending in "|".
        assertEquals(db.getFieldString(company, "companies", "name") + "|" + AppUtils.formatDecimal(100000) + "|12|5|" + v.getString(R.string.lbl_ok) + "|",
                row(table(v, R.id.frag_granted_loans), 0));
    }
}
