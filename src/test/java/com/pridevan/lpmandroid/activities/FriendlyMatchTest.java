/*
 * Tests friendly matches arranged from the home and foreign notebooks. It covers refusals for
 * one's own club, a pending friendly, an empty bank account, and one friendly per calendar event;
 * a fee paid when the friendly is arranged; a bribe paid before the match; and playing the
 * friendly through the match screens. A team is chosen with pickTeam and proposed with proposeTo,
 * and fee() works out the price the screen should ask for, independently of the screen. After the
 * friendly is played, the test checks that the calendar, the players' game counts and the next
 * league match's squads are unaffected.
 */
package com.pridevan.lpmandroid.activities;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.MatchInProgress;
import com.pridevan.lpmandroid.models.SelectedTeamPlayerMatch;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.SpinnerLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.MatchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static com.pridevan.lpmandroid.activities.MatchMyTeamTest.count;
import static com.pridevan.lpmandroid.activities.MatchMyTeamTest.run;
import static com.pridevan.lpmandroid.activities.MatchMyTeamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A friendly arranged from the notebooks, its fee and block reasons, and played. */
@RunWith(RobolectricTestRunner.class)
public class FriendlyMatchTest {

    /** clicks the row of that team in a notebook's team table; the name the notebook shows */
    static String pickTeam(FriendlyMatchBaseActivity notebook, int teamId) throws InterruptedException {
        // Finds the row whose item id is the team id by scanning from row 0, and clicks it. It
        // then waits for the selected team's tpv text to fill in, which shows the selection has
        // loaded, and returns the displayed name.
        TableWithHeaderFragment teams = (TableWithHeaderFragment) notebook.getFragmentManager().findFragmentById(R.id.table_available_teams);
        ListView list = teams.listView;
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        int row = 0;
        while (list.getItemIdAtPosition(row) != teamId) row++;
        MatchMyTeamTest.clickItem(list, row);
        waitFor(() -> text(notebook, R.id.txt_selected_team_tpv).length() > 0);
        return text(notebook, R.id.txt_selected_team_name);
    }

    /** the fee the engine asks for a friendly with that team */
    static int fee(int teamId) {
        // The ratio of the other team's tpv to mine is worked out in double arithmetic so it is
        // not cut off by integer division; for example, tpv 120 against 100 passes 1.2 to
        // getFriendlyMatchCost.
        LpmDatabase db = LpmDatabase.getInstance();
        return GameEngine.getInstance().getFriendlyMatchCost(
                db.getTeamTpv(String.valueOf(teamId)) / (double) db.getTeamTpv(GameEngine.getInstance().myTeamIdText));
    }

    static void proposeTo(FriendlyMatchBaseActivity notebook) {
        // Clicking the selected team's name is what proposes the friendly.
        notebook.findViewById(R.id.txt_selected_team_name).performClick();
    }

