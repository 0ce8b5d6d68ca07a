package com.pridevan.lpmandroid.engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.HomeActivity;
import com.pridevan.lpmandroid.activities.MatchActivity;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameExploreTest {
    static String q(String sql) {
        SQLiteDatabase db = LpmDatabase.getInstance().db;
        Cursor c = db.rawQuery(sql, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) { for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getString(i)).append(','); b.append(" | "); }
        c.close();
        return b.toString();
    }
    @Test
    public void explore() throws Exception {
        HomeActivity home = GameTestSupport.newGame(0, 2);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        GameEngine e = GameEngine.getInstance();
        System.out.println("team " + e.myTeamId + " " + e.teamName + " idx " + e.getCalendar().getCurrentGameEventIndex() + " " + e.getCalendar().getCurrentGameEvent().getName());
        ActivityController<MatchActivity> mc = GameTestSupport.openFromMenu(home, R.string.menu_match, MatchActivity.class);
        MatchActivity m = mc.get();
        for (int k = 0; k < 26; k++) {
            long t = System.currentTimeMillis();
            boolean mine = GameTestSupport.playNextEvent(mc);
            System.out.println("k " + k + " mine " + mine + " ms " + (System.currentTimeMillis() - t) + " idx " + e.getCalendar().getCurrentGameEventIndex() + " year " + e.getCalendar().getGameYear() + " ev " + e.getCalendar().getCurrentGameEvent().getName()
               + " my " + LpmDatabase.getInstance().getMyMatchToPlayId() + " money " + e.getMoney() + " news " + q("select count(*) from news") + " played " + q("select count(*) from match_infos where is_performed=1")
               + " league " + e.currentLeague);
        }
        System.out.println("stats " + q("select ref_team_id, ref_competition_stage_id, games_count, points_count, goals_scored, goals_lost from group_stats"));
    }
}
