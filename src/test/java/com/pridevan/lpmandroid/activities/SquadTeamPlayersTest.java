/*
 * Checks the team players screen of a new game: shirt numbers, the goalkeeper's shirt on the
 * pitch, the formation, the transfer and loan markets, dismissal, and a contract extension. Every
 * test starts from openSquad, which waits until the list holds one row for each of my team's
 * players in the database. The SquadSteps helpers touch a row at a fraction of the list's width: a
 * touch near the left edge opens the list of free numbers, and a touch at three quarters opens the
 * player's action popup. GameTestSupport answers the dialogs and plays calendar events. Results
 * are read back from LpmDatabase, some only after the activity has been paused or destroyed.
 */
package com.pridevan.lpmandroid.activities;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.PlayerChartsFragment;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.fragments.SoccerPitchTacticsFragment;
import com.pridevan.lpmandroid.fragments.SpinnerLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.SelectedTeamPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.Hashtable;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static com.pridevan.lpmandroid.activities.SquadSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Team players (menu Players → Team players): the squad, its numbers, shirts and formation, the market and dismissal. */
@RunWith(RobolectricTestRunner.class)
public class SquadTeamPlayersTest {
    /**
     * Counts the rows of team_players whose ref_team_id is my team; the id is bound in its text
     * form.
     */
    private static int countMyPlayers() {
        return (int) DatabaseUtils.queryNumEntries(LpmDatabase.getInstance().db, "team_players",
                "ref_team_id = ?", new String[] { GameEngine.getInstance().myTeamIdText });
    }

    /**
     * Opens the squad of a new game and waits until the list is complete and at least three rows
     * exist as views, because the tests touch rows 0 to 2.
     */
    private static ActivityController<TeamPlayersActivity> openSquad() throws Exception {
        HomeActivity home = newGame(0, 2);
        ActivityController<TeamPlayersActivity> c = openFromMenu(home, R.string.menu_team_players, TeamPlayersActivity.class);
        final int players = countMyPlayers();
        waitFor(() -> c.get().playersFragment.listView.getAdapter() != null && c.get().playersFragment.listView.getAdapter().getCount() == players
                && c.get().playersFragment.listView.getChildCount() > 2);
        return c;
    }

