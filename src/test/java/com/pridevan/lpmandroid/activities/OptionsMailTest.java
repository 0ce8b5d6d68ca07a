/*
 * Opens the splash screen with stored launch data that bring up its rating dialog, then presses
 * the dialog's comment button while no activity can handle the mail intent, and checks that a
 * toast reports the missing mail program.
 */
package com.pridevan.lpmandroid.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** OptionsActivity's mail helpers, reached from the splash screen's rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMailTest {

    /** "Send a comment" with no mail app tells so on the splash screen instead of crashing. */
    @Test
    public void commentWithoutMailAppShowsMessageOnSplash() throws Exception {
        GameTestSupport.reset();
        // The launch count and first-launch time are stored so that the splash screen shows its
        // rating dialog on start.
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_app_dialog", Context.MODE_PRIVATE).edit()
                .putInt("launches", 10).putLong("first_launch", System.currentTimeMillis() - 30L * 24 * 3600 * 1000).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With activity checking on, Robolectric fails startActivity for intents no activity
        // resolves, which stands for a device with no mail program.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // The rating dialog's view is the comment button itself, so it is cast and clicked
        // directly.
        Button sendComment = (Button) shadowOf(rate).getView();
        sendComment.performClick();
        assertEquals(splash.getString(R.string.msg_no_email_programs), ShadowToast.getTextOfLatestToast());
    }
}
