package com.pridevan.lpmandroid.activities;

import android.database.DatabaseUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static com.pridevan.lpmandroid.activities.SquadSteps.touchRow;
import static org.junit.Assert.*;

/** Players menu: the transfer market (buying a listed player), my players out on loan, the rankings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TransferMarketTest {
    private static TableWithHeaderFragment table(android.app.Activity a, int id) {
        return (TableWithHeaderFragment) a.getFragmentManager().findFragmentById(id);
    }

    @Test
    public void listedPlayerIsBoughtThroughTheMarketAndJoinsAtTheWindow() throws Exception {
        HomeActivity home = newGame(0, 2);
        GameEngine ge = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        TransferMarketActivity tm = openFromMenu(home, R.string.menu_transfer_market, TransferMarketActivity.class).get();
        TableWithHeaderFragment players = table(tm, R.id.table_players);
        waitFor(() -> players.listView.getAdapter() != null && players.listView.getAdapter().getCount() == 4); // listed in league 1
        long playerId = players.listView.getItemIdAtPosition(0);
        int price = db.getFieldDouble(playerId, "team_players", "price").intValue();
        assertEquals(com.pridevan.lpmandroid.format.AppUtils.formatCurrency(price),
                ((TextView) players.listView.getChildAt(0).findViewById(R.id.txt_price)).getText().toString());

        android.widget.Spinner origin = (android.widget.Spinner) tm.findViewById(R.id.spin_native_or_foreigners);
        origin.setSelection(1); // clubs abroad: their listed players only
        waitFor(() -> players.listView.getAdapter().getCount() > 4);
        for (int i = 0; i < players.listView.getAdapter().getCount(); i++) {
            int team = db.getTeamPlayerTeamId(players.listView.getItemIdAtPosition(i));
            assertNotEquals(ge.getMyCountryId(), String.valueOf(db.getFieldDouble(team, "teams", "ref_country_id").intValue()));
        }
        origin.setSelection(0);
        waitFor(() -> players.listView.getAdapter().getCount() == 4 && players.listView.getItemIdAtPosition(0) == playerId);

        touchRow(players, 0, 0.9f); // right half: buy him
        PlayerContractNegotiationActivity pc = next(tm, PlayerContractNegotiationActivity.class).get();
        settle();
        pc.findViewById(R.id.btn_accept).performClick();
        assertEquals(pc.getString(R.string.msg_offer_send), dialogMessage());
        clickYes();

        // his club answers when the offer's event comes (the engine's step before it)
        BigDecimal before = ge.getMoney();
        db.db.execSQL("UPDATE negotiations SET respond_calendar_index = ?", new Object[] { ge.getCalendar().getCurrentGameEventIndex() });
        ge.prepareEvent();
        assertEquals(price, before.subtract(ge.getMoney()).intValue());
        assertEquals(1, DatabaseUtils.queryNumEntries(db.db, "news", "kind = ? AND ref_player_id = ?",
                new String[] { String.valueOf(NewsManager.NewsKind.TeamPlayerClubChangePlanned.ordinal()), String.valueOf(playerId) }));
        ge.startHalfSeason(); // the transfer window
        assertEquals(ge.myTeamId, db.getTeamPlayerTeamId(playerId));
    }

    @Test
    public void myPlayerLoanedOutIsListedWithHisClubAndMonths() throws Exception {
        HomeActivity home = newGame(0, 2);
        GameEngine ge = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        String[] mine = { ge.myTeamIdText };
        long playerId = DatabaseUtils.longForQuery(db.db, "SELECT MIN(_id) FROM team_players WHERE ref_team_id = ?", mine);
        // a loan agreed with club 1 for 6 months, carried out at the transfer window
        NewsManager.postClubChangeOffer(null, false, true, "1", db.getTeamName(1), String.valueOf(playerId),
                db.getTeamPlayerName(playerId), ge.myTeamIdText, ge.teamName, 6);
        ge.startHalfSeason();

        LoanedPlayersActivity lp = openFromMenu(home, R.string.menu_loaned_players, LoanedPlayersActivity.class).get();
        TableWithHeaderFragment loans = table(lp, R.id.frag_players);
        waitFor(() -> loans.listView.getAdapter() != null && loans.listView.getChildCount() == 1);
        android.view.View row = loans.listView.getChildAt(0);
        assertEquals(db.getTeamPlayerName(playerId), ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(db.getTeamName(1), ((TextView) row.findViewById(R.id.txt_current_team_name)).getText().toString());
        assertEquals("6", ((TextView) row.findViewById(R.id.txt_remaining_duration_months)).getText().toString());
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
        waitFor(() -> ranking.listView.getAdapter() != null && ranking.listView.getChildCount() > 1);
        assertEquals(20, ranking.listView.getItemIdAtPosition(0));
        assertEquals(70, ranking.listView.getItemIdAtPosition(1));
        assertEquals("7", ((TextView) ranking.listView.getChildAt(0).findViewById(R.id.txt_goals_scored)).getText().toString());

        ((CheckBox) ts.findViewById(R.id.chk_only_my_players)).performClick();
        final long mine = DatabaseUtils.queryNumEntries(db.db, "team_players", "ref_team_id = ?", new String[] { ge.myTeamIdText });
        waitFor(() -> ranking.listView.getAdapter().getCount() == mine);
        for (int i = 0; i < mine; i++)
            assertEquals(ge.myTeamId, db.getTeamPlayerTeamId(ranking.listView.getItemIdAtPosition(i)));
    }
}