    @Test
    public void squadShowsPlayersAndKeepsNumbersShirtsAndFormation() throws Exception {
        ActivityController<TeamPlayersActivity> c = openSquad();
        TeamPlayersActivity tp = c.get();
        // A new game gives my team 16 players.
        assertEquals(16, tp.playersFragment.listView.getAdapter().getCount());
        // The player's id and name are kept so that storage, the pitch's list dialog and the
        // charts cache can be checked for him later.
        long playerId = tp.playersFragment.listView.getItemIdAtPosition(2);
        String name = tp.playersFragment.getStringValue(2, "name");

        touchRow(tp.playersFragment, 2, 0.01f); // the number column: free numbers to choose from
        // The free numbers are offered in a list dialog; picking one and confirming gives it to
        // the player.
        pickFromList("42");
        // Polls until row 2 shows the new number.
        waitFor(() -> "42".equals(((TextView) tp.playersFragment.listView.getChildAt(2).findViewById(R.id.txt_number)).getText().toString()));
        PlayerChartsFragment charts = (PlayerChartsFragment) tp.getFragmentManager().findFragmentById(R.id.team_member_charts);
        waitFor(() -> charts.dataCache.containsKey(playerId)); // his charts

        // a tap on the goalkeeper's shirt lists the numbered players: he takes that shirt
        SoccerPitchTacticsFragment.PitchView pitch = tp.pitchFragment.pitchView;
        // Scans the pitch in 2-pixel steps for the first point whose hitTest returns shirt index
        // 0, the shirt later checked in storage.
        float[] shirt = null;
        for (int x = 0; x < pitch.getWidth() && shirt == null; x += 2)
            for (int y = 0; y < pitch.getHeight() && shirt == null; y += 2)
                if (pitch.hitTest(x, y) == 0) shirt = new float[] { x, y };
        assertNotNull("no goalkeeper shirt on the pitch", shirt);
        // A down event on the shirt opens the list of numbered players.
        pitch.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, shirt[0], shirt[1], 0));
        // An entry reads as the name followed by the number in parentheses, such as "Name(42)".
        pickFromList(name + "(42)");

        Spinner formations = (Spinner) tp.pitchFragment.getView().findViewById(R.id.spn_soccer_pitch_formations);
        // Selects formation index 2; idling the looper lets the spinner's listener run.
        formations.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is taken through pause, stop and destroy before storage is read, so the
        // values checked below are the ones saved by then.
        c.pause().stop().destroy();

        // The formation index saved in the misc values is the one just selected.
        assertEquals(2, LpmDatabase.getInstance().getMiscIntOrDefault("current_team_formation_index", 0));
        Hashtable<Long, SelectedTeamPlayer> saved = LpmDatabase.getInstance().getSelectedTeamPlayers();
        assertEquals(42, saved.get(playerId).getNumber());
        assertEquals(SelectedTeamPlayer.Statuses.SelectedTeamMain, saved.get(playerId).getStatus());
        assertEquals(0, saved.get(playerId).getShirtIndex());
        // Counts the main-team players on shirt 0; only one may hold it, so the previous holder
        // was moved off when the shirt was given to this player.
        int onShirt0 = 0;
        for (SelectedTeamPlayer stp : saved.values())
            if (stp.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain && stp.getShirtIndex() == 0) onShirt0++;
        assertEquals(1, onShirt0);
    }

    @Test
    public void playersGoOnTheMarketsAndADismissedPlayerLeavesWithHisPayoff() throws Exception {
        ActivityController<TeamPlayersActivity> c = openSquad();
        TeamPlayersActivity tp = c.get();
        LpmDatabase db = LpmDatabase.getInstance();
        // The ids of rows 0 to 2 are read first, because the dismissal removes a row and the rows
        // would no longer line up.
        long sold = tp.playersFragment.listView.getItemIdAtPosition(0);
        long loaned = tp.playersFragment.listView.getItemIdAtPosition(1);
        long dismissed = tp.playersFragment.listView.getItemIdAtPosition(2);

        // A touch at three quarters of the width opens the player's action popup.
        touchRow(tp.playersFragment, 0, 0.75f); // a column on the right half: the player's actions
        clickPopupItem(tp.getString(R.string.lbl_put_on_sale_market));
        assertEquals(tp.getString(R.string.msg_player_put_on_transfer_market), dialogMessage());
        clickYes();
        // The on_sale column holds the market state constant less one: ON_SALE - 1 for a sale.
        assertEquals(GameEngine.MarketState.ON_SALE - 1, db.getFieldDouble(sold, "team_players", "on_sale").intValue());
        touchRow(tp.playersFragment, 1, 0.75f);
        clickPopupItem(tp.getString(R.string.lbl_put_on_loan_market));
        clickYes();
        // A player on the loan market is stored as ON_LOAN - 1 in the same column.
        assertEquals(GameEngine.MarketState.ON_LOAN - 1, db.getFieldDouble(loaned, "team_players", "on_sale").intValue());

        // The budget is read before the dismissal, so the payoff can be worked out as the amount
        // it drops.
        BigDecimal before = GameEngine.getInstance().getMoney();
        touchRow(tp.playersFragment, 2, 0.75f);
        clickPopupItem(tp.getString(R.string.lbl_dismiss_contract));
        String question = dialogMessage();
        clickYes();
        // The payoff is the budget before the dismissal minus the budget after it; it must be
        // above zero.
        BigDecimal payoff = before.subtract(GameEngine.getInstance().getMoney());
        assertTrue(payoff.signum() > 0);
        // The confirmation question must already show that amount, formatted with
        // AppUtils.formatCurrency.
        assertTrue(question, question.contains(AppUtils.formatCurrency(payoff)));
        // A dismissed player is moved to the free team rather than deleted.
        assertEquals(GameEngine.getInstance().getFreeTeamId(), db.getTeamPlayerTeamId(dismissed));
        // The list drops from 16 rows to 15.
        waitFor(() -> tp.playersFragment.listView.getAdapter().getCount() == 15);
        // The selection is checked after pause(), when the screen's state is expected to be saved.
        c.pause();
        assertFalse(db.getSelectedTeamPlayers().containsKey(dismissed));
    }

    @Test
    public void contractExtensionOfferedOnItsScreenIsAcceptedWhenDueAndPaidAsShown() throws Exception {
        ActivityController<TeamPlayersActivity> c = openSquad();
        TeamPlayersActivity tp = c.get();
        LpmDatabase db = LpmDatabase.getInstance();
        long playerId = tp.playersFragment.listView.getItemIdAtPosition(0);
        String name = tp.playersFragment.getStringValue(0, "name");
        // The current contract length is read before the negotiation starts, to pick a different
        // one.
        int years = db.getTeamPlayerContractDuration(playerId);
        touchRow(tp.playersFragment, 0, 0.75f);
        clickPopupItem(tp.getString(R.string.lbl_extend_contract));
        // Extend contract starts the negotiation screen; next() builds that started activity.
        PlayerContractNegotiationActivity pc = next(tp, PlayerContractNegotiationActivity.class).get();

        TableWithHeaderFragment info = (TableWithHeaderFragment)
                pc.getFragmentManager().findFragmentById(R.id.frag_player_info);
        TableWithHeaderFragment requirements = (TableWithHeaderFragment)
                pc.getFragmentManager().findFragmentById(R.id.frag_requirements);
        // Waits for the one info row and at least one requirement row to be laid out.
        waitFor(() -> info.listView.getChildCount() == 1 && requirements.listView.getChildCount() > 0);
        assertEquals(name, ((TextView) info.listView.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        // The team name cell ends with the current contract length in parentheses.
        assertTrue(((TextView) info.listView.getChildAt(0).findViewById(R.id.txt_team_name)).getText().toString().endsWith("(" + years + ")"));
        ((SpinnerLabelFragment) pc.getFragmentManager().findFragmentById(R.id.frag_duration))
                .spinner.setSelection(years % 3); // another length: years % 3 + 1
        settle(); // the selection reaches the screen (the offer's ceiling follows the length)
        SeekBarLabelFragment amount = (SeekBarLabelFragment) pc.getFragmentManager().findFragmentById(R.id.frag_offered_amount);
        // The slider is moved to its maximum, which depends on the length chosen above.
        slide(amount, ((android.widget.SeekBar) amount.getView().findViewById(R.id.seekBar)).getMax()); // the most he can be offered
        settle();
        // his demands are ticked; the costs show them (one-time ones with the offered money)
        android.util.SparseIntArray demands = GameEngine.getInstance().getRequirementLevels(playerId, 0)[0];
        // sums[0] is the one-time cost of the demands and sums[1] the monthly cost.
        int[] sums = db.getRequirementsCostSums(new int[] { demands.valueAt(0), demands.valueAt(1), demands.valueAt(2), demands.valueAt(3) });
        int offered = amount.getValue();
        // The one-time cost shown adds the offered money; with sums[0] 5000 and an offer of 20000
        // the label shows 25000.
        assertEquals(String.format(pc.getString(R.string.lbl_cost_single), AppUtils.formatCurrency(sums[0] + offered)),
                ((TextView) pc.findViewById(R.id.txt_one_time_cost)).getText().toString());
        assertEquals(String.format(pc.getString(R.string.lbl_cost_monthly), AppUtils.formatCurrency(sums[1])),
                ((TextView) pc.findViewById(R.id.txt_monthly_cost)).getText().toString());

        fixDraws(1); // the answer comes one event later
        pc.findViewById(R.id.btn_accept).performClick();
        // Accept asks to confirm sending the offer, and the screen finishes once the answer is
        // yes.
        assertEquals(pc.getString(R.string.msg_offer_send), dialogMessage());
        clickYes();
        assertTrue(pc.isFinishing());

        // the answer comes as its calendar event begins: my match then waits, so nothing else is booked yet
        ActivityController<MatchActivity> mc = openFromMenu(c, R.string.menu_match, MatchActivity.class);
        // The first event is played so that the next event is the one that carries the answer; its
        // start is handled below.
        playNextEvent(mc);
        // The budget is read just before the answering event starts, so the drop below is only the
        // contract's cost.
        BigDecimal before = GameEngine.getInstance().getMoney();
        startEvent(mc);
        // Spinner index i is a length of i + 1 years: a 1-year contract selects index 1 and
        // becomes 2 years.
        assertEquals(years % 3 + 1, db.getTeamPlayerContractDuration(playerId));
        // The one-time cost plus the offered money is taken from the budget.
        assertEquals(sums[0] + offered, before.subtract(GameEngine.getInstance().getMoney()).intValue());
        assertEquals(sums[1], db.getFieldDouble(playerId, "team_players", "contract_monthly_cost").intValue());
        // An accepted offer leaves no row in the negotiations table.
        assertEquals(0, DatabaseUtils.queryNumEntries(db.db, "negotiations"));
        // Exactly one news item holds the accepted message with the player's name.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.db, "news", "news_content = ?",
                new String[] { String.format(pc.getString(R.string.news_negotiation_accepted), name) }));
    }
}
