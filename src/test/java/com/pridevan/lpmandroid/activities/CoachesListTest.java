package com.pridevan.lpmandroid.activities;

import android.database.Cursor;
import android.widget.ListView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The coaches list and the coach contract negotiation. */
@RunWith(RobolectricTestRunner.class)
public class CoachesListTest {

    /**
     * The coach's own team decides "already signed": a coach whose id happens to be the id of
     * the team coached by coach #myTeamId is not mine, and the default offer hires him.
     */
    @Test
    public void otherTeamsCoachIsNotAlreadyMine() throws Exception {
        HomeActivity home = newGame(0, 2);
        int me = GameEngine.getInstance().myTeamId;
        Cursor c = LpmDatabase.getInstance().db.rawQuery("SELECT _id FROM teams WHERE ref_coach_id = ?", new String[]{String.valueOf(me)});
        assertTrue(c.moveToFirst());
        long coachId = c.getLong(0);
        c.close();
        CoachesActivity coaches = openFromMenu(home, R.string.menu_coaches, CoachesActivity.class).get();
        ListView list = ((TableWithHeaderFragment) coaches.getFragmentManager().findFragmentById(R.id.id_frag_coaches)).listView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = 0;
        while (list.getItemIdAtPosition(row) != coachId) row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, coachId);
        CoachContractNegotiationActivity talk = next(coaches, CoachContractNegotiationActivity.class).get();
        settle();
        talk.findViewById(R.id.btn_accept).performClick();
        assertEquals(coachId, GameEngine.getInstance().getMyCoachId());
    }
}
