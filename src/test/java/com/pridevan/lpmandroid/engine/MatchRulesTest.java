/*
 * Tests GameEngine's match arithmetic on a new game. computeTeamStrengths returns attack at index
 * 0 and defence at index 1 for a squad built by squad(), and the TeamStrengths constructor turns
 * host and visitor strengths into goal limits. Static draws decide shots, scoring and timed
 * events, while setMatchPlayers, pickEventPlayer, findTimeEvent and requiresOvertime decide who
 * takes part in events and whether extra time follows. Chance-based rules are checked over
 * thousands of draws rather than on single outcomes.
 */
package com.pridevan.lpmandroid.engine;

import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.SelectedTeamPlayerMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static com.pridevan.lpmandroid.engine.CheatCommandsTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules my team's match rests on: strengths, goal limits and chances, event players, overtime. */
@RunWith(RobolectricTestRunner.class)
public class MatchRulesTest {

    /**
     * Builds the eleven players that computeTeamStrengths and setMatchPlayers take, by letting
     * selectSquad fill a fresh array for the team.
     */
    static SelectedTeamPlayerMatch[] squad(int teamId) {
        SelectedTeamPlayerMatch[] players = new SelectedTeamPlayerMatch[11];
        GameEngine.getInstance().selectSquad(teamId, players);
        return players;
    }

    @Test
    public void strengthFollowsSkillsFormationLineUpAndBribe() throws Exception {
        newGame(0, 1);
        GameEngine engine = GameEngine.getInstance();
        // TPV 49 431 against 33 393: the better squad is stronger both ways
        int[] strong = engine.computeTeamStrengths(1, 1, squad(1), 0);
        int[] weak = engine.computeTeamStrengths(12, 1, squad(12), 0);
        assertTrue(strong[0] > weak[0] && strong[1] > weak[1]);

        SelectedTeamPlayerMatch[] players = squad(2);
        // The last argument picks the formation; as the variable names and the asserts below show,
        // 0 is 4-4-2, 1 is 4-3-3 and 5 is 5-3-2, all for the same eleven players.
        int[] f442 = engine.computeTeamStrengths(2, 1, players, 0);
        int[] f433 = engine.computeTeamStrengths(2, 1, players, 1);
        int[] f532 = engine.computeTeamStrengths(2, 1, players, 5);
        // The tolerance of 1.0 absorbs integer rounding: an attack of 400 under 4-4-2 must come
        // out near 420 with a third forward.
        assertEquals(f442[0] * 1.05, f433[0], 1.0); // a third forward: more attack
        assertEquals(f442[1], f433[1]);
        assertEquals(f442[1] * 1.05, f532[1], 1.0); // a fifth defender: more defence

        // a player sent off or injured no longer counts
        players[10].removeFromSquad();
        // Emptying the last slot lowers the attack, so a removed player drops out of the sum.
        assertTrue(engine.computeTeamStrengths(2, 1, players, 0)[0] < f442[0]);

        // my tactics, stored as the squad screen stores them: leaning to attack or to defence
        LpmDatabase.getInstance().putMiscString("defense_attack_factors", "50;100;100;100;100;100;100;100;100;100;100");
        int[] attacking = CheatCommandsTest.reloaded().computeTeamStrengths(engine.myTeamId, 1, squad(engine.myTeamId), 0);
        LpmDatabase.getInstance().putMiscString("defense_attack_factors", "50;0;0;0;0;0;0;0;0;0;0");
        // The engine is taken afresh after each setting, so that it computes with the string just
        // stored.
        engine = CheatCommandsTest.reloaded();
        int[] defending = engine.computeTeamStrengths(engine.myTeamId, 1, squad(engine.myTeamId), 0);
        // All-100 factors scale attack by 1.25 and all-0 factors by 0.75, and defence goes the
        // opposite way. For example, an attack of 1250 when leaning forward becomes 750 when
        // leaning back.
        assertEquals(attacking[0] * 0.75 / 1.25, defending[0], 1.0);
        assertEquals(defending[1] * 0.75 / 1.25, attacking[1], 1.0);

        // a bribe weakens the defence of my opponent, only his
        MatchInProgress bribed = new MatchInProgress(99, engine.myTeamId, 1);
        bribed.setBribeAmount(1000);
        engine.saveMatchInProgress(bribed);
        assertEquals(strong[1] * 0.85, engine.computeTeamStrengths(1, 1, squad(1), 0)[1], 1.0);
        assertEquals(weak[1], engine.computeTeamStrengths(12, 1, squad(12), 0)[1]);
    }

