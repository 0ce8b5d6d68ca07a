/*
 * A Robolectric test run with a tall-screen qualifier (h1200dp) that walks through the coaches
 * screen end to end. It first inserts two played matches, so that one coach has results for the
 * history chart. It then checks the list size, the chart points, the filter spinner and the
 * no-contract checkbox. Finally it hires an unattached coach through the negotiation screen and
 * checks that the engine, the database, the money and the club history all agree afterwards.
 */
package com.pridevan.lpmandroid.activities;

import android.database.DatabaseUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.MatchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static com.pridevan.lpmandroid.activities.SquadSteps.touchRow;
import static org.junit.Assert.*;

/** Coaches (menu Office → Coaches): the list and its filter, a coach's result history, hiring a free coach. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CoachHiringTest {
    /**
     * Builds a match already marked as performed, with the given host and visitor ids and goals,
     * and inserts it. The other constructor arguments are the same for every call, so only the
     * teams and the score vary.
     */
    private static void played(LpmDatabase db, int host, int visitor, int hostGoals, int visitorGoals) {
        MatchInfo m = new MatchInfo(-1, "", host, "", visitor, 1, 1, 1, 0);
        m.setGoalsScoredHost(hostGoals);
        m.setGoalsScoredVisitor(visitorGoals);
        m.setPerformed(true);
        db.insertMatchInfo(m);
    }

    /**
     * Finds the list position whose item id equals the given id by scanning every adapter
     * position. It throws AssertionError, so the test fails with a message naming the id instead
     * of carrying on with a bad position.
     */
    private static int rowOf(TableWithHeaderFragment table, long id) {
        for (int i = 0; i < table.listView.getAdapter().getCount(); i++)
            if (table.listView.getItemIdAtPosition(i) == id) return i;
        throw new AssertionError("no row of " + id);
    }

    @Test
    public void coachListHistoryChartAndHiringAFreeCoach() throws Exception {
        HomeActivity home = newGame(0, 2);
        LpmDatabase db = LpmDatabase.getInstance();
        GameEngine ge = GameEngine.getInstance();
        // These rows must exist before the coaches screen opens, because the chart is read from
        // the stored matches.
        played(db, 1, 2, 2, 0); // the results of two played matches: team 1's coach (2) won, then drew
        played(db, 2, 1, 1, 1);

        CoachesActivity ca = openFromMenu(home, R.string.menu_coaches, CoachesActivity.class).get();
        TableWithHeaderFragment table = (TableWithHeaderFragment) ca.getFragmentManager().findFragmentById(R.id.id_frag_coaches);
        waitFor(() -> table.listView.getAdapter() != null && table.listView.getAdapter().getCount() == 27); // 29 less mine and the unknown one
        // The row is found by coach id rather than by a fixed position, so the test does not
        // depend on the list's sort order.
        touchRow(table, rowOf(table, 2), 0.1f); // left half: his result history
        LineChart chart = (LineChart) ca.findViewById(R.id.id_chart_coach);
        waitFor(() -> chart.getData() != null);
        // The first y value of the first data set must be 100 exactly (delta 0).
        assertEquals(100f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0);
        assertEquals(75f, chart.getData().getDataSets().get(0).getYVals().get(1).getVal(), 0);

        // Each filter change starts a new reload, so every count check waits for the list to
        // settle before asserting.
        android.widget.Spinner filter = (android.widget.Spinner) ca.findViewById(R.id.id_spn_coach_filter);
        filter.setSelection(1); // national: the coaches of the other 11 home clubs
        waitFor(() -> table.listView.getAdapter().getCount() == 11);
        filter.setSelection(0);
        ((CheckBox) ca.findViewById(R.id.id_chk_no_contract)).performClick();
        waitFor(() -> table.listView.getAdapter().getCount() == 8); // coaches 22..29 have no team
        touchRow(table, rowOf(table, 22), 0.9f); // right half: negotiate with him
        CoachContractNegotiationActivity cn = next(ca, CoachContractNegotiationActivity.class).get();
        TextView oneTime = (TextView) cn.findViewById(R.id.txt_one_time_cost);
        waitFor(() -> oneTime.getText().length() > 0);
        // A positive salary means the hire has a real cost, which gives the later money checks
        // something to detect.
        assertTrue(db.getCoachSalary(22) > 0);
        // Captured before Accept, so that the drop in money can be compared with the one-time cost
        // the screen shows.
        BigDecimal before = ge.getMoney();
        cn.findViewById(R.id.btn_accept).performClick();
        // The expected history line is the localized template filled in with the coach's name from
        // the database.
        String hired = String.format(cn.getString(R.string.msg_history_coach_hired), db.getCoachName(22));
        assertEquals(hired, dialogMessage());
        clickYes();
        // Answering Yes to the confirmation is what closes the negotiation screen.
        assertTrue(cn.isFinishing());

        assertEquals(22, ge.getMyCoachId());
        assertEquals(22, db.getTeamCoachId(ge.myTeamId));
        assertTrue(before.compareTo(ge.getMoney()) > 0);
        // The whole drop in money must appear, formatted as currency, in the one-time cost text.
        assertTrue(oneTime.getText().toString().contains(com.pridevan.lpmandroid.format.AppUtils.formatCurrency(before.subtract(ge.getMoney()))));
        // Exactly one club_history row carries the hire message, so a hire that was logged twice
        // would fail here.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.db, "club_history", "description = ?", new String[] { hired }));
    }
}
