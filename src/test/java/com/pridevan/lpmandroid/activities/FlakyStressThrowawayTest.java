package com.pridevan.lpmandroid.activities;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;

import static com.pridevan.lpmandroid.GameTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class FlakyStressThrowawayTest {
    static volatile long lastStep = System.currentTimeMillis();
    static {
        Thread w = new Thread(() -> {
            while (true) {
                try { Thread.sleep(5000); } catch (InterruptedException e) { return; }
                if (System.currentTimeMillis() - lastStep > 90000) {
                    System.err.println("=== WATCHDOG: no progress for 90 s ===");
                    for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                        System.err.println("Thread " + e.getKey().getName() + " " + e.getKey().getState());
                        for (StackTraceElement s : e.getValue()) System.err.println("    at " + s);
                    }
                    lastStep = System.currentTimeMillis();
                }
            }
        });
        w.setDaemon(true);
        w.start();
    }

    static java.util.List<MatchMyTeamActivity> all = new java.util.ArrayList<>();
    static String dump() {
        StringBuilder b = new StringBuilder();
        int k = 0;
        for (MatchMyTeamActivity a : all) {
            b.append("act " + (k++) + " match " + a.matchId + " task=" + (a.matchTask == null ? null : a.matchTask.getStatus()) + " tick=" + a.tickDelayMs + " comm=" + a.commentaryDelayMs
                + " time=" + (a.matchInProgress == null ? -9 : a.matchInProgress.getCurrentTime()) + " dur=" + (a.matchInProgress == null ? -9 : a.matchInProgress.getDuration()) + " fin=" + a.isFinishing() + " perf=" + (a.matchInfo == null ? null : a.matchInfo.isPerformed()) + " destroyed=" + a.isDestroyed() + "\n");
        }
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] st = e.getValue();
            boolean app = false;
            for (StackTraceElement s : st) if (s.getClassName().contains("lpmandroid") || s.getClassName().contains("SQLite")) app = true;
            if (!app) continue;
            b.append("Thread " + e.getKey().getName() + " " + e.getKey().getState() + "\n");
            for (StackTraceElement s : st) b.append("    at " + s + "\n");
        }
        return b.toString();
    }

    static boolean play(ActivityController<MatchActivity> mc) throws Exception {
        MatchActivity match = mc.get();
        final android.view.View start = match.findViewById(R.id.btn_start_game);
        boolean mine = LpmDatabase.getInstance().getMyMatchToPlayId() != -1;
        final int before = GameEngine.getInstance().getCalendar().getCurrentGameEventIndex();
        if (!mine) {
            start.performClick();
            waitFor(() -> start.isEnabled() && !GameEngine.isLocked());
            mine = LpmDatabase.getInstance().getMyMatchToPlayId() != -1;
            if (mine && org.robolectric.Shadows.shadowOf(match).peekNextStartedActivity() == null) {
                System.err.println("MINE but not opened; toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                start.performClick();
            }
        } else {
            start.performClick();
        }
        if (!mine && before == GameEngine.getInstance().getCalendar().getCurrentGameEventIndex()) throw new AssertionError("the event was not played: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + errors());
        if (!mine) return false;
        com.pridevan.lpmandroid.models.AppSettings.setMyMatchSpeed(100);
        com.pridevan.lpmandroid.models.AppSettings.setMyMatchCommentaryTime(0);
        if (org.robolectric.Shadows.shadowOf(match).peekNextStartedActivity() == null)
            throw new AssertionError("my match not opened: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        mc.pause();
        ActivityController<MatchMyTeamActivity> mmc = next(match, MatchMyTeamActivity.class);
        final MatchMyTeamActivity mm = mmc.get();
        all.add(mm);
        final android.view.View startPause = mm.findViewById(R.id.btn_start_pause);
        for (int i = 0; i < 20 && !mm.isFinishing(); i++) {
            if (startPause.isEnabled()) { startPause.performClick(); if (i > 1) System.err.println("click " + i + " time " + mm.matchInProgress.getCurrentTime()); }
            try {
                waitFor(() -> !GameEngine.isLocked() && (mm.isFinishing() || startPause.isEnabled()));
            } catch (AssertionError t) {
                throw new AssertionError("click " + i + " locked=" + GameEngine.isLocked() + " finishing=" + mm.isFinishing() + " enabled=" + startPause.isEnabled()
                    + " task=" + (mm.matchTask == null ? null : mm.matchTask.getStatus()) + " time=" + mm.matchInProgress.getCurrentTime() + " performed=" + mm.matchInfo.isPerformed() + "\n" + dump() + errors());
            }
        }
        mmc.pause();
        mc.resume();
        mmc.stop().destroy();
        if (before == GameEngine.getInstance().getCalendar().getCurrentGameEventIndex()) throw new AssertionError("my match did not end the event: toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " myMatch=" + LpmDatabase.getInstance().getMyMatchToPlayId() + " finishing=" + mm.isFinishing() + " performed=" + mm.matchInfo.isPerformed() + " " + errors());
        return true;
    }

    @Test
    public void stress() throws Exception {
        int seeds = Integer.getInteger("flaky.seeds", 3);
        int events = Integer.getInteger("flaky.events", 48);
        StringBuilder report = new StringBuilder();
        for (int seed = 1; seed <= seeds; seed++) {
            Field f = AppUtils.class.getDeclaredField("random");
            f.setAccessible(true);
            f.set(null, new Random(seed * 7919L));
            ShadowLog.clear();
            ActivityController<HomeActivity> home = startNewGame(seed % 4, 2);
            Calendar calendar = GameEngine.getInstance().getCalendar();
            ActivityController<MatchActivity> mc = openFromMenu(home, R.string.menu_match, MatchActivity.class);
            for (int e = 0; e < events; e++) {
                lastStep = System.currentTimeMillis();
                int idx = calendar.getCurrentGameEventIndex();
                try {
                    boolean mine = play(mc);
                    System.err.println("seed " + seed + " event " + e + " idx " + idx + " mine " + mine + " " + (System.currentTimeMillis() - lastStep) + "ms");
                } catch (Throwable t) {
                    String msg = "seed " + seed + " event " + e + " idx " + idx + " FAILED: " + t;
                    System.err.println(msg);
                    t.printStackTrace();
                    report.append(msg).append('\n');
                    break;
                }
                String err = errors();
                if (!err.isEmpty()) {
                    System.err.println("seed " + seed + " event " + e + " ERRORS: " + err);
                    report.append("seed " + seed + " event " + e + " ERRORS: " + err.split("\n")[0]).append('\n');
                    ShadowLog.clear();
                }
            }
        }
        System.err.println("=== REPORT ===\n" + report);
    }
}
