/*
 * Checks that the home screen's news list shows the latest posted news on top and grows as the
 * engine posts news. The test starts a game and stops the news timer, so only its own two posts
 * change the list. It records the row count once the adapter exists, then waits for that count to
 * rise by one after each post before reading row texts through newsAt.
 */
package com.pridevan.lpmandroid.activities;

import android.widget.ListView;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.NewsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static com.pridevan.lpmandroid.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Home's news list in a new game of the bundled data set: newest first, reloaded when the engine posts news. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsTest {

    /**
     * Reads the text of a child view, so only rows already laid out can be read; row 0 is the top
     * of the list, where the newest news is expected.
     */
    private static String newsAt(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_news)).getText().toString();
    }

    @Test
    public void newsListShowsNewestFirstAndFollowsNewNews() throws Exception {
        HomeActivity home = newGame(0, 1);
        NewsManager.getInstance().stopNewsTimer(); // only the news of this test arrive
        final ListView list = home.newsTable.listView;
        waitFor(() -> list.getAdapter() != null);
        // Counts are taken relative to this value because a new game may already hold news, so an
        // absolute count would not be stable.
        final int before = list.getAdapter().getCount();

        NewsManager.getInstance().postBusinessNews("First news");
        waitFor(() -> list.getAdapter().getCount() == before + 1);
        assertEquals("First news", newsAt(list, 0));

        NewsManager.getInstance().postBusinessNews("Second news");
        waitFor(() -> list.getAdapter().getCount() == before + 2);
        assertEquals("Second news", newsAt(list, 0));
        assertEquals("First news", newsAt(list, 1));
    }
}
