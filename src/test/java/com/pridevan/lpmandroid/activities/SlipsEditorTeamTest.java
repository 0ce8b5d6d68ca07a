package com.pridevan.lpmandroid.activities;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;

/** Slips of the team editor (reached from the domestic notebook's editor button). */
@RunWith(RobolectricTestRunner.class)
public class SlipsEditorTeamTest {

    /** S3: the country list arriving with no player chosen records no change. */
    @Test
    public void untouchedEditorSaysNoChanges() throws Exception {
        HomeActivity home = newGame(0, 2);
        NotebookPlActivity notebook = Robolectric.buildActivity(NotebookPlActivity.class,
                SlipsBeginningTest.menu(home, R.string.menu_notebook_pl)).setup().get();
        TableWithHeaderFragment teams = (TableWithHeaderFragment) notebook.getFragmentManager().findFragmentById(R.id.table_available_teams);
        waitFor(() -> teams.listView.getAdapter() != null && teams.listView.getAdapter().getCount() > 1);
        teams.listView.performItemClick(teams.listView.getAdapter().getView(1, null, teams.listView), 1, teams.listView.getItemIdAtPosition(1));
        notebook.findViewById(R.id.id_img_editor).performClick();
        EditorTeamActivity editor = next(notebook, EditorTeamActivity.class).get();
        settle();
        settle();
        editor.findViewById(R.id.id_btn_save).performClick();
        assertEquals(editor.getString(R.string.msg_no_changes_detected), ShadowToast.getTextOfLatestToast());
    }
}