    @Test
    public void goalLimitsAndChancesFollowStrengths() {
        // The first array belongs to the host and the second to the visitor, so equal arrays must
        // give equal usual goals.
        GameEngine.TeamStrengths even = new GameEngine.TeamStrengths(new int[]{300, 300}, new int[]{300, 300});
        assertEquals(even.hostUsualGoals, even.visitorUsualGoals);
        GameEngine.TeamStrengths hostBetter = new GameEngine.TeamStrengths(new int[]{600, 400}, new int[]{200, 300});
        assertTrue(hostBetter.hostUsualGoals > hostBetter.visitorUsualGoals);
        assertTrue(hostBetter.maxScoreGoals >= hostBetter.hostUsualGoals);
        // An overwhelming gap hits the caps: at most 8 goals for a side and a margin of at most 7.
        GameEngine.TeamStrengths rout = new GameEngine.TeamStrengths(new int[]{100000, 100000}, new int[]{1, 1});
        assertEquals(8, rout.maxScoreGoals);
        assertEquals(7, rout.maxScoreGoalsDifference);

        int strongShots = 0, weakShots = 0, belowLimit = 0;
        for (int i = 0; i < 20000; i++) {
            // Attack 600 against defence 200 must succeed more than twice as often as the reverse,
            // and the reverse must still succeed sometimes.
            if (GameEngine.isAttackSuccessful(600, 200, true)) strongShots++;
            if (GameEngine.isAttackSuccessful(200, 600, true)) weakShots++;
            assertFalse(GameEngine.isAttackSuccessful(0, 500, true));
            // A count of 1, under both limits, may score on some draws; a count of 4, over both,
            // never does.
            if (GameEngine.canScore(1, 2, 3)) belowLimit++;
            assertFalse(GameEngine.canScore(4, 2, 3)); // never past the higher limit
        }
        assertTrue(strongShots > 2 * weakShots && weakShots > 0);
        assertTrue(belowLimit > 0);

        // the drawn events of a match: cards, injuries and misses inside the 90 minutes
        EnumSet<MatchEventKinds> timed = EnumSet.of(MatchEventKinds.RW_ZoltaKartka, MatchEventKinds.RW_CzerwonaKartka,
                MatchEventKinds.RW_Kontuzja, MatchEventKinds.RW_NieStrzelonoBramki);
        for (int i = 0; i < 300; i++)
            for (Map.Entry<Integer, MatchEventKinds> e : GameEngine.drawTimeEvents().entrySet()) {
                assertTrue(timed.contains(e.getValue()));
                // Every drawn minute lies from 2 to 89, and every kind is one of the four timed
                // kinds.
                assertTrue(e.getKey() >= 2 && e.getKey() < 90);
            }
    }

