package com.pridevan.lpmandroid.activities;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchProbeTest {
    static String t(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    @Test
    public void probe() throws Exception {
        HomeActivity home = newGame(0, 1);
        GameEngine e = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        MatchActivity m = openFromMenu(home, R.string.menu_match, MatchActivity.class).get();
        System.out.println("P0 my " + db.getMyMatchToPlayId() + " info " + t(m, R.id.txt_match_info));
        View start = m.findViewById(R.id.btn_start_game);
        for (int k = 0; k < 6 && db.getMyMatchToPlayId() == -1; k++) {
        start.performClick();
        waitFor(() -> start.isEnabled() && !GameEngine.isLocked());
        System.out.println("P1 my " + db.getMyMatchToPlayId() + " info " + t(m, R.id.txt_match_info) + " next " + shadowOf(m).peekNextStartedActivity());
        }
        System.out.println("P1 my " + db.getMyMatchToPlayId() + " info " + t(m, R.id.txt_match_info) + " next " + shadowOf(m).peekNextStartedActivity());
        AppSettings.setMyMatchSpeed(100);
        AppSettings.setMyMatchCommentaryTime(0);
        start.performClick();
        ActivityController<MatchMyTeamActivity> c = next(m, MatchMyTeamActivity.class);
        MatchMyTeamActivity mm = c.get();
        System.out.println("P2 " + t(mm, R.id.txt_team_host) + " - " + t(mm, R.id.txt_team_visitor) + " " + t(mm, R.id.txt_score) + " t " + t(mm, R.id.txt_time));
        long t0 = System.currentTimeMillis();
        mm.findViewById(R.id.btn_start_pause).performClick();
        for (int k = 0; k < 300 && mm.matchTask != null && mm.matchTask.getStatus() != AsyncTask.Status.FINISHED; k++) settle();
        System.out.println("P3 ms " + (System.currentTimeMillis() - t0) + " " + t(mm, R.id.txt_score) + " t " + t(mm, R.id.txt_time) + " c " + t(mm, R.id.txt_comments) + " btn " + t(mm, R.id.btn_start_pause));
        System.out.println("P3 events " + GameExploreQ.q("select ref_match_id,is_host,minute,event_kind,ref_player_id from match_events"));
    }
}
