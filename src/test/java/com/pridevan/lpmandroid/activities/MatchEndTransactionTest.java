package com.pridevan.lpmandroid.activities;

import android.os.Looper;
import android.view.View;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.MatchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The end of my match: a failure in its background processing leaves no database transaction open. */
@RunWith(RobolectricTestRunner.class)
public class MatchEndTransactionTest {

    /** A leaked transaction stays bound to a finished worker thread: the next read on the main thread waits forever. */
    @Test
    public void aFailedEventCompletionAfterMyMatchRollsBack() throws Exception {
        HomeActivity home = newGame(0, 1);
        GameEngine engine = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        MatchInfo mine = null;
        for (MatchInfo m : engine.getCalendar().getCompetitionStage(1).getMatches(1, 1))
            if (m.getTeamHostId() == engine.myTeamId || m.getTeamVisitorId() == engine.myTeamId) mine = m;
        // my match of round 1 is played while the current event is still the cup semi-final, unplayed:
        // completing that event after my match fails
        db.setMyMatchToPlayId(mine.getId());
        AppSettings.setMyMatchSpeed(100);
        AppSettings.setMyMatchCommentaryTime(0);
        MatchMyTeamActivity.startMatch(home, mine.getId());
        final MatchMyTeamActivity mm = next(home, MatchMyTeamActivity.class).get();
        final View startPause = mm.findViewById(R.id.btn_start_pause);
        for (int i = 0; i < 20 && !mm.matchInfo.isPerformed(); i++) { // Start; again after half time or an injury pause
            if (startPause.isEnabled()) startPause.performClick();
            if (mm.matchTask != null) try { mm.matchTask.get(30, TimeUnit.SECONDS); } catch (CancellationException paused) { } // the run's worker, no idling
            if (!mm.matchInfo.isPerformed()) waitFor(() -> !GameEngine.isLocked() && startPause.isEnabled());
        }
        // the match's end starts its processing in the background; from here no idling: after a leak the
        // main thread would wait for the database forever
        while (mm.progressBar.getVisibility() != View.VISIBLE)
            shadowOf(Looper.getMainLooper()).runOneTask();
        for (int k = 0; k < 600 && !(errors().contains("My Team Match processCurrentGameEventAfter") && !GameEngine.isLocked()); k++)
            Thread.sleep(50);
        assertTrue(errors().contains("My Team Match processCurrentGameEventAfter"));
        assertFalse(db.isTransactionInProgress());
        waitFor(mm::isFinishing);
    }
}
