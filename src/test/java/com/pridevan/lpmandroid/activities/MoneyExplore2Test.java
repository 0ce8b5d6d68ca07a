package com.pridevan.lpmandroid.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoneyExplore2Test {
    static void play(ActivityController<MatchActivity> mc) throws Exception {
        MatchActivity m = mc.get();
        View start = m.findViewById(R.id.btn_start_game);
        start.performClick();
        GameTestSupport.waitFor(() -> start.isEnabled() && !GameEngine.isLocked());
        Intent i = shadowOf(m).getNextStartedActivity();
        System.out.println("after start: my " + LpmDatabase.getInstance().getMyMatchToPlayId() + " intent " + i + " en " + start.isEnabled() + " fin " + m.isFinishing() + " sq " + GameEngine.getInstance().isSquadSelected() + " players " + GameExploreQ.q("select status, pause_count, count(*) from team_players where ref_team_id=" + GameEngine.getInstance().myTeamId + " group by status, pause_count") + " sel " + GameEngine.getInstance().getSelectedPlayers().size() + " idx " + GameEngine.getInstance().getCalendar().getCurrentGameEventIndex() + " dlg " + (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() ? GameTestSupport.dialogMessage() : "-"));
        if (i == null) return;
        AppSettings.setMyMatchSpeed(100);
        AppSettings.setMyMatchCommentaryTime(0);
        ActivityController<MatchMyTeamActivity> mmc = Robolectric.buildActivity(MatchMyTeamActivity.class, i).setup();
        MatchMyTeamActivity mm = mmc.get();
        for (int half = 0; half < 6 && !mm.isFinishing(); half++) {
            mm.findViewById(R.id.btn_start_pause).performClick();
            GameTestSupport.waitFor(() -> mm.isFinishing() || mm.matchTask == null || mm.matchTask.getStatus() == AsyncTask.Status.FINISHED);
        }
        GameTestSupport.waitFor(() -> mm.isFinishing() && !GameEngine.isLocked());
        mmc.pause().stop().destroy();
        mc.pause().resume();
        start.performClick();
        GameTestSupport.waitFor(() -> start.isEnabled() && !GameEngine.isLocked());
    }
    @Test
    public void explore() throws Exception {
        HomeActivity home = GameTestSupport.newGame(0, 2);
        GameEngine e = GameEngine.getInstance();
        ActivityController<MatchActivity> mc = GameTestSupport.openFromMenu(home, R.string.menu_match, MatchActivity.class);
        for (int k = 0; k < 8; k++) {
            long t = System.currentTimeMillis();
            String ev = e.getCalendar().getCurrentGameEvent().getName() + " " + e.getCalendar().getCurrentDateShort();
            play(mc);
            System.out.println("EV " + k + " " + ev + " ms " + (System.currentTimeMillis() - t) + " money " + e.getMoney() + " played " + GameExploreQ.q("select count(*) from match_infos where is_performed=1") + " spect " + e.getStatistics().getLastMatchSpectatorsCount() + " ticket " + e.getStatistics().getTicketIncome());
        }
    }
}
