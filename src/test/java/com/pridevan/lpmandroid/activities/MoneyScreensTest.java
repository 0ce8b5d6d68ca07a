/*
 * Drives the expenses and advertising screens of a new game under Robolectric and checks each
 * change on screen against the game engine and database singletons. The two static helpers read a
 * table fragment's list: one waits until its adapter has rows, the other joins a row's texts with
 * "|", and the advertising test compares its contract and summary rows through them. Each screen
 * is opened from the side menu of the activity before it, so a choice made on one screen, such as
 * a spinner selection or an accepted sponsor offer, is checked again on a screen opened later.
 */
package com.pridevan.lpmandroid.activities;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.SpinnerLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Infrastructure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import static com.pridevan.lpmandroid.GameTestSupport.clickYes;
import static com.pridevan.lpmandroid.GameTestSupport.dialogMessage;
import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static com.pridevan.lpmandroid.GameTestSupport.openFromMenu;
import static com.pridevan.lpmandroid.GameTestSupport.settle;
import static com.pridevan.lpmandroid.GameTestSupport.waitFor;
import static com.pridevan.lpmandroid.activities.StadiumScreenTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The office's money screens from the side menu: expenses and advertising. */
@RunWith(RobolectricTestRunner.class)
public class MoneyScreensTest {

    /** the texts of a table row as the list shows them, joined by "|" */
    static String row(TableWithHeaderFragment table, int position) {
        ListAdapter adapter = table.listView.getAdapter();
        StringBuilder b = new StringBuilder();
        // A null convert view makes the adapter build a fresh row view, which is read as a
        // ViewGroup whose children are the row's cells.
        ViewGroup v = (ViewGroup) adapter.getView(position, null, table.listView);
        // Children that are not TextViews are skipped, and every text gets a trailing "|", so a
        // two-cell row reads "a|b|".
        for (int i = 0; i < v.getChildCount(); i++)
            if (v.getChildAt(i) instanceof TextView) b.append(((TextView) v.getChildAt(i)).getText()).append('|');
        return b.toString();
    }

    static TableWithHeaderFragment table(android.app.Activity a, int id) throws InterruptedException {
        TableWithHeaderFragment t = (TableWithHeaderFragment) a.getFragmentManager().findFragmentById(id);
        // Blocks until the adapter is set and holds at least one row, so callers never read a
        // table that is still empty.
        waitFor(() -> t.listView.getAdapter() != null && t.listView.getAdapter().getCount() > 0);
        return t;
    }

