package com.pridevan.lpmandroid.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home's news list over a game of the bundled data set: newest first, reloaded when news arrive. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) { // the loader runs on its own thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String newsAt(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_news)).getText().toString();
    }

    @Test
    public void newsListShowsNewestFirstAndFollowsNewNews() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BaseActivity.appContext = ctx;
        File dataSet = new File(ctx.getCacheDir(), "home.lmds");
        try (InputStream in = ctx.getAssets().open("data_sets/default.lmds"); FileOutputStream out = new FileOutputStream(dataSet)) {
            byte[] b = new byte[65536];
            int n;
            while ((n = in.read(b)) > 0) out.write(b, 0, n);
        }
        LpmDatabase.replaceDatabase(dataSet.getPath());
        GameEngine.create();
        GameEngine.getInstance().startGame(1, "home", true);
        NewsManager.getInstance().postBusinessNews("First news");

        Intent intent = new Intent(ctx, HomeActivity.class).putExtra("ACTIVITY_EXTRA_TITLE", ctx.getString(R.string.menu_home));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        settle();
        ListView list = home.newsTable.listView;
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("First news", newsAt(list, 0));

        NewsManager.getInstance().postBusinessNews("Second news");
        BaseActivity.refreshNews();
        settle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Second news", newsAt(list, 0));
        assertEquals("First news", newsAt(list, 1));
        NewsManager.getInstance().stopNewsTimer();
    }
}
