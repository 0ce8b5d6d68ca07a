/*
 * Robolectric tests of GameEngine.playMatches on hand-made MatchInfo arrays. The first test makes
 * team 8 far stronger, plays 30 matches with a seeded generator, and expects most of them won by
 * the stronger side and all of them stored as performed. The second test checks that a set
 * containing my team's match returns false and is left unplayed, and that cup ties always end with
 * a winner. AppUtils' private static random is swapped by reflection and put back afterwards.
 */
package com.pridevan.lpmandroid.engine;

import android.database.DatabaseUtils;

import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.MatchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The other teams' matches of an event: results from the teams' strengths, stored; cup ties decided. */
@RunWith(RobolectricTestRunner.class)
public class GameMatchRulesTest {

    /**
     * Builds count copies of one match with id -1; the unusual game numbers 91-93 keep the stored
     * rows apart from the calendar's.
     */
    private static MatchInfo[] matches(int count, int host, int visitor, int stage, int gameNumber) {
        MatchInfo[] m = new MatchInfo[count];
        for (int i = 0; i < count; i++) m[i] = new MatchInfo(-1, "Host", host, "Visitor", visitor, stage, gameNumber, 1, 0);
        return m;
    }

    @Test
    public void theStrongerSideWinsMostOfItsMatchesHomeOrAway() throws Exception {
        newGame(0, 2); // my team is in the First League; teams 7 and 8 play in the Second
        GameEngine engine = GameEngine.getInstance();
        // All of team 8's skills are set to 15, making it the stronger side for the count below.
        LpmDatabase.getInstance().db.execSQL("UPDATE team_players SET speed = 15, pass = 15, shot = 15, dribble = 15, "
                + "tackling = 15, resistance = 15, form = 15 WHERE ref_team_id = 8");
        java.lang.reflect.Field random = com.pridevan.lpmandroid.format.AppUtils.class.getDeclaredField("random");
        random.setAccessible(true);
        Object gameRandom = random.get(null);
        // A fixed seed makes the results the same on each run; the game's own generator is put
        // back once both sets are played.
        random.set(null, new java.util.Random(7)); // the same draws on every run
        MatchInfo[] strongHost = matches(15, 7, 8, 2, 91);
        MatchInfo[] strongVisitor = matches(15, 8, 7, 2, 92);
        assertTrue(GameEngine.playMatches(engine, 2, strongHost, null));
        assertTrue(GameEngine.playMatches(engine, 2, strongVisitor, null));
        random.set(null, gameRandom);
        int strongWins = 0;
        for (MatchInfo m : strongHost) if (m.getGoalsScoredHost() > m.getGoalsScoredVisitor()) strongWins++;
        for (MatchInfo m : strongVisitor) if (m.getGoalsScoredVisitor() > m.getGoalsScoredHost()) strongWins++;
        // The stronger side must win at least 20 of the 30 matches, whether it plays at home or
        // away.
        assertTrue("the stronger side won " + strongWins + " of 30", strongWins >= 20);
        // Each of the 30 matches with id -1 must now exist as a performed row under game number 91
        // or 92.
        assertEquals(30, DatabaseUtils.longForQuery(LpmDatabase.getInstance().db,
                "SELECT COUNT(*) FROM match_infos WHERE game_number IN (91, 92) AND is_performed = 1", null));
    }

    @Test
    public void myMatchIsLeftToMeAndACupTieNeverEndsLevel() throws Exception {
        newGame(0, 2);
        GameEngine engine = GameEngine.getInstance();
        MatchInfo[] mine = matches(1, engine.myTeamId, 7, 3, 93);
        // My team's match is left for me to play: the call returns false and the match stays
        // unperformed.
        assertFalse(GameEngine.playMatches(engine, 0, mine, null));
        assertFalse(mine[0].isPerformed());

        // Picks team 1 or 2, whichever is not mine, so these ties do not involve my team.
        int other = engine.myTeamId == 1 ? 2 : 1;
        MatchInfo[] cup = matches(20, other, 7, 3, 93); // the National Cup semi-final: one match
        assertTrue(GameEngine.playMatches(engine, 0, cup, null));
        // Stage 3, game 93 is a single-match tie, so each of the 20 must end with different
        // scores.
        for (MatchInfo m : cup) assertTrue(m.getGoalsScoredHost() != m.getGoalsScoredVisitor());
    }
}
