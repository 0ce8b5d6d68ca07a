package com.pridevan.lpmandroid.activities;

import android.os.AsyncTask;
import android.view.View;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Slips of my team's match screen. */
@RunWith(RobolectricTestRunner.class)
public class SlipsMatchMyTeamTest {

    /** the Match screen from the menu, its start button until my match is due, then into it */
    static MatchMyTeamActivity openMyMatch(HomeActivity home) throws InterruptedException {
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class, SlipsBeginningTest.menu(home, R.string.menu_match)).setup().get();
        View start = match.findViewById(R.id.btn_start_game);
        for (int k = 0; k < 5 && LpmDatabase.getInstance().getMyMatchToPlayId() == -1; k++) {
            start.performClick();
            waitFor(() -> start.isEnabled() && !GameEngine.isLocked());
        }
        AppSettings.setMyMatchSpeed(100);
        AppSettings.setMyMatchCommentaryTime(0);
        start.performClick();
        return next(match, MatchMyTeamActivity.class).get();
    }

    /** Start/Pause, then wait until the run stops (break, end, or a pause it makes itself) */
    static void run(MatchMyTeamActivity mm) throws InterruptedException {
        mm.findViewById(R.id.btn_start_pause).performClick();
        waitFor(() -> mm.matchTask == null || mm.matchTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * SL-T6 and SL-T3, a friendly: the refusal names the friendly limit of 6 substitutions, and
     * after the friendly the engine is no longer busy (menus and news work again).
     */
    @Test
    public void friendlyAllowsSixSubstitutionsAndFreesTheEngine() throws Exception {
        HomeActivity home = newGame(0, 2);
        int me = GameEngine.getInstance().myTeamId;
        // two free agents signed, so the bench holds seven
        LpmDatabase.getInstance().db.execSQL("UPDATE team_players SET ref_team_id = ? WHERE _id IN (SELECT _id FROM team_players WHERE ref_team_id = ? LIMIT 2)",
                new Object[]{me, GameEngine.getInstance().getFreeTeamId()});
        NotebookPlActivity notebook = Robolectric.buildActivity(NotebookPlActivity.class, SlipsBeginningTest.menu(home, R.string.menu_notebook_pl)).setup().get();
        TableWithHeaderFragment teams = (TableWithHeaderFragment) notebook.getFragmentManager().findFragmentById(R.id.table_available_teams);
        waitFor(() -> teams.listView.getAdapter() != null && teams.listView.getAdapter().getCount() > 1);
        int row = teams.listView.getItemIdAtPosition(0) == me ? 1 : 0;
        teams.listView.performItemClick(teams.listView.getAdapter().getView(row, null, teams.listView), row, teams.listView.getItemIdAtPosition(row));
        settle();
        notebook.findViewById(R.id.txt_selected_team_name).performClick();
        clickYes();
        assertTrue(LpmDatabase.getInstance().getMatchById(LpmDatabase.getInstance().getMyMatchToPlayId()).isFriendly());

        MatchMyTeamActivity mm = openMyMatch(home);
        run(mm);
        for (int i = 0; i < 6; i++) {
            mm.findViewById(R.id.btn_substitute).performClick();
            MatchMyTeamJobTest.select(0);
            MatchMyTeamJobTest.select(0);
            assertEquals(mm.getString(R.string.msg_substitution_performed), ShadowToast.getTextOfLatestToast());
        }
        mm.findViewById(R.id.btn_substitute).performClick();
        assertEquals(String.format(mm.getString(R.string.msg_no_more_substitutions), 6), ShadowToast.getTextOfLatestToast());

        for (int half = 0; half < 6 && !mm.isFinishing(); half++) run(mm);
        waitFor(mm::isFinishing);
        assertFalse(GameEngine.isLocked());
    }
}
