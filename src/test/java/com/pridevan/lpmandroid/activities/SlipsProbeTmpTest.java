package com.pridevan.lpmandroid.activities;

import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.models.MatchInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static com.pridevan.lpmandroid.GameTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class SlipsProbeTmpTest {
    @Test
    public void probe() throws Exception {
        for (int row = 0; row < 3; row++) {
            newGame(row, 2);
            GameEngine e = GameEngine.getInstance();
            StringBuilder sb = new StringBuilder("ROW " + row + " me=" + e.myTeamId + " cup:");
            MatchInfo[] ms = e.getCalendar().getCompetitionStage(3).getMatches(1, 1);
            if (ms != null) for (MatchInfo m : ms) sb.append(" ").append(m.getId()).append(":").append(m.getTeamHostId()).append("-").append(m.getTeamVisitorId());
            sb.append(" stage1 g1:");
            for (MatchInfo m : e.getCalendar().getCompetitionStage(1).getMatches(1, 1)) sb.append(" ").append(m.getTeamHostId()).append("-").append(m.getTeamVisitorId());
            sb.append(" current=" + e.getCalendar().getCurrentGameEvent().getName() + " my=" + com.pridevan.lpmandroid.loaders.LpmDatabase.getInstance().getMyMatchToPlayId());
            System.out.println(sb);
        }
    }
}