    @Test
    public void expensesSetSalariesBonusesTripAndCampAndChartTheMoney() throws Exception {
        // Starts a fresh game and returns its home screen, from which every other screen here is
        // opened.
        HomeActivity home = newGame(0, 2);
        GameEngine e = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        // This openFromMenu returns a controller, so get() yields the opened activity.
        ExpensesActivity x = openFromMenu(home, R.string.menu_expenses, ExpensesActivity.class).get();
        settle();

        // Rows are ordered by _id so that the i-th stored value lines up with the i-th chart
        // point; the table name is used as it stands in the database.
        Cursor c = db.db.rawQuery("SELECT value FROM money_hstory ORDER BY _id", null);
        List<Entry> points = x.moneyChart.getData().getDataSets().get(0).getYVals();
        assertEquals(c.getCount(), points.size());
        // The chart plots each stored value divided by 100 with integer division, so a stored
        // 123456 must appear as the point 1234.
        for (int i = 0; c.moveToNext(); i++) assertEquals(c.getLong(0) / 100, (long) points.get(i).getVal());
        c.close();

        // Each drag sets one of the screen's slider fragments, and the engine getters below must
        // then report the same amounts.
        drag(x.getFragmentManager().findFragmentById(R.id.frag_salary_player), 900);
        drag(x.getFragmentManager().findFragmentById(R.id.frag_salary_head_hunter), 700);
        drag(x.getFragmentManager().findFragmentById(R.id.frag_bonus_win), 3000);
        drag(x.getFragmentManager().findFragmentById(R.id.frag_bonus_draw), 1000);
        assertEquals(900, GameEngine.getTotalPlayerSalary());
        assertEquals(700, GameEngine.getHeadHunterSalary());
        assertEquals(3000, GameEngine.getWinBonus());
        assertEquals(1000, GameEngine.getDrawBonus());

        // The hotel and transport lists are read so that spinner position 1 can be turned into the
        // id the engine should now hold.
        List<Infrastructure> hotels = db.getInfrastructuresByCategory(Infrastructure.InfrastructureCategories.Hotel);
        ((SpinnerLabelFragment) x.getFragmentManager().findFragmentById(R.id.frag_hotel)).spinner.setSelection(1);
        List<Infrastructure> transports = db.getInfrastructuresByCategory(Infrastructure.InfrastructureCategories.Transportation);
        ((SpinnerLabelFragment) x.getFragmentManager().findFragmentById(R.id.frag_transportation)).spinner.setSelection(1);
        ((CheckBox) x.findViewById(R.id.chk_training_on_opponents_field)).performClick();
        settle();
        assertEquals(hotels.get(1).getId(), GameEngine.getHotelSelector());
        assertEquals(transports.get(1).getId(), GameEngine.getTransportationSelector());
        assertTrue(e.isTrainingOnOpponentsField());
        // Reopening the screen checks that the hotel choice is read back from the engine rather
        // than kept only in the old activity's views.
        ExpensesActivity again = openFromMenu(x, R.string.menu_expenses, ExpensesActivity.class).get();
        assertEquals(1, ((SpinnerLabelFragment) again.getFragmentManager().findFragmentById(R.id.frag_hotel)).spinner.getSelectedItemPosition());

        // Money is captured before the camp so the deduction can be checked exactly.
        BigDecimal money = e.getMoney();
        int cost = e.getConditioningCampCost();
        again.findViewById(R.id.id_btn_conditioning_camp).performClick();
        // The confirmation dialog quotes the camp cost in currency format.
        assertEquals(again.getString(R.string.msg_confirm_send_to_conditional_camp, AppUtils.formatCurrency(cost)), dialogMessage());
        clickYes();
        assertTrue(dialogMessage().startsWith("After the conditioning camp"));
        // BigDecimal.compareTo ignores scale, so comparing with 0 accepts equal amounts written
        // with different numbers of decimals, which equals would reject.
        assertEquals(0, money.subtract(new BigDecimal(cost)).compareTo(e.getMoney()));
        assertFalse(e.canDoConditioningCamp());
        // A second camp is refused, and the refusal comes as a toast, not a dialog.
        again.findViewById(R.id.id_btn_conditioning_camp).performClick();
        assertEquals(again.getString(R.string.msg_unable_to_send_to_conditioning_camp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sponsorOfferTakenOnHomeShowsAsAdvertisingContract() throws Exception {
        HomeActivity home = newGame(0, 2);
        LpmDatabase db = LpmDatabase.getInstance();
        // Any sponsor company will do, since the expected rows are built from its stored name.
        long company = db.getRandomSponsorCompanyId();
        db.setCompanySponsor(company, true); // as NewsManager makes a sponsor's offer: 3 screen slots, 2500 each, 6 months
        db.insertSponsorNews(home.getString(R.string.news_sponsor_proposal), NewsManager.NewsKind.Sponsor, company, 2500, 6, 3, 3, 0, "2026-07");
        // Refreshing the news makes the home screen's news table list the inserted offer.
        BaseActivity.refreshNews();
        settle();
        // The inserted offer is the newest news row, so MAX(_id) gives its id.
        Cursor max = db.db.rawQuery("SELECT MAX(_id) FROM news", null);
        max.moveToFirst();
        long news = max.getLong(0);
        max.close();
        int position = 0;
        while (home.newsTable.listView.getAdapter().getItemId(position) != news) position++;
        com.pridevan.lpmandroid.GameTestSupport.clickRow(home.newsTable, position);
        assertTrue(dialogMessage().startsWith(home.getString(R.string.news_sponsor_proposal)));
        clickYes();

        AdvertisingActivity a = openFromMenu(home, R.string.menu_advertising, AdvertisingActivity.class).get();
        String name = db.getFieldString(company, "companies", "name");
        // Contract row 0 shows the screen kind, company, slots, months and a total of 3 slots ×
        // 2500 = 7500.
        assertEquals("Stadium screen|" + name + "|3|6|" + AppUtils.formatCurrency(7500) + "|", row(table(a, R.id.id_frag_adv_contracts), 0));
        TableWithHeaderFragment summary = table(a, R.id.frag_advertisements_summary);
        // Row 2 of the summary table is the stadium screen line; it repeats the 6 months, 3 slots
        // and the 7500 total.
        assertEquals("Stadium screen|6|3|3|" + AppUtils.formatCurrency(7500) + "|", row(summary, 2));
    }

    /** An away trip costs the transport and hotel the expenses screen shows as chosen, also before the user chose any. */
    @Test
    public void awayTripCostsTheTransportAndHotelShownAsChosen() throws Exception {
        HomeActivity home = newGame(0, 2);
        GameEngine e = GameEngine.getInstance();
        ActivityController<MatchActivity> mc = openFromMenu(home, R.string.menu_match, MatchActivity.class);
        // Match events are played until the engine records an away-trip cost, with at most 20
        // tries.
        for (int k = 0; k < 20 && e.getStatistics().getCostVisitor() == 0; k++) TablesSeasonTest.playEvent(mc);
        ExpensesActivity x = openFromMenu(mc.get(), R.string.menu_expenses, ExpensesActivity.class).get();
        int shown = 0;
        int[] spinners = { R.id.frag_hotel, R.id.frag_transportation };
        Infrastructure.InfrastructureCategories[] kinds = { Infrastructure.InfrastructureCategories.Hotel, Infrastructure.InfrastructureCategories.Transportation };
        // Adds the per-match away cost of the hotel and transport at whatever positions the
        // spinners show, including the default positions when the user made no choice.
        for (int i = 0; i < 2; i++) {
            int chosen = ((SpinnerLabelFragment) x.getFragmentManager().findFragmentById(spinners[i])).spinner.getSelectedItemPosition();
            shown += LpmDatabase.getInstance().getInfrastructuresByCategory(kinds[i]).get(chosen).getCostPerMatchWhenVisitor().intValue();
        }
        // The engine records the away trip cost as a negative amount, so it must equal minus the
        // sum taken from the spinners.
        assertEquals(-shown, e.getStatistics().getCostVisitor());
    }
}
