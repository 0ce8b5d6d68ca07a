package com.pridevan.lpmandroid.activities;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.MatchEventKinds;
import com.pridevan.lpmandroid.engine.MatchInProgress;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.MatchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import standin.analytics.AnalyticsRecorder;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static com.pridevan.lpmandroid.activities.MatchMyTeamTest.run;
import static com.pridevan.lpmandroid.activities.MatchMyTeamTest.select;
import static com.pridevan.lpmandroid.activities.MatchMyTeamTest.untilMyMatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My team's match screen. */
@RunWith(RobolectricTestRunner.class)
public class MatchMyTeamScreenTest {

    /** the Match screen from the menu, its start button until my match is due, then into it */
    static MatchMyTeamActivity openMyMatch(HomeActivity home, int speed) throws InterruptedException {
        MatchActivity match = openFromMenu(home, R.string.menu_match, MatchActivity.class).get();
        untilMyMatch(match);
        AppSettings.setMyMatchSpeed(speed);
        AppSettings.setMyMatchCommentaryTime(0);
        match.findViewById(R.id.btn_start_game).performClick();
        return next(match, MatchMyTeamActivity.class).get();
    }

    /**
     * A friendly: the refusal names the friendly limit of 6 substitutions, and
     * after the friendly the engine is no longer busy (menus and news work again).
     */
    @Test
    public void friendlyAllowsSixSubstitutionsAndFreesTheEngine() throws Exception {
        HomeActivity home = newGame(0, 2);
        int me = GameEngine.getInstance().myTeamId;
        // two free agents signed, so the bench holds seven
        LpmDatabase.getInstance().db.execSQL("UPDATE team_players SET ref_team_id = ? WHERE _id IN (SELECT _id FROM team_players WHERE ref_team_id = ? LIMIT 2)",
                new Object[]{me, GameEngine.getInstance().getFreeTeamId()});
        NotebookPlActivity notebook = openFromMenu(home, R.string.menu_notebook_pl, NotebookPlActivity.class).get();
        TableWithHeaderFragment teams = (TableWithHeaderFragment) notebook.getFragmentManager().findFragmentById(R.id.table_available_teams);
        waitFor(() -> teams.listView.getAdapter() != null && teams.listView.getAdapter().getCount() > 1);
        int row = teams.listView.getItemIdAtPosition(0) == me ? 1 : 0;
        teams.listView.performItemClick(teams.listView.getAdapter().getView(row, null, teams.listView), row, teams.listView.getItemIdAtPosition(row));
        settle();
        notebook.findViewById(R.id.txt_selected_team_name).performClick();
        clickYes();
        assertTrue(LpmDatabase.getInstance().getMatchById(LpmDatabase.getInstance().getMyMatchToPlayId()).isFriendly());

        MatchMyTeamActivity mm = openMyMatch(home, 100);
        run(mm);
        for (int i = 0; i < 6; i++) {
            mm.findViewById(R.id.btn_substitute).performClick();
            select(0);
            select(0);
            assertEquals(mm.getString(R.string.msg_substitution_performed), ShadowToast.getTextOfLatestToast());
        }
        mm.findViewById(R.id.btn_substitute).performClick();
        assertEquals(String.format(mm.getString(R.string.msg_no_more_substitutions), 6), ShadowToast.getTextOfLatestToast());

        for (int half = 0; half < 6 && !mm.isFinishing(); half++) run(mm);
        waitFor(mm::isFinishing);
        assertFalse(GameEngine.isLocked());
    }

