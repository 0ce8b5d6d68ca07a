package com.pridevan.lpmandroid.activities;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.Infrastructure;
import com.pridevan.lpmandroid.models.MatchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static com.pridevan.lpmandroid.GameTestSupport.next;
import static com.pridevan.lpmandroid.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Slips of my team's away match: what the trip costs. */
@RunWith(RobolectricTestRunner.class)
public class SlipsAwayMatchTest {

    private static int visitorCost(LpmDatabase db, Infrastructure.InfrastructureCategories category, long id) {
        for (Infrastructure i : db.getInfrastructuresByCategory(category))
            if (i.getId() == id) return i.getCostPerMatchWhenVisitor().intValue();
        throw new AssertionError("no infrastructure " + id);
    }

    /** Data slip 4: the booked hotel and transport cost an away match what the infrastructure lists show, not 100 times it. */
    @Test
    public void awayMatchChargesHotelAndTransportInCurrencyUnits() throws Exception {
        HomeActivity home = newGame(0, 1);
        GameEngine engine = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        MatchInfo away = null;
        for (int game = 1; away == null; game++)
            for (MatchInfo m : engine.getCalendar().getCompetitionStage(1).getMatches(1, game))
                if (m.getTeamVisitorId() == engine.myTeamId) away = m;
        db.putMiscDouble("visitor_hotel_id", 9);
        db.putMiscDouble("visitor_transportation_id", 7);
        AppSettings.setMyMatchSpeed(100);
        AppSettings.setMyMatchCommentaryTime(0);
        db.setMyMatchToPlayId(away.getId());

        MatchMyTeamActivity.startMatch(home, away.getId());
        MatchMyTeamActivity match = next(home, MatchMyTeamActivity.class).get();
        for (int half = 0; half < 4 && !match.matchInfo.isPerformed(); half++) {
            match.findViewById(R.id.btn_start_pause).performClick();
            try { match.matchTask.get(30, TimeUnit.SECONDS); } catch (CancellationException paused) { } // the half runs and is booked in the background
            if (!match.matchInfo.isPerformed()) waitFor(() -> match.matchTask == null); // its end delivered: Start begins the next half
        }
        assertTrue(match.matchInfo.isPerformed());
        int trip = visitorCost(db, Infrastructure.InfrastructureCategories.Hotel, 9)
                + visitorCost(db, Infrastructure.InfrastructureCategories.Transportation, 7);
        assertEquals(-trip, engine.getStatistics().getCostVisitor());
    }
}