    @Test
    public void eventPlayersCardsInjuriesAndOvertime() throws Exception {
        newGame(0, 1);
        GameEngine engine = GameEngine.getInstance();
        LpmDatabase db = LpmDatabase.getInstance();
        SelectedTeamPlayerMatch[] host = squad(1), visitor = squad(2);
        // pickEventPlayer and findTimeEvent work on the arrays registered here, so this call must
        // come first. The goals, assists and cards they give land on these objects.
        engine.setMatchPlayers(host, visitor);
        for (int i = 0; i < 200; i++) {
            // Even rounds score for the host and odd rounds for the visitor. Each call credits a
            // goal to the chosen player, which is why the total below is exactly 200.
            int scorer = engine.pickEventPlayer(MatchEventKinds.RW_StrzelonoBramke, i % 2 == 0, true);
            SelectedTeamPlayerMatch p = SelectedTeamPlayerMatch.findSelectedPlayer(i % 2 == 0 ? host : visitor, scorer);
            assertNotEquals(1, p.getPlayerKind()); // no goals for goalkeepers while field players play
            // The assister is drawn with the scorer excluded; the last argument false marks a
            // league match, which counts assists.
            assertNotEquals(scorer, engine.pickAssistPlayer(MatchEventKinds.RE_ScoreAssist, i % 2 == 0, true, scorer, false));
        }
        int goals = 0, assists = 0;
        for (SelectedTeamPlayerMatch p : host) { goals += p.getGoalsScored(); assists += p.getGoalsAssisted(); }
        for (SelectedTeamPlayerMatch p : visitor) { goals += p.getGoalsScored(); assists += p.getGoalsAssisted(); }
        assertEquals(200, goals); // every league goal is the scorer's
        assertTrue(assists > 100 && assists < 200); // most goals have an assist
        int before = 0;
        for (SelectedTeamPlayerMatch p : host) before += p.getGoalsAssisted();
        // The same call with the last argument true, a friendly, leaves every host assist count
        // unchanged.
        engine.pickAssistPlayer(MatchEventKinds.RE_ScoreAssist, true, false, host[10].getPlayerId(), true);
        int after = 0;
        for (SelectedTeamPlayerMatch p : host) after += p.getGoalsAssisted();
        assertEquals(before, after); // friendlies count no assists

        // a second yellow card is a red one: off the pitch, a pause after this league match
        MatchInfo league = engine.getCalendar().getCompetitionStage(1).getMatches(1, 1)[0];
        // With every player already on a yellow card, any card event must turn into a red one.
        for (SelectedTeamPlayerMatch p : host) p.setYellowCard(true);
        for (SelectedTeamPlayerMatch p : visitor) p.setYellowCard(true);
        Map<Integer, MatchEventKinds> events = new HashMap<>();
        events.put(30, MatchEventKinds.RW_ZoltaKartka);
        events.put(60, MatchEventKinds.RW_Kontuzja);
        // Searching from minute 20 to 40 meets only the card at 30, which comes back as a red card
        // for a player of either side.
        PlayerEvent red = engine.findTimeEvent(league.getId(), 40, 20, events, 1, 2, true);
        assertEquals(MatchEventKinds.RW_CzerwonaKartka, red.kind);
        SelectedTeamPlayerMatch sentOff = SelectedTeamPlayerMatch.findSelectedPlayer(red.isHomeTeam ? host : visitor, red.playerId);
        assertTrue(sentOff.isRemovedFromSquad());
        // The red card is saved with its pause: the status code, then a pause count one above the
        // player's getPauseAfterMatch.
        assertEquals(PlayerStatus.RedCard.code + " " + (sentOff.getPauseAfterMatch() + 1),
                one("SELECT status || ' ' || pause_count FROM team_players WHERE _id = ?", red.playerId));
        // The event log stores the red card's ordinal at minute 30, not the yellow card that was
        // drawn.
        assertEquals(String.valueOf(MatchEventKinds.RW_CzerwonaKartka.ordinal()),
                one("SELECT event_kind FROM match_events WHERE ref_match_id = ? AND minute = 30", league.getId()));
        // an injury: off, injured, in the hospital's list
        PlayerEvent injury = engine.findTimeEvent(league.getId(), 60, 40, events, 1, 2, true);
        assertEquals(MatchEventKinds.RW_Kontuzja, injury.kind);
        assertTrue(SelectedTeamPlayerMatch.findSelectedPlayer(injury.isHomeTeam ? host : visitor, injury.playerId).isRemovedFromSquad());
        assertEquals(String.valueOf(PlayerStatus.Injured.code), one("SELECT status FROM team_players WHERE _id = ?", injury.playerId));
        assertNotNull(one("SELECT _id FROM injured_team_players WHERE ref_player_id = ?", injury.playerId));
        // From 60 to 90 nothing is returned, so the injury at 60 is not reported a second time.
        assertEquals(null, engine.findTimeEvent(league.getId(), 90, 60, events, 1, 2, true));

        // extra time: a drawn cup tie only
        MatchInfo cup = new MatchInfo(-1, "A", 1, "B", 2, 3, 1, 1, 0);
        assertTrue(engine.requiresOvertime(1, 1, cup));
        assertFalse(engine.requiresOvertime(2, 1, cup));
        assertFalse(engine.requiresOvertime(1, 1, league));
        assertFalse(engine.requiresOvertime(1, 1, new MatchInfo(-1, "A", 1, "B", 2, -1, 1, 1, 0)));
    }
}