    @Test
    public void friendlyFromNotebookPlIsPaidBlockedAndPlayed() throws Exception {
        HomeActivity home = newGame(0, 1);
        GameEngine engine = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        ActivityController<NotebookPlActivity> nc = openFromMenu(home, R.string.menu_notebook_pl, NotebookPlActivity.class);
        NotebookPlActivity notebook = nc.get();

        // my own club: no friendly
        String name = pickTeam(notebook, engine.myTeamId);
        proposeTo(notebook);
        assertEquals(String.format(notebook.getString(R.string.msg_friendly_match_is_not_possible), name), dialogMessage());
        clickYes();

        // a stronger club asks a fee, booked when the friendly is arranged
        name = pickTeam(notebook, 1);
        int fee = fee(1);
        assertTrue(fee > 0);
        BigDecimal money = engine.getMoney();
        proposeTo(notebook);
        assertEquals(String.format(notebook.getString(R.string.msg_confirm_pay_for_friendly_match), AppUtils.formatCurrency(fee), name), dialogMessage());
        clickYes();
        assertEquals(notebook.getString(R.string.msg_friendly_match_scheduled), ShadowToast.getTextOfLatestToast());
        // BigDecimal values are compared with compareTo, so a difference in scale alone cannot
        // fail the check that exactly the fee was booked.
        assertEquals(0, money.subtract(BigDecimal.valueOf(fee)).compareTo(engine.getMoney()));
        int matchId = db.getMyMatchToPlayId();
        MatchInfo friendly = db.getMatchById(matchId);
        assertTrue(friendly.isFriendly());
        // The friendly is stored with my team as host and the chosen club as visitor.
        assertEquals(engine.myTeamId, friendly.getTeamHostId());
        assertEquals(1, friendly.getTeamVisitorId());

        // a second one while it is pending: refused
        proposeTo(notebook);
        assertEquals(notebook.getString(R.string.msg_friendly_match_not_now), dialogMessage());
        clickYes();

        // played from the match screen; it leaves the calendar and the players' league records alone
        int eventIndex = engine.getCalendar().getCurrentGameEventIndex();
        // The total games_count of my players is recorded before the friendly; it must be the same
        // afterwards.
        String played = "SELECT SUM(games_count) FROM team_players WHERE ref_team_id = ?";
        int playedBefore = count(played, engine.myTeamId);
        ActivityController<MatchActivity> mc = openFromMenu(nc, R.string.menu_match, MatchActivity.class);
        MatchActivity match = mc.get();
        assertTrue(text(match, R.id.txt_match_info).contains(match.getString(R.string.friendly_match)));
        // A fast match speed and no commentary pause let the match finish within a few run steps.
        AppSettings.setMyMatchSpeed(100);
        AppSettings.setMyMatchCommentaryTime(0);
        match.findViewById(R.id.btn_start_game).performClick();
        // The match screen is paused while the live-match screen takes over, and it is resumed
        // later.
        mc.pause();
        MatchMyTeamActivity mm = next(match, MatchMyTeamActivity.class).get();
        // Runs at most 9 steps and stops early once the screen is finishing.
        for (int k = 0; k < 9 && !mm.isFinishing(); k++) run(mm);
        // Waits both for the screen to finish and for the engine to be unlocked, so the results
        // have been saved before they are read.
        waitFor(() -> mm.isFinishing() && !GameEngine.isLocked());

        friendly = db.getMatchById(matchId);
        assertTrue(friendly.isPerformed());
        // -1 means there is no match of mine left to play.
        assertEquals(-1, db.getMyMatchToPlayId());
        assertEquals(eventIndex, engine.getCalendar().getCurrentGameEventIndex());
        assertEquals(playedBefore, count(played, engine.myTeamId));
        assertEquals(1, count("SELECT COUNT(*) FROM news WHERE news_content = ?", String.format(mm.getString(R.string.news_friendly_match_performed),
                friendly.getTeamHostName(), friendly.getTeamVisitorName(), friendly.getResult())));
        // one friendly per calendar event
        nc.resume();
        proposeTo(notebook);
        assertEquals(notebook.getString(R.string.msg_friendly_match_not_now), dialogMessage());
        nc.pause();

        // back on the match screen, the next match due shows its own squads, not the friendly's
        // (a player hurt in the friendly may leave my squad short: the screen then asks for a squad and
        // keeps the last squads hidden, so it is left and shown again)
        mc.resume();
        MatchMyTeamTest.untilMyMatch(match);
        mc.pause().resume();
        // The squads shown are compared with the engine's match in progress as sets of player ids,
        // so the order of the rows does not matter.
        MatchInProgress next = engine.getMatchInProgress();
        assertEquals(ids(next.getSelectedPlayersTeamHost()), shownIds(match, R.id.frag_info_host));
        assertEquals(ids(next.getSelectedPlayersTeamVisitor()), shownIds(match, R.id.frag_info_visitor));
    }

