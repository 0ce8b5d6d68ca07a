package com.pridevan.lpmandroid.activities;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home takes back what the screens it opens hand over: the new-game screen left, a saved game picked. */
@RunWith(RobolectricTestRunner.class)
public class HomeResultsTest {

    @Test
    public void aSavedGamePickedFromTheMenuReplacesTheGameInProgress() throws Exception {
        ActivityController<HomeActivity> hc = startNewGame(0, 1);
        HomeActivity home = hc.get();
        NewsManager.getInstance().stopNewsTimer();
        ActivityController<GamesDataActivity> saved = openFromMenu(hc, R.string.menu_saved_games, GamesDataActivity.class);
        saved.get().findViewById(R.id.btn_save).performClick();
        String name = AppSettings.getLastSavedGame();

        NewsManager.getInstance().postBusinessNews("After the save"); // the game goes on after the save
        TableWithHeaderFragment table = (TableWithHeaderFragment) saved.get().getFragmentManager().findFragmentById(R.id.table_data_sets);
        waitFor(() -> table.listView.getAdapter() != null && table.listView.getAdapter().getCount() > 0);
        int row = 0;
        while (!((GameData) table.getItemAt(row)).fileNameCore.equals(name)) row++;
        clickRow(table, row);
        saved.get().findViewById(R.id.btn_load).performClick();
        assertTrue(saved.get().isFinishing());
        shadowOf(home).receiveResult(saved.getIntent(), Activity.RESULT_OK, shadowOf(saved.get()).getResultIntent());
        back(saved, hc);

        assertTrue(GameEngine.isRunning() && AppSettings.isGameInProgress());
        final ListView news = home.newsTable.listView;
        waitFor(() -> news.getAdapter() != null);
        for (int i = 0; i < news.getChildCount(); i++)
            assertTrue(!"After the save".equals(((TextView) news.getChildAt(i).findViewById(R.id.txt_news)).getText().toString()));
        assertEquals(0, (long) com.pridevan.lpmandroid.loaders.LpmDatabase.getInstance().db
                .compileStatement("SELECT COUNT(*) FROM news WHERE news_content = 'After the save'").simpleQueryForLong());
    }

    @Test
    public void leavingTheNewGameScreenOpenedFromTheMenuQuitsTheApp() throws Exception {
        ActivityController<HomeActivity> hc = startNewGame(0, 1);
        ActivityController<BeginningActivity> begin = openFromMenu(hc, R.string.menu_new_game, BeginningActivity.class);
        waitFor(() -> begin.get().findViewById(R.id.btn_start).isEnabled());
        begin.get().onBackPressed();
        assertEquals(begin.get().getString(R.string.confirm_app_quit), dialogMessage());
        clickYes();
        assertTrue(begin.get().isFinishing());
        shadowOf(hc.get()).receiveResult(begin.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(hc.get().isFinishing());
        assertTrue(GameEngine.isExitPending());
    }
}
