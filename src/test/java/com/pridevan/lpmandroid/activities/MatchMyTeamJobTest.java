package com.pridevan.lpmandroid.activities;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.MatchEventKinds;
import com.pridevan.lpmandroid.engine.MatchInProgress;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.SelectedTeamPlayerMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8 job 1: my team's match from the match screen, its bookkeeping, and its details. */
@RunWith(RobolectricTestRunner.class)
public class MatchMyTeamJobTest {

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int count(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        Cursor c = LpmDatabase.getInstance().db.rawQuery(sql, a);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** the Expenses screen's seek bar of that fragment moved to its end and released */
    static int setToMax(ExpensesActivity ex, int fragmentId) {
        SeekBar bar = ((SeekBarLabelFragment) ex.getFragmentManager().findFragmentById(fragmentId)).getView().findViewById(R.id.seekBar);
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return bar.getMax();
    }

    /** picks a row of the latest list dialog and presses its Select button */
    static void select(int row) {
        ListView list = dialog().findViewById(R.id.id_lst_content);
        shadowOf(list).performItemClick(row);
        clickYes();
    }

    @Test
    public void myMatchIsPlayedWithSubstitutionBookedAndShownInDetails() throws Exception {
        HomeActivity home = newGame(0, 1);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        GameEngine engine = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        ActivityController<ExpensesActivity> exc = openFromMenu(home, R.string.menu_expenses, ExpensesActivity.class);
        int winBonus = setToMax(exc.get(), R.id.frag_bonus_win);
        int drawBonus = setToMax(exc.get(), R.id.frag_bonus_draw);
        assertTrue(winBonus > 0 && drawBonus > 0);
        MatchActivity match = openFromMenu(exc.get(), R.string.menu_match, MatchActivity.class).get();
        exc.pause().stop().destroy();
        View start = match.findViewById(R.id.btn_start_game);
        for (int k = 0; k < 5 && db.getMyMatchToPlayId() == -1; k++) {
            start.performClick();
            waitFor(() -> start.isEnabled() && !GameEngine.isLocked());
        }
        int matchId = db.getMyMatchToPlayId();
        MatchInfo info = db.getMatchById(matchId);
        assertTrue(text(match, R.id.txt_match_info).startsWith(info.getTeamHostName() + " - " + info.getTeamVisitorName()));
        TableWithHeaderFragment hostSquad = (TableWithHeaderFragment) match.getFragmentManager().findFragmentById(R.id.frag_info_host);
        waitFor(() -> hostSquad.listView.getAdapter() != null && hostSquad.listView.getAdapter().getCount() == 11);

        AppSettings.setMyMatchSpeed(100);
        AppSettings.setMyMatchCommentaryTime(0);
        start.performClick();
        ActivityController<MatchMyTeamActivity> mmc = next(match, MatchMyTeamActivity.class);
        MatchMyTeamActivity mm = mmc.get();
        assertEquals(info.getTeamHostName(), text(mm, R.id.txt_team_host));
        assertEquals(info.getTeamVisitorName(), text(mm, R.id.txt_team_visitor));
        BigDecimal moneyBefore = engine.getMoney();

        // first half, then a substitution in the pause
        mm.findViewById(R.id.btn_start_pause).performClick();
        waitFor(() -> mm.matchTask == null || mm.matchTask.getStatus() == AsyncTask.Status.FINISHED);
        MatchInProgress mip = engine.getMatchInProgress();
        System.out.println("T1 " + text(mm, R.id.txt_time) + " " + text(mm, R.id.txt_score) + " " + mip.getCurrentTime() + " dur " + mip.getDuration() + " brk " + mip.getBreakTime() + " perf " + db.getMatchById(matchId).isPerformed() + " fin " + mm.isFinishing() + " ev " + count("select count(*) from match_events where ref_match_id=?", matchId) + " mip " + mip + " same " + (mip == mm.matchInProgress));
        assertTrue(mip.getCurrentTime() >= 45 && mip.getCurrentTime() < 50);
        assertEquals(mip.getScoreHost() + " : " + mip.getScoreVisitor(), text(mm, R.id.txt_score));
        mm.findViewById(R.id.btn_substitute).performClick();
        SelectedTeamPlayerMatch out = (SelectedTeamPlayerMatch) ((ListView) dialog().findViewById(R.id.id_lst_content)).getItemAtPosition(5);
        select(5);
        SelectedTeamPlayerMatch in = (SelectedTeamPlayerMatch) ((ListView) dialog().findViewById(R.id.id_lst_content)).getItemAtPosition(0);
        select(0);
        assertEquals(mm.getString(R.string.msg_substitution_performed), ShadowToast.getTextOfLatestToast());
        mip = engine.getMatchInProgress();
        assertEquals(1, mip.getSubstitutionsCount());
        assertTrue(SelectedTeamPlayerMatch.findSelectedPlayer(mip.getMyTeamSelectedPlayersMain(), in.getPlayerId()) != null);

        // the second half (and any pause an injury makes) to the end
        for (int half = 0; half < 6 && !db.getMatchById(matchId).isPerformed(); half++) {
            mm.findViewById(R.id.btn_start_pause).performClick();
            waitFor(() -> mm.matchTask == null || mm.matchTask.getStatus() == AsyncTask.Status.FINISHED);
        }
        waitFor(() -> mm.isFinishing() && !GameEngine.isLocked());
        mmc.pause().stop().destroy();

        info = db.getMatchById(matchId);
        assertTrue(info.isPerformed());
        int goal = MatchEventKinds.RW_StrzelonoBramke.ordinal();
        assertEquals(info.getGoalsScoredHost(), count("SELECT COUNT(*) FROM match_events WHERE ref_match_id = ? AND is_host = 1 AND event_kind = ?", matchId, goal));
        assertEquals(info.getGoalsScoredVisitor(), count("SELECT COUNT(*) FROM match_events WHERE ref_match_id = ? AND is_host = 0 AND event_kind = ?", matchId, goal));
        // games played: the eleven who started and the one who came on, nobody else of my team
        assertEquals(12, count("SELECT COUNT(*) FROM team_players WHERE ref_team_id = ? AND games_count = 1", engine.myTeamId));
        System.out.println("T2 " + info.getGoalsScoredHost() + ":" + info.getGoalsScoredVisitor() + " money " + moneyBefore + " -> " + engine.getMoney()
            + " bonus " + engine.getStatistics().getBonusPaid() + " ticket " + engine.getStatistics().getTicketIncome() + " spect " + info.getSpectatorsCount());
    }
}
