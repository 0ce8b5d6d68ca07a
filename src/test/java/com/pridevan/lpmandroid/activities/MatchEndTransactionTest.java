package com.pridevan.lpmandroid.activities;

import android.os.Looper;
import android.view.View;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchEndTransactionTest {

    @Test
    public void noTransactionLeftOpenAfterMyMatch() throws Exception {
        Thread watchdog = new Thread(() -> {
            try { Thread.sleep(40000); } catch (InterruptedException e) { return; }
            System.out.println("WD tx=" + LpmDatabase.getInstance().transactionName);
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                System.out.println("THREAD " + e.getKey().getName() + " " + e.getKey().getState());
                for (StackTraceElement s : e.getValue()) System.out.println("    at " + s);
            }
            System.out.flush();
        });
        watchdog.setDaemon(true);
        watchdog.start();
        HomeActivity home = newGame(0, 1);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        GameEngine engine = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        com.pridevan.lpmandroid.models.MatchInfo away = null;
        for (int game = 1; away == null; game++)
            for (com.pridevan.lpmandroid.models.MatchInfo m : engine.getCalendar().getCompetitionStage(1).getMatches(1, game))
                if (m.getTeamVisitorId() == engine.myTeamId) away = m;
        com.pridevan.lpmandroid.models.AppSettings.setMyMatchSpeed(100);
        com.pridevan.lpmandroid.models.AppSettings.setMyMatchCommentaryTime(0);
        db.setMyMatchToPlayId(away.getId());
        MatchMyTeamActivity.startMatch(home, away.getId());
        MatchMyTeamActivity match = next(home, MatchMyTeamActivity.class).get();
        for (int half = 0; half < 4 && !match.matchInfo.isPerformed(); half++) {
            match.findViewById(R.id.btn_start_pause).performClick();
            for (int k = 0; k < 600 && match.matchTask != null; k++)
                Thread.sleep(50);
        }
        Thread.sleep(2000);
        System.out.println("DBG played; tx=" + db.transactionName + " errors=" + errors());
        for (int i = 0; i < 50; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
        System.out.println("DBG idled; tx=" + LpmDatabase.getInstance().transactionName + " errors=" + errors());
        watchdog.interrupt();
        assertFalse(LpmDatabase.getInstance().isTransactionInProgress());
    }
}