    /**
     * My team away in a drawn cup semi-final: an injury to my player pauses
     * the match at that minute (not moved on to extra time) and offers a substitute; after it a
     * plain pause offers nothing more.
     */
    @Test
    public void myInjuryAwayInACupMatchPausesOnceAtItsMinute() throws Exception {
        HomeActivity home = newGame(0, 2);
        String me = GameEngine.getInstance().myTeamIdText;
        SQLiteDatabase db = LpmDatabase.getInstance().db;
        // the cup draw puts my team away in a semi-final
        GameEngine.getInstance().getCalendar().getCompetitionStage(3).getMatches(1, 1);
        db.execSQL("UPDATE match_infos SET ref_team_host_id = ref_team_visitor_id, ref_team_visitor_id = ref_team_host_id WHERE ref_competition_stage_id = 3 AND ref_team_host_id = ?", new Object[]{me});
        db.execSQL("UPDATE match_infos SET ref_team_visitor_id = ? WHERE _id = (SELECT MIN(_id) FROM match_infos WHERE ref_competition_stage_id = 3) "
                + "AND NOT EXISTS (SELECT 1 FROM match_infos WHERE ref_competition_stage_id = 3 AND ref_team_visitor_id = ?)", new Object[]{me, me});
        Field random = AppUtils.class.getDeclaredField("random");
        random.setAccessible(true);
        Object kept = random.get(null);
        // every drawn chance says 0.7: events fall to the visitor's side, nobody scores
        random.set(null, new Random() {
            @Override
            public double nextDouble() {
                return 0.7;
            }
        });
        try {
            MatchMyTeamActivity mm = openMyMatch(home, 90);
            MatchInProgress mip = GameEngine.getInstance().getMatchInProgress();
            assertEquals(me, String.valueOf(mip.getTeamVisitorId()));
            mip.getTimeEvents().clear();
            mip.getTimeEvents().put(10, MatchEventKinds.RW_Kontuzja);
            run(mm);
            assertEquals(11, mip.getCurrentTime());
            select(0);
            assertEquals(mm.getString(R.string.msg_substitution_performed), ShadowToast.getTextOfLatestToast());

            AnalyticsRecorder.clear();
            mm.findViewById(R.id.btn_start_pause).performClick();
            Thread.sleep(250);
            run(mm); // the pause
            assertTrue(mip.getCurrentTime() < 45);
            for (Throwable t : AnalyticsRecorder.getExceptions())
                assertFalse(String.valueOf(t.getMessage()).startsWith("Unable to find playerId"));
        } finally {
            random.set(null, kept);
        }
    }

    /**
     * At top speed the worker plays the half ahead of the screen: each minute's update still
     * brings that minute's commentary, so every goal of the half is told of on the comments line.
     */
    @Test
    public void aHalfPlayedAheadOfTheScreenTellsOfItsGoals() throws Exception {
        HomeActivity home = newGame(0, 1);
        GameEngine engine = GameEngine.getInstance();
        MatchInfo mine = null;
        for (MatchInfo m : engine.getCalendar().getCompetitionStage(1).getMatches(1, 1))
            if (m.getTeamHostId() == engine.myTeamId || m.getTeamVisitorId() == engine.myTeamId) mine = m;
        LpmDatabase.getInstance().setMyMatchToPlayId(mine.getId()); // my league match of round 1, as its event registers it
        AppSettings.setMyMatchSpeed(100);
        AppSettings.setMyMatchCommentaryTime(0);
        fixDraws(4); // the match's own draws and its play: 1 : 1 at half time, no injury pause
        MatchMyTeamActivity.startMatch(home, mine.getId());
        MatchMyTeamActivity mm = next(home, MatchMyTeamActivity.class).get();
        List<String> comments = new ArrayList<>();
        ((TextView) mm.findViewById(R.id.txt_comments)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int a, int b, int c) { }
            public void onTextChanged(CharSequence t, int a, int b, int c) { }
            public void afterTextChanged(Editable t) { if (t.length() > 0) comments.add(t.toString()); }
        });
        mm.findViewById(R.id.btn_start_pause).performClick();
        mm.matchTask.get(30, TimeUnit.SECONDS); // the whole half on the worker, its updates still queued
        shadowOf(Looper.getMainLooper()).idle();
        MatchInProgress mip = engine.getMatchInProgress();
        int told = 0;
        for (String comment : comments)
            for (String goal : GameEngine.getGoalComments()) if (comment.endsWith(goal.replace("$$", ""))) told++;
        assertEquals(2, mip.getScoreHost() + mip.getScoreVisitor());
        assertEquals(comments.toString(), 2, told);
    }
}
