/*
 * Robolectric tests of CheatHandler.applyCheat and of the Options cheat-code dialog that shows its
 * result as a toast. An applied command returns -2, and a refused one returns the string resource
 * id of its error message. Effects are checked on engine fields and through SQL using the one
 * helper. reloaded clears the engine's state so that values come back from the database, which
 * shows they were stored.
 */
package com.pridevan.lpmandroid.engine;

import android.database.Cursor;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.activities.HomeActivity;
import com.pridevan.lpmandroid.activities.OptionsActivity;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.SelectedTeamPlayerMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import static com.pridevan.lpmandroid.GameTestSupport.enterText;
import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static com.pridevan.lpmandroid.GameTestSupport.openFromMenu;
import static com.pridevan.lpmandroid.GameTestSupport.openNewGameScreen;
import static com.pridevan.lpmandroid.GameTestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cheat commands reach the values the engine and the screens read; they are typed in
 * Options' cheat-code dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CheatCommandsTest {

    /**
     * Binds each argument as its String value and returns the first column of the first row, or
     * null when the query finds no row. The cursor is closed before returning.
     */
    static String one(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        Cursor c = LpmDatabase.getInstance().db.rawQuery(sql, a);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    /** the engine as the next start of the app reads it from the database */
    static GameEngine reloaded() {
        // Callers must call GameEngine.getInstance() again afterwards and not keep an older
        // reference, as the money check below does before it goes on.
        GameEngine.getInstance().clearGameState();
        return GameEngine.getInstance();
    }

    /** Options from the side menu, the cheat-code button, the code typed, OK: the message shown */
    private static String typeInOptions(BaseActivity from, String code) {
        OptionsActivity options = openFromMenu(from, R.string.menu_options, OptionsActivity.class).get();
        options.findViewById(R.id.btn_cheat_code).performClick();
        enterText(code);
        // enterText types the code into the open dialog, and the message is taken from the latest
        // toast shown.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aCodeTypedInOptionsIsApplied() throws Exception {
        reset();
        // With no game loaded, the dialog refuses even a known command with this message.
        assertEquals("No game is loaded.", typeInOptions(openNewGameScreen().get(), "full cash"));

        HomeActivity home = newGame(0, 1);
        BigDecimal money = GameEngine.getInstance().getMoney();
        assertEquals("Cheat code applied.", typeInOptions(home, "money 1000"));
        // compareTo is used because BigDecimal equals would also compare scale.
        assertEquals(0, money.add(BigDecimal.valueOf(1000)).compareTo(GameEngine.getInstance().getMoney()));
        assertEquals("Unknown command.", typeInOptions(home, "free win"));
    }

    @Test
    public void commandsReachTheEngineAndTheTablesItReads() throws Exception {
        newGame(0, 1);
        GameEngine engine = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        int me = engine.myTeamId;
        BigDecimal money = engine.getMoney();

        // "Full Cash" in mixed case is applied, so commands are not matched case-sensitively.
        assertEquals(-2, CheatHandler.applyCheat("Full Cash"));
        assertEquals(-2, CheatHandler.applyCheat("money -30000000")); // at most 25 000 000 either way
        assertEquals(-2, CheatHandler.applyCheat("money 1234"));
        // The money is checked after a reload, against the value read before all three money
        // commands.
        assertEquals(0, money.add(BigDecimal.valueOf(1234)).compareTo(reloaded().getMoney()));
        engine = GameEngine.getInstance();

        assertEquals(-2, CheatHandler.applyCheat("power factor 9"));
        // The power factor is clamped to 1..4: 9 becomes 4.0 and 0.5 becomes 1.0.
        assertEquals(4.0f, engine.myTeamStrengthBoost, 0f);
        assertEquals(-2, CheatHandler.applyCheat("power factor 0.5"));
        assertEquals(1.0f, engine.myTeamStrengthBoost, 0f);
        assertEquals(-2, CheatHandler.applyCheat("permanent squad YES"));
        assertTrue(engine.permanentSquad);
        // an injury in a league match then keeps none of my players out
        SelectedTeamPlayerMatch[] squad = MatchRulesTest.squad(me);
        engine.setMatchPlayers(squad, squad);
        Map<Integer, MatchEventKinds> events = new HashMap<>();
        events.put(10, MatchEventKinds.RW_Kontuzja);
        int league = engine.getCalendar().getCompetitionStage(1).getMatches(1, 1)[0].getId();
        PlayerEvent injury = engine.findTimeEvent(league, 10, 0, events, me, me, true);
        assertEquals("0 0", one("SELECT status || ' ' || pause_count FROM team_players WHERE _id = ?", injury.playerId));

        int last = engine.getCalendar().getAllEvents().length - 1;
        // An index past the end is clamped to the last event, and the current event follows the
        // index.
        assertEquals(-2, CheatHandler.applyCheat("calendar index 999"));
        assertEquals(last, engine.getCalendar().getCurrentGameEventIndex());
        assertEquals(engine.getCalendar().getAllEvents()[last], engine.getCalendar().getCurrentGameEvent());

        // my injured player is healed, another club's stays injured
        String mine = one("SELECT _id FROM team_players WHERE ref_team_id = ? LIMIT 1", me);
        String other = one("SELECT _id FROM team_players WHERE ref_team_id <> ? LIMIT 1", me);
        // Both players get status 1 and 3 pauses, but only mine gets an injured_team_players row;
        // healing resets only him and leaves view_injured empty.
        db.db.execSQL("UPDATE team_players SET status = 1, pause_count = 3 WHERE _id IN (?, ?)", new Object[]{mine, other});
        db.db.execSQL("INSERT INTO injured_team_players (ref_player_id, ref_injury_id) VALUES (?, 2)", new Object[]{mine});
        assertEquals(-2, CheatHandler.applyCheat("heal injured"));
        assertEquals("0 0", one("SELECT status || ' ' || pause_count FROM team_players WHERE _id = ?", mine));
        assertEquals("1 3", one("SELECT status || ' ' || pause_count FROM team_players WHERE _id = ?", other));
        assertEquals("0", one("SELECT COUNT(*) FROM view_injured"));

        // a player of another club by his name joins mine, free of contract terms
        String name = one("SELECT name FROM team_players WHERE _id = ?", other);
        // The name is typed in upper case, so the player lookup ignores case; he moves to my team.
        assertEquals(-2, CheatHandler.applyCheat("player " + name.toUpperCase()));
        assertEquals(String.valueOf(me), one("SELECT ref_team_id FROM team_players WHERE _id = ?", other));
        assertEquals(R.string.msg_cheat_wrong_player_name, CheatHandler.applyCheat("player nobody of that name"));

        // points and standing in the group table, within 0..200 and 1..99
        assertEquals(-2, CheatHandler.applyCheat("points 500 0"));
        assertEquals("200 1", one("SELECT points_count || ' ' || current_standing FROM group_stats WHERE ref_team_id = ?", me));
    }

    @Test
    public void wrongCommandsAreRefusedAndAnAppliedOneEndsAchievements() throws Exception {
        newGame(0, 1);
        GameEngine engine = GameEngine.getInstance();
        BigDecimal money = engine.getMoney();
        assertEquals(R.string.msg_cheat_wrong_money, CheatHandler.applyCheat("money lots"));
        assertEquals(R.string.msg_cheat_wrong_power_factor, CheatHandler.applyCheat("power factor x"));
        assertEquals(R.string.msg_cheat_wrong_calendar_index, CheatHandler.applyCheat("calendar index next"));
        assertEquals(R.string.msg_cheat_points_wrong_params, CheatHandler.applyCheat("points 10"));
        // A second space between the two numbers is refused just like a missing number.
        assertEquals(R.string.msg_cheat_points_wrong_params, CheatHandler.applyCheat("points 10  2"));
        assertEquals(R.string.msg_cheat_permanent_squad_wrong_params, CheatHandler.applyCheat("permanent squad maybe"));
        // Refused commands change neither the money nor whether achievements are enabled.
        assertEquals(0, money.compareTo(engine.getMoney()));
        assertTrue(engine.isAchievementsEnabled());

        assertEquals(-2, CheatHandler.applyCheat("permanent squad no"));
        assertFalse(engine.permanentSquad);
        // A single applied command turns achievements off, and the flag stays off after a reload
        // from the database.
        assertFalse(reloaded().isAchievementsEnabled());
    }
}