    /** The bribe shows in a friendly, asks its price, and Yes pays it. */
    @Test
    public void bribeInAFriendlyConfirmsItsPriceAndYesPaysIt() throws Exception {
        // Arranges a friendly with club 1 and confirms it, so that the match screen opens on that
        // friendly.
        HomeActivity home = newGame(0, 1);
        GameEngine engine = GameEngine.getInstance();
        ActivityController<NotebookPlActivity> nc = openFromMenu(home, R.string.menu_notebook_pl, NotebookPlActivity.class);
        pickTeam(nc.get(), 1);
        proposeTo(nc.get());
        clickYes();
        MatchActivity match = openFromMenu(nc, R.string.menu_match, MatchActivity.class).get();
        View bribe = match.findViewById(R.id.id_btn_bribe);
        assertEquals(View.VISIBLE, bribe.getVisibility());
        // The price is read from the engine before the click, so it can be checked against both
        // the dialog text and the money booked.
        int price = engine.getBribePrice();
        BigDecimal money = engine.getMoney();
        bribe.performClick();
        assertEquals(String.format(match.getString(R.string.msg_confirm_bribe), AppUtils.formatCurrency(price)), dialogMessage());
        clickYes();
        // After Yes, the match in progress holds the bribe amount and exactly that sum has left
        // the account.
        assertEquals(price, engine.getMatchInProgress().getBribeAmount());
        assertEquals(0, money.subtract(BigDecimal.valueOf(price)).compareTo(engine.getMoney()));
    }

    /**
     * Widens each int player id to long so the set can be compared with the adapter's long item
     * ids.
     */
    static Set<Long> ids(SelectedTeamPlayerMatch[] players) {
        Set<Long> ids = new HashSet<>();
        for (SelectedTeamPlayerMatch p : players) ids.add((long) p.getPlayerId());
        return ids;
    }

    /**
     * Collects the item ids of every adapter row in the given squad table, not only the rows
     * currently on screen.
     */
    static Set<Long> shownIds(MatchActivity match, int tableId) throws InterruptedException {
        ListView list = MoneyScreensTest.table(match, tableId).listView;
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(list.getAdapter().getItemId(i));
        return ids;
    }

    @Test
    public void friendlyFromForeignNotebookFreeOrRefusedForWantOfMoney() throws Exception {
        HomeActivity home = newGame(0, 1);
        GameEngine engine = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        NotebookForeignActivity notebook = openFromMenu(home, R.string.menu_notebook_foreign, NotebookForeignActivity.class).get();
        Spinner countries = ((SpinnerLabelFragment) notebook.getFragmentManager().findFragmentById(R.id.selected_country)).spinner;
        waitFor(() -> countries.getAdapter() != null && countries.getAdapter().getCount() > 0);
        // Scans the country cursor rows for the one whose name column reads "Northland", and
        // selects it.
        int northland = 0;
        while (!((Cursor) countries.getItemAtPosition(northland)).getString(((Cursor) countries.getItemAtPosition(northland)).getColumnIndex("name")).equals("Northland"))
            northland++;
        countries.setSelection(northland);
        settle();
        TableWithHeaderFragment teams = (TableWithHeaderFragment) notebook.getFragmentManager().findFragmentById(R.id.table_available_teams);
        waitFor(() -> teams.listView.getAdapter() != null && teams.listView.getAdapter().getCount() == 4); // Northland's clubs 13..16

        // no money left: a club asking a fee is refused, nothing booked or arranged
        engine.addExpense(engine.getMoney(), R.string.event_exp_friendly_match);
        pickTeam(notebook, 13);
        assertTrue(fee(13) > 0);
        proposeTo(notebook);
        // Confirming leads to the no-money dialog instead of a booking, and no friendly is
        // arranged.
        clickYes();
        assertEquals(notebook.getString(R.string.msg_no_money_for_friendly_match), dialogMessage());
        assertEquals(-1, db.getMyMatchToPlayId());
        assertEquals(0, engine.getMoney().signum());

        // a weaker club comes for free
        String name = pickTeam(notebook, 15);
        // A club weaker than mine gets a fee of 0, so the plain confirmation dialog is shown
        // instead of the fee dialog.
        assertEquals(0, fee(15));
        proposeTo(notebook);
        assertEquals(String.format(notebook.getString(R.string.msg_confirm_friendly_match), name), dialogMessage());
        clickYes();
        MatchInfo friendly = db.getMatchById(db.getMyMatchToPlayId());
        assertTrue(friendly.isFriendly());
        assertEquals(15, friendly.getTeamVisitorId());
        // The balance stays at zero, because a free friendly books nothing.
        assertEquals(0, engine.getMoney().signum());
    }
}
