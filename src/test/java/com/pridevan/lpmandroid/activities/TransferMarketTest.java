/*
 * Robolectric tests of three Players-menu screens that check what each screen shows against the
 * database while game events are played on the match screen. The buying test lists the market,
 * switches the origin filter, and sends an offer from the negotiation screen. It then plays events
 * until the seller's answer charges the one-time cost and the player moves at the winter window.
 * The loan test accepts a club's news request, then plays on through the start and the end of a
 * three-month loan. The rankings test edits goals in SQL and checks their order and the my-players
 * filter. fixDraws(1) is called before each offer so the clubs answer at a predictable event.
 */
package com.pridevan.lpmandroid.activities;

import android.database.DatabaseUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.SpinnerLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static com.pridevan.lpmandroid.activities.SquadSteps.touchRow;
import static org.junit.Assert.*;

/** Players menu: the transfer market (buying a listed player), my players out on loan, the rankings; deals answered as events are played. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TransferMarketTest {
    /**
     * Fetches the fragment by its container id through the activity's FragmentManager; the cast
     * fails if another fragment type sits there.
     */
    private static TableWithHeaderFragment table(android.app.Activity a, int id) {
        return (TableWithHeaderFragment) a.getFragmentManager().findFragmentById(id);
    }

    @Test
    public void listedPlayerIsBoughtThroughTheMarketPaidAsShownAndJoinsAtTheWindow() throws Exception {
        ActivityController<HomeActivity> home = startNewGame(0, 2);
        GameEngine ge = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        ActivityController<TransferMarketActivity> tmc = openFromMenu(home, R.string.menu_transfer_market, TransferMarketActivity.class);
        TransferMarketActivity tm = tmc.get();
        TableWithHeaderFragment players = table(tm, R.id.table_players);
        // A new game lists four players of domestic clubs; row 0 is the player bought later in the
        // test.
        waitFor(() -> players.listView.getAdapter() != null && players.listView.getAdapter().getCount() == 4); // listed in league 1
        long playerId = players.listView.getItemIdAtPosition(0);
        // The price column is stored as a double and is truncated to an int before formatting, to
        // match the row's text.
        int price = db.getFieldDouble(playerId, "team_players", "price").intValue();
        assertEquals(com.pridevan.lpmandroid.format.AppUtils.formatCurrency(price),
                ((TextView) players.listView.getChildAt(0).findViewById(R.id.txt_price)).getText().toString());

        android.widget.Spinner origin = (android.widget.Spinner) tm.findViewById(R.id.spin_native_or_foreigners);
        // Country ids are stored as doubles, so each one is turned to an int and then to a String
        // before being compared with my country id.
        origin.setSelection(1); // clubs abroad: their listed players only
        waitFor(() -> players.listView.getAdapter().getCount() > 4);
        for (int i = 0; i < players.listView.getAdapter().getCount(); i++) {
            int team = db.getTeamPlayerTeamId(players.listView.getItemIdAtPosition(i));
            assertNotEquals(ge.getMyCountryId(), String.valueOf(db.getFieldDouble(team, "teams", "ref_country_id").intValue()));
        }
        origin.setSelection(0);
        // The reload is asynchronous, so the wait checks both the count and the first id to be
        // sure the original domestic list is back before its row is touched.
        waitFor(() -> players.listView.getAdapter().getCount() == 4 && players.listView.getItemIdAtPosition(0) == playerId);

        touchRow(players, 0, 0.9f); // right half: buy him
        PlayerContractNegotiationActivity pc = next(tm, PlayerContractNegotiationActivity.class).get();
        // The negotiation screen fills in its cost texts after it opens, so they are read only
        // after settle().
        settle();
        String oneTime = ((TextView) pc.findViewById(R.id.txt_one_time_cost)).getText().toString();
        String monthly = ((TextView) pc.findViewById(R.id.txt_monthly_cost)).getText().toString();
        fixDraws(1); // his club answers one event later
        pc.findViewById(R.id.btn_accept).performClick();
        assertEquals(pc.getString(R.string.msg_offer_send), dialogMessage());
        clickYes();

        ActivityController<MatchActivity> mc = openFromMenu(tmc, R.string.menu_match, MatchActivity.class);
        playNextEvent(mc);
        BigDecimal before = ge.getMoney();
        // The money is snapshotted between finishing one event and starting the next, so the
        // difference is only the fee charged by the answer; it is formatted with the same
        // lbl_cost_single pattern the screen used.
        startEvent(mc); // the answer as the event begins; my match waits, so nothing else is booked yet
        assertEquals(oneTime, String.format(pc.getString(R.string.lbl_cost_single), AppUtils.formatCurrency(before.subtract(ge.getMoney()))));
        assertEquals(monthly, String.format(pc.getString(R.string.lbl_cost_monthly),
                AppUtils.formatCurrency(db.getFieldDouble(playerId, "team_players", "contract_monthly_cost").intValue())));
        // Exactly one planned club-change news item must exist for this player; the news kind is
        // stored as the enum ordinal.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.db, "news", "kind = ? AND ref_player_id = ?",
                new String[] { String.valueOf(NewsManager.NewsKind.TeamPlayerClubChangePlanned.ordinal()), String.valueOf(playerId) }));
        while (ge.getCalendar().getCurrentGameEventIndex() < 13) playNextEvent(mc); // to the winter transfer window
        assertEquals(ge.myTeamId, db.getTeamPlayerTeamId(playerId));
    }

    @Test
    public void myPlayerLoanedOutIsListedWithHisClubAndMonthsAndComesBackWhenTheyRunOut() throws Exception {
        // Level 1 is used here so the loan request arrives; compare level 2 in the other tests.
        ActivityController<HomeActivity> home = startNewGame(0, 1); // level 1: no quota on news
        GameEngine ge = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        ActivityController<MatchActivity> mc = openFromMenu(home, R.string.menu_match, MatchActivity.class);
        while (ge.getCalendar().getCurrentGameEventIndex() < 4) playNextEvent(mc); // news come later
        back(mc, home);
        // a club asks on Home to borrow one of my players; I agree to 3 months on the negotiation screen of that news
        long request = GameHomeNewsTest.waitForOffer(home.get(), 0, NewsManager.NewsKind.LoanMyPlayer);
        GameHomeNewsTest.tapNews(home.get(), request);
        PlayerContractNegotiationActivity pc = next(home.get(), PlayerContractNegotiationActivity.class).get();
        ((SpinnerLabelFragment) pc.getFragmentManager().findFragmentById(R.id.frag_duration)).spinner.setSelection(0);
        settle();
        fixDraws(1); // the club answers at the same event on every run
        pc.findViewById(R.id.btn_accept).performClick();
        assertEquals(pc.getString(R.string.msg_offer_send), dialogMessage());
        clickYes();
        // The player and the borrowing club are read from the news row, because the offer itself
        // names neither of them in this test.
        long playerId = db.getPlayerNews(request).playerId;
        int club = db.getPlayerNews(request).teamId;

        mc = openFromMenu(home, R.string.menu_match, MatchActivity.class);
        while (ge.getCalendar().getCurrentGameEventIndex() < 13) playNextEvent(mc); // answered, he goes at the winter window
        // The request is marked executed, and exactly one news item carries the accepted text for
        // this player.
        assertTrue(db.getPlayerNews(request).isExecuted);
        assertEquals(1, DatabaseUtils.queryNumEntries(db.db, "news", "news_content = ?",
                new String[] { String.format(pc.getString(R.string.news_negotiation_accepted), db.getTeamPlayerName(playerId)) }));
        ActivityController<LoanedPlayersActivity> lpc = openFromMenu(mc, R.string.menu_loaned_players, LoanedPlayersActivity.class);
        TableWithHeaderFragment loans = table(lpc.get(), R.id.frag_players);
        // The wait uses the child count, not the adapter count, so that the row view exists before
        // getChildAt(0) is read.
        waitFor(() -> loans.listView.getAdapter() != null && loans.listView.getChildCount() == 1);
        android.view.View row = loans.listView.getChildAt(0);
        assertEquals(db.getTeamPlayerName(playerId), ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(db.getTeamName(club), ((TextView) row.findViewById(R.id.txt_current_team_name)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.txt_remaining_duration_months)).getText().toString());

        back(lpc, mc);
        while (ge.getCalendar().getCurrentGameEventIndex() < 15) playNextEvent(mc); // January is over
        // loan_time drops by one per month played: 3 at the window, 2 once January has passed.
        assertEquals(2, db.getFieldDouble(playerId, "team_players", "loan_time").intValue());
        while (ge.getCalendar().getCurrentGameEventIndex() < 19) playNextEvent(mc); // and February and March: he is back
        // With the months run out by event index 19, his team id is mine again.
        assertEquals(ge.myTeamId, db.getTeamPlayerTeamId(playerId));
        LoanedPlayersActivity lp = openFromMenu(mc, R.string.menu_loaned_players, LoanedPlayersActivity.class).get();
        TableWithHeaderFragment none = table(lp, R.id.frag_players);
        waitFor(() -> none.listView.getAdapter() != null && none.listView.getAdapter().getCount() == 0);
        // An empty list shows the msg_no_loaned_players text through the list's empty view.
        assertEquals(lp.getString(R.string.msg_no_loaned_players), ((TextView) none.listView.getEmptyView()).getText().toString());
    }

    @Test
    public void rankingsOpenWithTheTopScorersAndFilterMyPlayers() throws Exception {
        HomeActivity home = newGame(0, 2);
        GameEngine ge = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        // goals of the rounds played so far
        db.db.execSQL("UPDATE team_players SET goals_scored = 7 WHERE _id = 20");
        db.db.execSQL("UPDATE team_players SET goals_scored = 4 WHERE _id = 70");
        TopScorersActivity ts = openFromMenu(home, R.string.menu_rankings, TopScorersActivity.class).get();
        TableWithHeaderFragment ranking = ts.tableFragment;
        // The wait needs at least two row views, because row 0's goal text is read from its view.
        waitFor(() -> ranking.listView.getAdapter() != null && ranking.listView.getChildCount() > 1);
        assertEquals(20, ranking.listView.getItemIdAtPosition(0));
        assertEquals(70, ranking.listView.getItemIdAtPosition(1));
        assertEquals("7", ((TextView) ranking.listView.getChildAt(0).findViewById(R.id.txt_goals_scored)).getText().toString());

        ((CheckBox) ts.findViewById(R.id.chk_only_my_players)).performClick();
        // The filtered list must hold exactly my team's players, so its length is the number of
        // team_players rows with my team id.
        final long mine = DatabaseUtils.queryNumEntries(db.db, "team_players", "ref_team_id = ?", new String[] { ge.myTeamIdText });
        waitFor(() -> ranking.listView.getAdapter().getCount() == mine);
        for (int i = 0; i < mine; i++)
            assertEquals(ge.myTeamId, db.getTeamPlayerTeamId(ranking.listView.getItemIdAtPosition(i)));
    }
}
