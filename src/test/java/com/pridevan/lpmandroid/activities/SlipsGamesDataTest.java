package com.pridevan.lpmandroid.activities;

import android.view.View;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.models.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.LocalCloudServer;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Slips of GamesDataActivity's shared cloud helpers. */
@RunWith(RobolectricTestRunner.class)
public class SlipsGamesDataTest {

    /** S5: signing out from the editor's connect button (not the saved-games screen) works. */
    @Test
    public void editorSignsOutOfTheCloud() throws Exception {
        HomeActivity home = newGame(0, 2);
        LocalCloudServer cloud = new LocalCloudServer(0);
        try {
            AppSettings.setCloudServiceUrl(cloud.start());
            EditorMainActivity editor = Robolectric.buildActivity(EditorMainActivity.class,
                    SlipsBeginningTest.menu(home, R.string.menu_editor)).setup().get();
            View connect = editor.findViewById(R.id.id_btn_connect_cloud);
            connect.performClick();
            waitFor(() -> AppSettings.getCloudUserId() != null && editor.findViewById(R.id.id_progressBar).getVisibility() == View.GONE);
            connect.performClick();
            assertEquals(editor.getString(R.string.msg_user_logged_out), ShadowToast.getTextOfLatestToast());
            assertNull(AppSettings.getCloudUserId());
        } finally {
            cloud.stop();
            AppSettings.setCloudServiceUrl(null);
        }
    }
}
