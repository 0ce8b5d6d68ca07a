package com.pridevan.lpmandroid.engine;

import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.HomeActivity;
import com.pridevan.lpmandroid.activities.MatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameExploreTest {
    @Test
    public void explore() throws Exception {
        ActivityController<HomeActivity> home = GameTestSupport.startNewGame(0, 2);
        ActivityController<MatchActivity> mc = GameTestSupport.openFromMenu(home, R.string.menu_match, MatchActivity.class);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        for (int k = 0; k < 30; k++) GameTestSupport.playNextEvent(mc);
    }
}
