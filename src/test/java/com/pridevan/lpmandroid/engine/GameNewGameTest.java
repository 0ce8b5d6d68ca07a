package com.pridevan.lpmandroid.engine;

import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameNewGameTest {
    @Test
    public void a() throws Exception {
        long t = System.currentTimeMillis();
        HomeActivity home = GameTestSupport.newGame(0, 2);
        System.out.println("newGame ms " + (System.currentTimeMillis() - t));
        assertTrue(GameEngine.isRunning());
    }
    @Test
    public void b() throws Exception {
        long t = System.currentTimeMillis();
        HomeActivity home = GameTestSupport.newGame(1, 3);
        System.out.println("newGame ms " + (System.currentTimeMillis() - t) + " " + GameEngine.getInstance().teamName+" "+GameEngine.getInstance().getMoney());
        assertTrue(GameEngine.isRunning());
    }
}
