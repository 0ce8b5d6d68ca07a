package com.pridevan.lpmandroid.engine;

import android.content.Context;
import android.util.SparseIntArray;

import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.SelectedTeamPlayerMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class Engine2ScratchTest {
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
        GameEngine.getInstance().startGame(1, "x", true);
        GameEngine e = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        e.difficultyLevel = 2;
        db.putMiscInt("difficulty_level", 2);
        db.beginNamedTransaction("prepareGameData");
        e.addIncome(5000000, 0);
        GameEngine.prepareNewGame();
        GameEngine.updateTables(null);
        e.applyStartBonus(5000);
        db.endNamedTransaction("prepareGameData");
        System.out.println("money " + e.getMoney() + " squad " + e.isSquadSelected() + " sel " + e.getSelectedPlayers().size());
        assertTrue(e.isSquadSelected());
        MatchInfo m = new MatchInfo(-1, e.teamName, e.myTeamId, "Opp", 2, -1, 1, 1, 0);
        m.setSpectatorsCount(e.computeSpectatorsCount(e.friendlyTimetable, m, true));
        db.insertMatchInfo(m);
        db.setMyMatchToPlayId(m.getId());
        System.out.println("spectators friendly " + m.getSpectatorsCount());
        com.pridevan.lpmandroid.models.AppSettings.setMyMatchSpeed(100);
        com.pridevan.lpmandroid.models.AppSettings.setMyMatchCommentaryTime(0);
        android.content.Intent it = new android.content.Intent(ctx, com.pridevan.lpmandroid.activities.MatchMyTeamActivity.class);
        it.putExtra("MATCH_ID", m.getId());
        it.putExtra("IS_FRIENDLY_MATCH", true);
        com.pridevan.lpmandroid.activities.MatchMyTeamActivity act = org.robolectric.Robolectric.buildActivity(com.pridevan.lpmandroid.activities.MatchMyTeamActivity.class, it).setup().get();
        for (int round = 0; round < 6; round++) {
            act.findViewById(com.pridevan.lpmandroid.R.id.btn_start_pause).performClick();
            for (int k = 0; k < 400; k++) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                Thread.sleep(20);
                MatchInfo cur = db.getMatchById(m.getId());
                if (cur.isPerformed()) break;
                if (e.getMatchInProgress() != null && e.getMatchInProgress().getCurrentTime() > 47 && round == 0) break;
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(200);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            MatchInfo cur = db.getMatchById(m.getId());
            System.out.println("round " + round + " time " + (e.getMatchInProgress() == null ? -1 : e.getMatchInProgress().getCurrentTime()) + " score " + ((android.widget.TextView) act.findViewById(com.pridevan.lpmandroid.R.id.txt_score)).getText() + " comment " + ((android.widget.TextView) act.findViewById(com.pridevan.lpmandroid.R.id.txt_comments)).getText() + " performed " + cur.isPerformed() + " " + cur.getResult());
            if (cur.isPerformed()) break;
        }
        android.database.Cursor ev = db.getWritableDatabase().rawQuery("SELECT minute, event_kind, is_host, name FROM view_match_events WHERE ref_match_id = ?", new String[] { String.valueOf(m.getId()) });
        while (ev.moveToNext()) System.out.println("event " + ev.getInt(0) + " " + MatchEventKinds.values()[ev.getInt(1)] + " host " + ev.getInt(2) + " " + ev.getString(3));
        ev.close();
        System.out.println("money after " + e.getMoney());
        if (true) return;
        MatchInProgress mip = e.getMatchInProgress();
        assertNotNull(mip);
        SelectedTeamPlayerMatch[] h = mip.getSelectedPlayersTeamHost();
        SelectedTeamPlayerMatch[] v = mip.getSelectedPlayersTeamVisitor();
        System.out.println("host " + h.length + " visitor " + v.length + " subs " + mip.getMyTeamSelectedPlayersSubstitutions().length);
        int[] hs = e.computeTeamStrengths(mip.getTeamHostId(), 0, h, mip.getFormationIndexHost());
        int[] vs = e.computeTeamStrengths(mip.getTeamVisitorId(), 0, v, mip.getFormationIndexVisitor());
        GameEngine.TeamStrengths ts = new GameEngine.TeamStrengths(hs, vs);
        System.out.println("strengths " + hs[0] + "/" + hs[1] + " vs " + vs[0] + "/" + vs[1] + " max " + ts.maxScoreGoals + " diff " + ts.maxScoreGoalsDifference + " mid " + ts.midMaxScoreGoals + " mean " + ts.meanMaxScoreGoals);
        Map<Integer, MatchEventKinds> events = mip.getTimeEvents();
        System.out.println("events " + events);
        e.setMatchPlayers(h, v);
        int hg = 0, vg = 0, last = 0, total = 0;
        for (int min = 1; min <= 90; min++) {
            PlayerEvent pe = e.findTimeEvent(m.getId(), min, min - 1, events, mip.getTeamHostId(), mip.getTeamVisitorId(), false);
            if (pe != null) { System.out.println("min " + min + " " + pe.kind + " player " + pe.minute + " home " + pe.isHomeTeam); continue; }
            if (GameEngine.isAttackSuccessful(hs[0], vs[1], true) && min - last > 6 && GameEngine.canScore(hg, ts.midMaxScoreGoals, ts.meanMaxScoreGoals) && hg < ts.maxScoreGoals) {
                int s = e.pickEventPlayer(MatchEventKinds.RW_StrzelonoBramke, true, false); GameEngine.storeMatchEvent(m.getId(), true, MatchEventKinds.RW_StrzelonoBramke, min, s); hg++; last = min;
                System.out.println("goal host " + min + " by " + s + " assist " + e.pickAssistPlayer(MatchEventKinds.RE_ScoreAssist, true, false, s, true));
            }
            if (GameEngine.isAttackSuccessful(vs[0], hs[1], false) && min - last > 6 && GameEngine.canScore(vg, ts.meanMaxScoreGoals, ts.midMaxScoreGoals) && vg < ts.maxScoreGoals) {
                int s = e.pickEventPlayer(MatchEventKinds.RW_StrzelonoBramke, false, false); GameEngine.storeMatchEvent(m.getId(), false, MatchEventKinds.RW_StrzelonoBramke, min, s); vg++; last = min;
                System.out.println("goal visitor " + min + " by " + s);
            }
        }
        System.out.println("result " + hg + ":" + vg + " overtime " + e.requiresOvertime(hg, vg, m));
        mip.setCurrentTime(50);
        e.saveMatchInProgress(mip);
        GameEngine.create();
        e = GameEngine.getInstance();
        MatchInProgress again = e.getMatchInProgress();
        assertEquals(m.getId(), again.getMatchId());
        assertEquals(50, again.getCurrentTime());
        System.out.println("reloaded, running " + e.isMatchRunning() + " events left " + again.getTimeEvents());
        // statistics over 200 simulated other matches' goal rules
        int goals = 0;
        for (int k = 0; k < 200; k++) {
            int a = 0, b = 0, l = 0;
            int st = GameEngine.drawMinuteToStartScoring();
            for (int min = 1; min <= 90; min++) {
                boolean may = min > st && min - l > 6 && Math.abs(a - b) < ts.maxScoreGoalsDifference;
                if (GameEngine.isAttackSuccessful(hs[0], vs[1], true)) { if (may && a < ts.maxScoreGoals && GameEngine.canScore(a, ts.midMaxScoreGoals, ts.meanMaxScoreGoals)) { a++; l = min; } }
                if (GameEngine.isAttackSuccessful(vs[0], hs[1], false)) { if (may && b < ts.maxScoreGoals && GameEngine.canScore(b, ts.meanMaxScoreGoals, ts.midMaxScoreGoals)) { b++; l = min; } }
            }
            goals += a + b;
        }
        System.out.println("avg goals per match " + goals / 200.0);
        GameEngine.updatePlayedPlayers(again.getSelectedPlayersTeamHost(), again.getSelectedPlayersTeamVisitor());
        e.performMyTeamTraining();
        SparseIntArray[] req = e.generateContractRequirements(200000);
        System.out.println("req " + req[0] + " " + req[1]);
        System.out.println("levels " + e.getRequirementLevels(20, GameEngine.calculatePlayerPrice(20))[0] + " price " + GameEngine.calculatePlayerPrice(20) + " open " + e.isPlayerOpenToTransfer(20));
        long np = e.createNewPlayer(false, e.getYouthTeamId(), 40, 60, 2, 2009);
        System.out.println("new player " + np + " " + db.getTeamPlayerName(np));
        e.assignNewCoach("Team2", 2, 3, 1);
        System.out.println("coach of 2: " + db.getTeamCoachId(2) + " salary " + e.calculateCoachSalary(3, 2, 10, true) + " target tpv " + e.getTargetTeamTpv());
        e.addHistoryMessage("hello", GameEngine.MessageType.GENERAL);
        System.out.println("bribe " + e.getBribePrice() + " penalty " + e.getBribePenalty() + " camp " + e.getConditioningCampCost());
        MatchInfo home = new MatchInfo(-1, e.teamName, e.myTeamId, "Opp", 2, 1, 1, 1, 0);
        System.out.println("league home spectators " + e.computeSpectatorsCount(1, home, false) + " kinds " + GameEngine.getPlayerKindLabel(1) + " " + GameEngine.getEventKindName(3) + " contract " + GameEngine.formatContractDuration(2));
        e.dismissCoach("Nobody", 1000);
        System.out.println("money " + e.getMoney());
    }
}
