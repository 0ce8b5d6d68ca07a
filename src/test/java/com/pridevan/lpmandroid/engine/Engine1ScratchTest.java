package com.pridevan.lpmandroid.engine;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.CalendarMonth;
import com.pridevan.lpmandroid.models.MatchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.*;

// scratch check of helper engine1 (deleted before the report)
@RunWith(RobolectricTestRunner.class)
public class Engine1ScratchTest {
    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Field f = BaseActivity.class.getDeclaredField("appContext");
        f.setAccessible(true);
        f.set(null, ctx);
        File ds = new File(ctx.getCacheDir(), "ds.lmds");
        try (InputStream in = ctx.getAssets().open("data_sets/default.lmds"); FileOutputStream out = new FileOutputStream(ds)) {
            byte[] b = new byte[65536]; int n; while ((n = in.read(b)) > 0) out.write(b, 0, n);
        }
        LpmDatabase.replaceDatabase(ds.getPath());
        GameEngine.create();
        GameEngine.getInstance().startGame(7, "x", true);
        GameEngine e = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        e.difficultyLevel = 2;
        db.putMiscInt("difficulty_level", 2);
        db.beginNamedTransaction("prepareGameData");
        e.addIncome(5000000, 0);
        GameEngine.prepareNewGame();
        GameEngine.updateTables(null);
        db.endNamedTransaction("prepareGameData");
        NewsManager.getInstance();
        System.out.println("team " + e.myTeamId + " " + e.teamName + " league " + e.currentLeague + " events " + e.getCalendar().getAllEventsCount());
        ProgressBar bar = new ProgressBar(ctx);
        TextView view = new TextView(ctx);
        int startYear = e.getCalendar().getGameYearBase();
        for (int step = 0; step < 200 && e.getCalendar().getGameYearBase() < startYear + 2; step++) {
            CalendarMonth.Event ev = e.getCalendar().getCurrentGameEvent();
            int index = e.getCalendar().getCurrentGameEventIndex();
            if (db.getMyMatchToPlayId() == -1) {
                GameEngine$1 task = new GameEngine$1(e, bar, view, "%d/%d", null);
                task.doInBackground();
            }
            if (db.getMyMatchToPlayId() != -1) {
                // my match: a plain result, then the event is completed as MatchMyTeamActivity does
                MatchInfo my = db.getMatchById(db.getMyMatchToPlayId());
                my.setGoalsScoredHost(step % 3);
                my.setGoalsScoredVisitor(1);
                my.setPerformed(true);
                db.insertMatchInfo(my);
                db.beginNamedTransaction("processCurrentGameEventAfter");
                CalendarMonth.Event cur = e.getCalendar().getCurrentGameEvent();
                e.processGroupMatches(cur, cur.getMatchInfosForAllGroups(), true, 0, null);
                db.endNamedTransaction("processCurrentGameEventAfter");
            }
            System.out.println("step " + step + " idx " + index + " -> " + e.getCalendar().getCurrentGameEventIndex() + " year " + e.getCalendar().getGameYearBase()
                    + " " + ev + " money " + e.getMoney() + " league " + e.currentLeague + " rank " + GameEngine.getClubRank());
        }
        android.database.Cursor c = db.db.rawQuery("SELECT ref_competition_stage_id, _group, ref_team_id, games_count, points_count, current_standing FROM group_stats ORDER BY 1, 2, 6", null);
        while (c.moveToNext()) System.out.println("table " + c.getInt(0) + "/" + c.getInt(1) + " team " + c.getInt(2) + " games " + c.getInt(3) + " pts " + c.getInt(4) + " pos " + c.getInt(5));
        c.close();
        c = db.db.rawQuery("SELECT _id, name, league, _group FROM teams WHERE league > 0 ORDER BY league, _id", null);
        while (c.moveToNext()) System.out.println("teamrow " + c.getInt(0) + " " + c.getString(1) + " L" + c.getInt(2) + " G" + c.getInt(3));
        c.close();
        c = db.db.rawQuery("SELECT news_content FROM news ORDER BY _id DESC LIMIT 15", null);
        while (c.moveToNext()) System.out.println("news " + c.getString(0));
        c.close();
        assertTrue(e.getCalendar().getGameYearBase() >= startYear + 1);
    }
}
