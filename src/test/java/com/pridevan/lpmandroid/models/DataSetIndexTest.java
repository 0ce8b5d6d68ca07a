package com.pridevan.lpmandroid.models;

import com.pridevan.lpmandroid.loaders.LpmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import static com.pridevan.lpmandroid.GameTestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bundled data set is copied from the assets and listed with the values of its index. */
@RunWith(RobolectricTestRunner.class)
public class DataSetIndexTest {

    @Test
    public void bundledDataSetIsListedWithItsIndexAndABrokenIndexIsSkipped() throws Exception {
        reset();
        List<GameData> sets = GameData.getDataSets();
        assertEquals(1, sets.size());
        GameData set = sets.get(0);
        assertEquals("default", set.fileNameCore);
        assertEquals(GameData.Kind.DataSet, set.kind);
        assertTrue(set.isLocal && set.isLocalDbFileExist());
        assertEquals("Default data set", set.description);
        assertEquals(1782864000000L, set.date.getTime());
        assertEquals("Project team", set.author);
        assertEquals(4, set.dbModelVersion);
        assertTrue(LpmDatabase.isEarlyStage(set.dbModelVersion)); // what GamesDataActivity asks before loading it

        // an index that cannot be read is left out; the copied data set stays listed
        File broken = new File(new File(set.getDbIndexSourceFilePath()).getParentFile(), "broken" + GameData.EXT_DATA_SET_INDEX);
        try (FileWriter out = new FileWriter(broken)) {
            out.write("Broken\nnot a date\n");
        }
        sets = GameData.getDataSets();
        assertEquals(1, sets.size());
        assertEquals("default", sets.get(0).fileNameCore);
    }
}
