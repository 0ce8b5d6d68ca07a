/*
 * Robolectric tests that drive the training screen the way a user would, using the helpers from
 * GameTestSupport and SquadSteps. The first test sets one player's plan on a slider, takes the
 * activity through to destroy, and then reads the plans back as JSON from the misc table. The
 * second test hires a coach through the Coaches and contract screens and checks that his panel
 * replaces the sliders. It then dismisses him and recomputes the one-time charge from his
 * remaining contract and stored monthly cost. Both tests read the GameEngine and LpmDatabase
 * singletons directly.
 */
package com.pridevan.lpmandroid.activities;

import android.view.View;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.KeyValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Hashtable;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static com.pridevan.lpmandroid.activities.SquadSteps.*;
import static org.junit.Assert.*;

/** Training (menu Players → Training): a player's training plan on the sliders; the hired coach's panel and his dismissal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TrainingScreenTest {
    @Test
    public void trainingPlanOfAPlayerIsSetOnTheSlidersAndKept() throws Exception {
        HomeActivity home = newGame(0, 2);
        ActivityController<TrainingActivity> c = openFromMenu(home, R.string.menu_training, TrainingActivity.class);
        TrainingActivity t = c.get();
        assertEquals(View.VISIBLE, t.findViewById(R.id.id_training_sliders).getVisibility());
        // The third argument is the horizontal touch point within the row, so 0.5f is the middle;
        // the player id is then read from the same position 1.
        touchRow(t.teamPlayersFragment, 1, 0.5f);
        long playerId = t.teamPlayersFragment.listView.getItemIdAtPosition(1);
        assertEquals(50, t.seekBarFragments[1].getValue()); // a plan not set yet: even values
        slide(t.seekBarFragments[1], 80); // speed
        // The screen is taken through pause, stop and destroy before anything is checked, so the
        // assertions test what was stored, not just what the sliders show.
        c.pause().stop().destroy();

        // The plans are a Gson Hashtable from player id to a byte array with one byte per slider;
        // here index 1 holds the speed moved to 80 and index 0 keeps the default 50.
        Hashtable<Long, byte[]> saved = new Gson().fromJson(LpmDatabase.getInstance().getMiscString("training_params", false),
                new TypeToken<Hashtable<Long, byte[]>>() { }.getType());
        assertEquals(80, saved.get(playerId)[1]);
        assertEquals(50, saved.get(playerId)[0]);
    }

    /** hires a free coach the user's way: Coaches, "no contract", his row, Accept */
    static void hireCoach(HomeActivity home, long coachId) throws Exception {
        CoachesActivity ca = openFromMenu(home, R.string.menu_coaches, CoachesActivity.class).get();
        TableWithHeaderFragment table = (TableWithHeaderFragment) ca.getFragmentManager().findFragmentById(R.id.id_frag_coaches);
        ((CheckBox) ca.findViewById(R.id.id_chk_no_contract)).performClick();
        // Ticking "no contract" reloads the table asynchronously; the wait holds until it has
        // eight rows, the free coaches of this new game.
        waitFor(() -> table.listView.getAdapter() != null && table.listView.getAdapter().getCount() == 8);
        int row = 0;
        while (table.listView.getItemIdAtPosition(row) != coachId) row++;
        // A touch near the right edge (0.9f) opens the contract negotiation for that coach, not
        // just a selection.
        touchRow(table, row, 0.9f);
        CoachContractNegotiationActivity cn = next(ca, CoachContractNegotiationActivity.class).get();
        // The costs appear only after the screen opens, so Accept is pressed once the one-time
        // cost text is non-empty.
        waitFor(() -> ((android.widget.TextView) cn.findViewById(R.id.txt_one_time_cost)).getText().length() > 0);
        cn.findViewById(R.id.btn_accept).performClick();
        clickYes();
    }

    @Test
    public void hiredCoachPanelShowsHimAndDismissingHimPaysHisCost() throws Exception {
        HomeActivity home = newGame(0, 2);
        GameEngine ge = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        hireCoach(home, 22);
        TrainingActivity t = openFromMenu(home, R.string.menu_training, TrainingActivity.class).get();
        // While a coach is hired, the sliders are hidden and the coach panel is shown instead.
        assertEquals(View.GONE, t.findViewById(R.id.id_training_sliders).getVisibility());
        waitFor(() -> t.coachFragment.listView.getAdapter() != null);
        // The panel is a list of KeyValue rows: item 0 is the coach's name and item 6 is the
        // team's current TPV, formatted as a whole number.
        KeyValue name = (KeyValue) t.coachFragment.listView.getAdapter().getItem(0);
        KeyValue tpvNow = (KeyValue) t.coachFragment.listView.getAdapter().getItem(6);
        assertEquals(db.getCoachName(22), name.getValue());
        assertEquals(com.pridevan.lpmandroid.format.AppUtils.formatWhole(db.getTeamTpv(ge.myTeamIdText)), tpvNow.getValue());

        BigDecimal before = ge.getMoney();
        // Both values are read before dismissal because dismissing him clears them; contract
        // appears to count seasons including the current one, which the months formula below
        // relies on.
        int monthly = db.getMyCoachCostMonthly(), contract = db.getCoachRemainingContract(22);
        assertTrue(monthly > 0);
        t.findViewById(R.id.id_dismiss_coach).performClick();
        String question = dialogMessage();
        clickYes();
        BigDecimal cost = before.subtract(ge.getMoney());
        assertTrue(cost.signum() > 0);
        // his stored monthly cost (salary and terms) is charged once: factor x months x monthly x price factor
        int months = (contract - 1) * 12 + ge.getCalendar().getMonthsCountToSeasonEnd();
        // Over 12 months the factor is 0.2, from 6 to 12 it is 0.3, and up to 5 months it is 0.4,
        // so a shorter remaining contract pays a larger share.
        float factor = months > 12 ? 0.2f : months > 5 ? 0.3f : 0.4f;
        assertEquals((int) (factor * (months * monthly) * ge.getPriceFactor()), cost.intValue());
        // The confirmation question must quote exactly the amount that was then taken from the
        // money.
        assertTrue(question, question.contains(com.pridevan.lpmandroid.format.AppUtils.formatCurrency(cost)));
        // The dismissal is cleared in all three places: the engine field, the misc value and the
        // team's coach column.
        assertEquals(0, ge.getMyCoachId());
        assertEquals(0, (int) db.getMiscDoubleOrZero("my_coach_id"));
        assertNotEquals(22, db.getTeamCoachId(ge.myTeamId));
        assertEquals(View.VISIBLE, t.findViewById(R.id.id_training_sliders).getVisibility());
    }
}
