/*
 * Runs performMyTeamTraining repeatedly on a new game and measures each player by the sum of seven
 * skill columns in team_players. Before the rounds it fills the arrays from getTrainingValues with
 * all 100 or all 0 and marks one player injured. Later it sets myCoachId and checks that the idle
 * player then improves too.
 */
package com.pridevan.lpmandroid.engine;

import android.database.DatabaseUtils;

import com.pridevan.lpmandroid.loaders.LpmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static org.junit.Assert.*;

/** What training rounds do to my players: by their plan, by a hired coach, never for the injured, within the skill range. */
@RunWith(RobolectricTestRunner.class)
public class TrainingRulesTest {
    private static final String[] TRAINED = { "pass", "speed", "shot", "dribble", "tackling", "resistance", "form" };

    private static int trained(long playerId) {
        int sum = 0;
        for (String column : TRAINED)
            sum += LpmDatabase.getInstance().getFieldDouble(playerId, "team_players", column).intValue();
        return sum;
    }

    /**
     * Returns the n-th player of my club by ascending id, so the same three players are chosen on
     * each run.
     */
    private static long player(int n) {
        return DatabaseUtils.longForQuery(LpmDatabase.getInstance().db, "SELECT _id FROM team_players WHERE ref_team_id = ? ORDER BY _id LIMIT 1 OFFSET " + n,
                new String[] { GameEngine.getInstance().myTeamIdText });
    }

    @Test
    public void trainingFollowsThePlanOrTheCoachAndSparesTheInjured() throws Exception {
        newGame(0, 2);
        GameEngine ge = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        long hard = player(0), idle = player(1), injured = player(2);
        Arrays.fill(ge.getTrainingValues(hard), (byte) 100);
        Arrays.fill(ge.getTrainingValues(idle), (byte) 0);
        Arrays.fill(ge.getTrainingValues(injured), (byte) 100);
        // The injured player's plan stays at 100, so only his status keeps his skills where they
        // were.
        db.setTeamPlayerStatus(injured, 2, PlayerStatus.Injured);
        int hardBefore = trained(hard), idleBefore = trained(idle), injuredBefore = trained(injured);

        for (int i = 0; i < 20; i++) ge.performMyTeamTraining();
        assertTrue(trained(hard) >= hardBefore + 15); // 7 skills × 20 rounds × 0.3 ≈ 42 points expected
        assertTrue(trained(idle) <= idleBefore);
        assertEquals(injuredBefore, trained(injured));
        // However hard the plan, no trained skill passes 99.
        for (String column : TRAINED)
            assertTrue(db.getFieldDouble(hard, "team_players", column).intValue() <= 99);

        ge.myCoachId = 26; // a hired coach trains everybody with his own plan
        // Measured again here, so that only the gain made under the coach counts.
        int idleWithCoach = trained(idle);
        for (int i = 0; i < 20; i++) ge.performMyTeamTraining();
        assertTrue(trained(idle) >= idleWithCoach + 15);
    }
}
