/*
 * Checks that the timetable's cup bracket sizes its columns to the widest team name, including
 * names in a tie drawn on the bracket's right half. The test gives one semi-final host a long name
 * directly in the database, opens the timetable, waits until the bracket has finished loading, and
 * then compares the column width with the measured text width.
 */
package com.pridevan.lpmandroid.activities;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.CupTreeFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.MatchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static com.pridevan.lpmandroid.GameTestSupport.openFromMenu;
import static com.pridevan.lpmandroid.GameTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

/** The Timetable's cup bracket. */
@RunWith(RobolectricTestRunner.class)
public class CupBracketTest {

    /** The bracket's columns are as wide as the longest name, also on its right half. */
    @Test
    public void bracketColumnFitsNamesOfRightHandTie() throws Exception {
        HomeActivity home = newGame(0, 1);
        // The ties are taken from the engine's calendar (stage 3, getMatches(1, 1)), so the
        // renamed team is one that is actually placed in the bracket.
        MatchInfo[] semiFinals = GameEngine.getInstance().getCalendar().getCompetitionStage(3).getMatches(1, 1);
        String longName = "Athletic Club of the Far Northern Valleys";
        // The name is changed before the timetable opens, so the bracket reads the long name when
        // it loads.
        LpmDatabase.getInstance().db.execSQL("UPDATE teams SET name = ? WHERE _id = ?",
                new Object[] { longName, semiFinals[1].getTeamHostId() }); // the tie drawn on the right

        TimetableActivity timetable = openFromMenu(home, R.string.menu_timetable, TimetableActivity.class).get();
        final CupTreeFragment.BracketView tree = ((CupTreeFragment) timetable.getFragmentManager().findFragmentById(R.id.frag_cup_tree)).treeView;
        // The check waits until both the matches are set and processing has finished, because the
        // width is only computed after that point.
        waitFor(() -> tree.matches != null && !tree.processing);
        // A margin of 5 px is required beyond the measured text, and the failure message reports
        // the actual width.
        assertTrue(tree.columnWidth + " px", tree.columnWidth >= tree.textPaint.measureText(longName) + 5);
    }
}
