package com.pridevan.lpmandroid.models.stage;

import android.content.Context;

import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.selector.SelectorCountryLeague;
import com.pridevan.lpmandroid.models.selector.SelectorGroupCountryLeagueGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

/** A stage's team selection, kept in the game's database as JSON, is read back by Gson after a reload. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionStageGsonTest {

    @Before
    public void setUp() throws Exception {
        GameTestSupport.reset();
        Context ctx = RuntimeEnvironment.getApplication();
        File copy = new File(ctx.getCacheDir(), "stage.lmds");
        try (InputStream in = ctx.getAssets().open("data_sets/default.lmds")) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        LpmDatabase.replaceDatabase(copy.getPath());
    }

    @After
    public void tearDown() throws Exception {
        GameTestSupport.reset();
    }

    @Test
    public void savedSelectionIsParsedPerRound() throws Exception {
        Map<Integer, int[]> selected = new HashMap<>();
        selected.put(1, new int[]{4, 9, 12, 15});
        selected.put(2, new int[]{9, 15});
        LpmDatabase.getInstance().putObject(selected, "selected_team_ids_comp_stage_3");

        CupStage stage = new CupStage(null, 3, "Cup", 4, false, false, false, false);
        assertArrayEquals(new int[]{9, 15}, stage.getSelectedTeamIds(2));
        stage.clearSelectedTeams();
        assertArrayEquals(new int[]{4, 9, 12, 15}, stage.getSelectedTeamIds(1));
        assertNull(stage.getSelectedTeamIds(3));
    }

    /** A league, or a group of a league, without teams (as a user-made data set may have) selects nothing rather than throwing. */
    @Test
    public void aSelectorThatFindsNoTeamsGivesNull() {
        assertNull(new SelectorCountryLeague(null, 2, 90, 9, 1).selectTeams(1)); // no league 9 in country 1
        assertNull(new SelectorGroupCountryLeagueGroup(null, 6, 91, 1, 1, 1).selectTeams(2)); // league 1 has group 1 only
    }
}
