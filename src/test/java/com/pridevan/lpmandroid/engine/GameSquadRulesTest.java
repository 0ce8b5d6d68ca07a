/*
 * Exercises GameEngine's automatic squad selection on a new game: each test edits team_players
 * rows with raw SQL, calls autoSelectSquad, then reads the result through isSquadSelected and
 * getSelectedPlayers. newGame must run first, because it sets up the GameEngine and LpmDatabase
 * singletons both tests use. The second test plays a match through MatchActivity between
 * reselections, so the edited rows carry across that match.
 */
package com.pridevan.lpmandroid.engine;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.HomeActivity;
import com.pridevan.lpmandroid.activities.MatchActivity;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.SelectedTeamPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static com.pridevan.lpmandroid.GameTestSupport.openFromMenu;
import static com.pridevan.lpmandroid.GameTestSupport.playNextEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The squad my matches rest on: the automatic selection before each of my matches. */
@RunWith(RobolectricTestRunner.class)
public class GameSquadRulesTest {

    @Test
    public void anInjuredMainPlayerIsReplacedFromTheBench() throws Exception {
        newGame(0, 2);
        GameEngine engine = GameEngine.getInstance();
        assertTrue(engine.isSquadSelected()); // eleven on the pitch, the other five on the bench
        // Stays -1 only if no main player wears shirt index 7; otherwise it holds that player's id
        // for the update below.
        long injured = -1;
        for (SelectedTeamPlayer p : engine.getSelectedPlayers().values())
            if (p.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain && p.getShirtIndex() == 7) injured = p.getPlayerId();
        // The id is concatenated into the SQL; the assertion below shows that the selection treats
        // this status and pause count as unavailable.
        LpmDatabase.getInstance().db.execSQL("UPDATE team_players SET status = 2, pause_count = 2 WHERE _id = " + injured);

        // Reselecting must still give a full squad, so the starter's place has to be filled from
        // the bench.
        engine.autoSelectSquad();
        assertTrue(engine.isSquadSelected());
        assertEquals(SelectedTeamPlayer.Statuses.NotSelected, engine.getSelectedPlayers().get(injured).getStatus());
    }

    @Test
    public void aClubShortOfPlayersFieldsWhoeverItHasButAClubWithNoneCannotPlay() throws Exception {
        HomeActivity home = newGame(0, 2);
        GameEngine engine = GameEngine.getInstance();
        SQLiteDatabase db = LpmDatabase.getInstance().db;
        String me = String.valueOf(LpmDatabase.getInstance().getMyTeamId());
        // The query ends at LIMIT so each use appends its own count: 11 for the players who stay,
        // 1 for the lowest id among them.
        String mine = "SELECT _id FROM team_players WHERE ref_team_id = ? ORDER BY _id LIMIT ";
        // eleven players stay, the others go to another club; one of the eleven is injured
        db.execSQL("UPDATE team_players SET ref_team_id = (SELECT MIN(ref_team_id) FROM team_players WHERE ref_team_id <> ?) "
                + "WHERE ref_team_id = ? AND _id NOT IN (" + mine + "11)", new Object[] { me, me, me });
        long injured = DatabaseUtils.longForQuery(db, mine + "1", new String[] { me });
        db.execSQL("UPDATE team_players SET status = 1, pause_count = 9 WHERE _id = " + injured);

        engine.autoSelectSquad();
        assertTrue(engine.isSquadSelected());
        // With no spare player, the selection fields the unavailable one as a starter rather than
        // leave the side short.
        assertEquals(SelectedTeamPlayer.Statuses.SelectedTeamMain, engine.getSelectedPlayers().get(injured).getStatus());
        ActivityController<MatchActivity> mc = openFromMenu(home, R.string.menu_match, MatchActivity.class);
        boolean played = false;
        // At most five events are played, and the loop stops at the first one that reports my
        // match played.
        for (int i = 0; i < 5 && !played; i++) played = playNextEvent(mc); // Start opens my match, and it ends its event

        assertTrue(played);
        // Club id 0 takes him out of my club, which leaves ten players.
        db.execSQL("UPDATE team_players SET ref_team_id = 0 WHERE _id = " + injured);
        engine.autoSelectSquad();
        assertTrue(engine.isSquadSelected()); // ten players in all: all ten play
        // Now no player belongs to my club, so the selection cannot succeed.
        db.execSQL("UPDATE team_players SET ref_team_id = 0 WHERE ref_team_id = " + me);
        engine.autoSelectSquad();
        assertFalse(engine.isSquadSelected()); // "Pick your squad first."
    }
}
