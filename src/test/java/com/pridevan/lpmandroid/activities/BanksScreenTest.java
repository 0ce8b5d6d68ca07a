/*
 * Drives the banks screen of a new game opened from the side menu. A credit is taken by tapping a
 * bank row, then an offer row, then answering the amount prompt; tapping a taken credit and
 * answering an amount pays part or all of it off. Results are read from the toast text, the
 * taken-credits table rows and the engine's cash, which must come back to its starting value once
 * everything is repaid.
 */
package com.pridevan.lpmandroid.activities;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.pridevan.lpmandroid.GameTestSupport.clickRow;
import static com.pridevan.lpmandroid.GameTestSupport.dialogMessage;
import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static com.pridevan.lpmandroid.GameTestSupport.openFromMenu;
import static com.pridevan.lpmandroid.GameTestSupport.settle;
import static com.pridevan.lpmandroid.activities.MoneyScreensTest.row;
import static com.pridevan.lpmandroid.activities.MoneyScreensTest.table;
import static com.pridevan.lpmandroid.activities.StadiumScreenTest.answer;
import static org.junit.Assert.assertEquals;

/** Banks from the side menu: a credit taken from a bank's offer, paid off in two parts. */
@RunWith(RobolectricTestRunner.class)
public class BanksScreenTest {

    /** a bank row, its offer row, the amount: the credit the user asks for */
    private static void take(BanksActivity b, int bank, int offer, int amount) throws InterruptedException {
        clickRow(table(b, R.id.frag_banks), bank);
        clickRow(table(b, R.id.frag_credits), offer);
        // The answer is followed by settle so the caller reads the table and toast after the
        // credit has been handled.
        answer(amount);
        settle();
    }

    private static BanksActivity open(int difficulty) throws Exception {
        // The difficulty is the second argument of newGame, and the screen is reached through the
        // menu entry with the banks string.
        return openFromMenu(newGame(0, difficulty), R.string.menu_banks, BanksActivity.class).get();
    }

    @Test
    public void takesACreditAndPaysItOff() throws Exception {
        BanksActivity b = open(2);
        GameEngine e = GameEngine.getInstance();
        // Cash before any credit, the baseline for both cash assertions.
        BigDecimal money = e.getMoney();
        take(b, 0, 1, 100000); // Homeland Savings Bank, 12 months at 6.5 %
        assertEquals(b.getString(R.string.news_taken_credit, AppUtils.formatCurrency(100000)), ShadowToast.getTextOfLatestToast());
        TableWithHeaderFragment taken = table(b, R.id.frag_taken_credits);
        // Columns are joined by "|"; the amount column holds what is still owed, so after paying
        // 40000 of 100000 the same row reads 60000.
        assertEquals("1|Homeland Savings Bank|12|6.50|" + AppUtils.formatCurrency(100000) + "|12|", row(taken, 0));
        // compareTo rather than equals, because BigDecimal equals also compares scale.
        assertEquals(0, money.add(new BigDecimal(100000)).compareTo(e.getMoney()));

        clickRow(taken, 0);
        answer(40000);
        settle();
        assertEquals(b.getString(R.string.news_partially_credit_paid_off, AppUtils.formatCurrency(new BigDecimal(40000))), ShadowToast.getTextOfLatestToast());
        assertEquals("1|Homeland Savings Bank|12|6.50|" + AppUtils.formatCurrency(60000) + "|12|", row(taken, 0));
        clickRow(taken, 0);
        answer(60000);
        settle();
        assertEquals(b.getString(R.string.news_whole_credit_paid_off, AppUtils.formatCurrency(new BigDecimal(60000))), ShadowToast.getTextOfLatestToast());
        assertEquals(0, taken.listView.getAdapter().getCount());
        // Cash is back at the baseline: 100000 in, 40000 and 60000 out, so no interest is charged
        // between taking and paying off here.
        assertEquals(0, money.compareTo(e.getMoney()));
    }

    /** The bank refuses more credits than 9 / price factor (5 at the hardest level) and any credit while debts exceed cash; no cash, no pay-off. */
    @Test
    public void refusesCreditsOverTheLimitOrOverCash() throws Exception {
        BanksActivity b = open(4);
        // At level 4 five credits of 1000 from the second bank's first offer fill the limit; the
        // sixth is refused and the count stays 5.
        for (int i = 0; i < 5; i++) take(b, 1, 0, 1000);
        assertEquals(5, table(b, R.id.frag_taken_credits).listView.getAdapter().getCount());
        take(b, 1, 0, 1000);
        assertEquals(b.getString(R.string.msg_unable_to_take_credit), dialogMessage());
        assertEquals(5, table(b, R.id.frag_taken_credits).listView.getAdapter().getCount());

        b = open(2);
        GameEngine e = GameEngine.getInstance();
        take(b, 0, 0, 100000);
        // Subtracting money less 99999 leaves exactly 99999 in cash against the 100000 owed.
        e.addExpense(e.getMoney().subtract(new BigDecimal(99999)), R.string.event_exp_bribe); // cash below the debt
        take(b, 0, 0, 1000);
        assertEquals(b.getString(R.string.msg_unable_to_take_credit), dialogMessage());
        assertEquals(0, new BigDecimal(99999).compareTo(e.getMoney()));
        // Spending all cash leaves zero, which blocks the pay-off prompt.
        e.addExpense(e.getMoney(), R.string.event_exp_bribe); // no cash: nothing to pay off with
        clickRow(table(b, R.id.frag_taken_credits), 0);
        assertEquals(b.getString(R.string.msg_no_money), dialogMessage());
    }
}
