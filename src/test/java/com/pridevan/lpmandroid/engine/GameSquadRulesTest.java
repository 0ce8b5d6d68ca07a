package com.pridevan.lpmandroid.engine;

import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.SelectedTeamPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The squad my matches rest on: the automatic selection before each of my matches. */
@RunWith(RobolectricTestRunner.class)
public class GameSquadRulesTest {

    @Test
    public void anInjuredMainPlayerIsReplacedFromTheBench() throws Exception {
        newGame(0, 2);
        GameEngine engine = GameEngine.getInstance();
        assertTrue(engine.isSquadSelected()); // eleven on the pitch, the other five on the bench
        long injured = -1;
        for (SelectedTeamPlayer p : engine.getSelectedPlayers().values())
            if (p.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain && p.getShirtIndex() == 7) injured = p.getPlayerId();
        LpmDatabase.getInstance().db.execSQL("UPDATE team_players SET status = 2, pause_count = 2 WHERE _id = " + injured);

        engine.autoSelectSquad();
        assertTrue(engine.isSquadSelected());
        assertEquals(SelectedTeamPlayer.Statuses.NotSelected, engine.getSelectedPlayers().get(injured).getStatus());
    }
}
