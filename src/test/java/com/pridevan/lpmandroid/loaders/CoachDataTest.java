package com.pridevan.lpmandroid.loaders;

import android.database.Cursor;

import com.pridevan.lpmandroid.engine.GameEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static org.junit.Assert.assertEquals;

/** The coach data (contracts and the coaches view) in a new game of the bundled data set. */
@RunWith(RobolectricTestRunner.class)
public class CoachDataTest {

    private static final int FREE_COACH = 22; // a coach without a team in the bundled data set
    private LpmDatabase db;
    private GameEngine engine;

    /** The writes of the coach negotiation screen's hire. */
    @Before
    public void hireMyCoach() throws Exception {
        newGame(0, 1);
        db = LpmDatabase.getInstance();
        engine = GameEngine.getInstance();
        engine.myCoachId = FREE_COACH;
        db.putMiscDouble("my_coach_id", FREE_COACH);
        db.hireCoach(engine.myTeamId, FREE_COACH, 3);
    }

    private int count(String sql) {
        Cursor c = db.db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** My coach's contract counts down at a season's end even when no other contract ends. */
    @Test
    public void myCoachContractCountsDownWhenNoOtherEnds() {
        db.db.execSQL("UPDATE coaches SET contract_remaining = 3");
        db.processCoachContracts();
        assertEquals(2, db.getCoachRemainingContract(FREE_COACH));
    }

    /** Once my coach has left (my team's coach is NULL) the free coaches are still listed. */
    @Test
    public void freeCoachesStayListedAfterMyCoachLeaves() {
        engine.dismissCoach(db.getCoachName(FREE_COACH), 0);
        assertEquals(1, count("SELECT COUNT(*) FROM view_coaches_info WHERE _id = " + FREE_COACH + " AND ref_team_id = -1"));
        // 20 coaches still have a team (19 of the 20 clubs and the unknown coach of the special teams)
        assertEquals(count("SELECT COUNT(*) FROM coaches") - 20, count("SELECT COUNT(*) FROM view_coaches_info WHERE ref_team_id = -1"));
    }
}
