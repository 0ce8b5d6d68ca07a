/*
 * Checks the stadium screen of a new game, opened from the side menu, by working its slider
 * fragments, its buttons and the number dialog for season tickets. Building standing places,
 * installing seats, the ticket prices, season ticket sales and infrastructure are checked both on
 * GameEngine and in LpmDatabase. Two tests cover what the screen refuses and how few overpriced
 * season tickets sell. The static drag helper is also used by another test class in this package.
 */
package com.pridevan.lpmandroid.activities;

import android.app.Fragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.InfrastructureFragment;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.LeaguesInfoEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.pridevan.lpmandroid.GameTestSupport.clickYes;
import static com.pridevan.lpmandroid.GameTestSupport.dialog;
import static com.pridevan.lpmandroid.GameTestSupport.dialogMessage;
import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static com.pridevan.lpmandroid.GameTestSupport.openFromMenu;
import static com.pridevan.lpmandroid.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stadium screen from the side menu: places, ticket prices, season tickets, infrastructure. */
@RunWith(RobolectricTestRunner.class)
public class StadiumScreenTest {

    /** the user drags a slider fragment's bar to the value and lets go */
    static void drag(Fragment slider, int value) {
        // The slider fragment's layout holds a SeekBar with the id seekBar.
        SeekBar bar = slider.getView().findViewById(R.id.seekBar);
        // setProgress alone only reports a change that did not come from the user.
        bar.setProgress(value);
        // The release callback is called by hand, as lifting a finger would; the tests then read
        // the slider's value as already applied.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** the number dialog: the bar set to the value, then OK */
    static void answer(int value) {
        ((SeekBar) dialog().findViewById(R.id.id_seek_bar)).setProgress(value);
        // OK on the number dialog sends the bar's value.
        clickYes();
    }

    private static String text(StadiumActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /**
     * Every test opens the stadium screen of a new game built with newGame(0, 2).
     */
    private static StadiumActivity open() throws Exception {
        return openFromMenu(newGame(0, 2), R.string.menu_stadium, StadiumActivity.class).get();
    }

    @Test
    public void buildsStandingsInstallsSeatsAndSetsTicketPrices() throws Exception {
        StadiumActivity s = open();
        GameEngine e = GameEngine.getInstance();
        LeaguesInfoEntry info = e.getCurrentLeagueInfo();
        BigDecimal money = e.getMoney();
        // The counts are read before any change, so each check below is a difference from them.
        int seats = e.getSeatsCount(), standings = e.getStandingsCount();
        assertEquals(s.getString(R.string.lbl_count_seats, seats), text(s, R.id.txt_count_seats));

        Fragment build = s.getFragmentManager().findFragmentById(R.id.frag_build_standings);
        // 1000 standing places are built first; the seats are installed after them.
        drag(build, 1000);
        build.getView().findViewById(R.id.button).performClick();
        Fragment install = s.getFragmentManager().findFragmentById(R.id.frag_install_seats);
        drag(install, 400);
        // The counts below show that installing 400 seats takes 400 of the 1000 built places: the
        // standings grow by 1000 - 400 = 600.
        install.getView().findViewById(R.id.button).performClick();

        assertEquals(seats + 400, e.getSeatsCount());
        assertEquals(standings + 600, e.getStandingsCount());
        assertEquals(s.getString(R.string.lbl_count_seats, seats + 400), text(s, R.id.txt_count_seats));
        assertEquals(s.getString(R.string.lbl_count_standings, standings + 600), text(s, R.id.txt_count_standings));
        // The expected cost is 1000 times the cost of one standing place plus 400 times the cost
        // of one seat, both from the current league.
        BigDecimal cost = info.costCreateStandingPlace.multiply(new BigDecimal(1000)).add(info.costCreateSeat.multiply(new BigDecimal(400)));
        // compareTo is used instead of equals, because BigDecimal.equals also compares the scale.
        assertEquals(0, money.subtract(cost).compareTo(e.getMoney()));
        LpmDatabase db = LpmDatabase.getInstance();
        // The new counts and the budget are also kept in the misc values under these keys.
        assertEquals(seats + 400, db.getMiscIntOrDefault("seats_count", 0));
        assertEquals(standings + 600, db.getMiscIntOrDefault("standings_count", 0));
        assertEquals(0, money.subtract(cost).compareTo(db.getMiscBigDecimal("club_budget", null)));

        // The ticket price sliders map one to one onto prices: a drag to 40 gives 40.0.
        drag(s.getFragmentManager().findFragmentById(R.id.frag_ticket_cost_seat), 40);
        drag(s.getFragmentManager().findFragmentById(R.id.frag_ticket_cost_standing), 12);
        assertEquals(40.0, e.getSeatTicketPrice(), 0);
        assertEquals(12.0, db.getMiscDoubleOrZero("standing_ticket_price"), 0);
    }

    @Test
    public void sellsSeasonTicketsAndInstallsInfrastructure() throws Exception {
        StadiumActivity s = open();
        GameEngine e = GameEngine.getInstance();
        BigDecimal money = e.getMoney();
        s.findViewById(R.id.id_btn_sell_season_pass).performClick();
        // A season ticket price of 50 is entered in the number dialog.
        answer(50);
        int sold = e.getSeasonPassesCount();
        assertTrue(sold > 0);
        // The toast shows the number sold and the takings; 200 tickets at 50 would read 10000.
        assertEquals(s.getString(R.string.msg_season_passes_sold, sold, AppUtils.formatCurrency(50 * sold)), ShadowToast.getTextOfLatestToast());
        // The takings, 50 times the number sold, are added to the budget.
        money = money.add(new BigDecimal(50 * sold));
        assertEquals(0, money.compareTo(e.getMoney()));

        // The infrastructure fragments are looked for only after the wait indicator is gone.
        waitFor(() -> s.findViewById(R.id.txt_please_wait).getVisibility() == View.GONE);
        InfrastructureFragment floodlights = null;
        // The floodlights are found by their infrastructure's name.
        for (android.app.Fragment f : s.getFragmentManager().getFragments())
            if (f instanceof InfrastructureFragment && "Floodlights".equals(((InfrastructureFragment) f).infrastructure.getName()))
                floodlights = (InfrastructureFragment) f;
        BigDecimal price = floodlights.infrastructure.getInitialCost();
        floodlights.getView().findViewById(R.id.btn_install).performClick();
        assertEquals(s.getString(R.string.msg_infrastructure_installed), dialogMessage());
        // Installing takes the infrastructure's initial cost from the budget.
        assertEquals(0, money.subtract(price).compareTo(e.getMoney()));
        assertTrue(floodlights.infrastructure.isInstalled());
        assertEquals(1, LpmDatabase.getInstance().getFieldDouble((int) floodlights.infrastructure.getId(), "infrastructures", "is_installed").intValue());
        // After installing, its install button is disabled.
        assertFalse(floodlights.getView().findViewById(R.id.btn_install).isEnabled());
        floodlights.infrastructure.resetAndPersist(false); // taken down again: stored so too
        assertEquals(0, LpmDatabase.getInstance().getFieldDouble((int) floodlights.infrastructure.getId(), "infrastructures", "is_installed").intValue());
    }

    /** Refusals: no number, no price, no money; nothing is booked or built. */
    @Test
    public void refusesWithoutNumberPriceOrMoney() throws Exception {
        StadiumActivity s = open();
        GameEngine e = GameEngine.getInstance();
        int standings = e.getStandingsCount();
        Fragment build = s.getFragmentManager().findFragmentById(R.id.frag_build_standings);
        // With the slider still at zero, building is refused because no number was given.
        build.getView().findViewById(R.id.button).performClick();
        assertEquals(s.getString(R.string.msg_no_number_defined), dialogMessage());
        s.findViewById(R.id.id_btn_sell_season_pass).performClick();
        // A price of zero is refused with its own message.
        answer(0);
        assertEquals(s.getString(R.string.msg_no_season_passes_price_set), dialogMessage());

        // Books an expense of the whole budget minus 10, so only 10 is left.
        e.addExpense(e.getMoney().subtract(BigDecimal.TEN), R.string.event_exp_bribe); // 10 left
        drag(build, 1);
        // A single standing place then costs more than the 10 left, so building it is refused.
        build.getView().findViewById(R.id.button).performClick();
        assertEquals(s.getString(R.string.msg_infrastructure_no_money), dialogMessage());
        // Every refusal leaves the standings, the budget and the season tickets as they were.
        assertEquals(standings, e.getStandingsCount());
        assertEquals(0, BigDecimal.TEN.compareTo(e.getMoney()));
        assertEquals(0, e.getSeasonPassesCount());
    }

    /** Demand: an overpriced season ticket sells 3 to 11; the holders already counted are not sold again. */
    @Test
    public void overpricedSeasonTicketsSellFewAndHoldersCount() throws Exception {
        StadiumActivity s = open();
        GameEngine e = GameEngine.getInstance();
        s.findViewById(R.id.id_btn_sell_season_pass).performClick();
        // At a price of 3000 the number sold must fall between 3 and 11.
        answer(3000);
        int sold = e.getSeasonPassesCount();
        assertTrue("sold " + sold, sold >= 3 && sold <= 11);
        // The count is set to 11 by hand; the second sale at the same price then sells none.
        e.setSeasonPassesCount(11);
        BigDecimal money = e.getMoney();
        s.findViewById(R.id.id_btn_sell_season_pass).performClick();
        answer(3000);
        assertEquals(s.getString(R.string.msg_no_season_passes_sold), ShadowToast.getTextOfLatestToast());
        assertEquals(11, e.getSeasonPassesCount());
        // With nothing sold, the budget is unchanged.
        assertEquals(0, money.compareTo(e.getMoney()));
    }
}
