/*
 * Walks the app on a 360 by 740 dp screen from launch, through the splash dialogs, the data-set
 * picker and the new-game screen, to Home, then opens every side-menu item in turn. checkAll goes
 * depth-first from a window's decor view and gives each shown view to check, which asserts a size,
 * bounds on the screen and in the parent and, for clickable views, that a hit at the centre lands
 * on the view or inside it. touch runs the same check before it sends a down and up pair to the
 * root and idles the main looper, so each tap of the walk is also a check. Child activities are
 * built by hand from the intents the shadows record, with the calling screen paused meanwhile and
 * results handed back through receiveResult.
 */
package com.pridevan.lpmandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridevan.lpmandroid.activities.BeginningActivity;
import com.pridevan.lpmandroid.activities.GamesDataActivity;
import com.pridevan.lpmandroid.activities.HomeActivity;
import com.pridevan.lpmandroid.activities.SplashActivity;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.menu.MenuItem2;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone of 360 by 740 dp: from the launcher to a new game and every screen of the side menu, by
 * touches at the centre of what a user touches; on each screen and dialog every shown control and
 * text must have a size, lie on the screen (or in a list or scrolling view) and within its parent,
 * and get a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    /**
     * Label for failure messages: the simple class name, then the resource entry name when the id
     * is positive, then the text in quotes for text views, e.g. "Button btn_load" followed by its
     * quoted label.
     */
    private static String name(View v) {
        return v.getClass().getSimpleName() + (v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "");
    }

    /**
     * Children of these parents may lie outside their bounds or off the screen because they
     * scroll, so the bounds checks are relaxed under them.
     */
    private static boolean scroller(ViewParent p) {
        return p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView;
    }

    /**
     * Walks up the ancestors until the parent is no longer a View (the view root); any scroller on
     * the way counts.
     */
    private static boolean scrolls(View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent())
            if (scroller(p)) return true;
        return false;
    }

    /**
     * True when outer is inner itself or one of its ancestors, so a touch that reaches a child of
     * a clickable row still counts for the row.
     */
    private static boolean within(View inner, View outer) {
        for (View p = inner; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            if (p == outer) return true;
        return false;
    }

    /** the view a touch at (x, y) of the window reaches first: the top-most shown view there */
    private static View hit(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Right and bottom edges are exclusive: a 100 px wide view at x 0 takes x 0 to 99, so a
        // point on a shared edge belongs to the next view only.
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v instanceof ViewGroup)
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View h = hit(((ViewGroup) v).getChildAt(i), x, y);
                if (h != null) return h;
            }
        return v;
    }

    /** a shown control or text of the screen: its size, its place on the screen, what a touch at its centre reaches */
    private static void check(String screen, View v) {
        // For a view inside a dialog this is the dialog window's own decor view, so the bounds and
        // the hit test are those of the dialog, not the activity.
        View root = v.getRootView();
        boolean text = v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0;
        // Skips views that are neither clickable nor carry non-blank text when they are layouts
        // (web views aside), empty text views, or have no id; what is left are clickable views,
        // texts, and leaf views or web views with an id.
        if (!v.isClickable() && !text && (v instanceof ViewGroup && !(v instanceof WebView) || v instanceof TextView || v.getId() <= 0)) return;
        String what = screen + ": " + name(v);
        int width = v.getWidth(), height = v.getHeight();
        if (v instanceof WebView) { // Robolectric's web view measures nothing: the room its parent leaves it is its size
            View p = (View) v.getParent();
            // The parent's inner size, e.g. a 320 px wide parent with 8 px padding on each side
            // gives 304; this only feeds the size assertion, the later checks keep the view's own
            // size.
            width = p.getWidth() - p.getPaddingLeft() - p.getPaddingRight();
            height = p.getHeight() - p.getPaddingTop() - p.getPaddingBottom();
        }
        assertTrue(what + " is 0 px", width > 0 && height > 0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Integer centre in window coordinates, e.g. a view at x 10 that is 101 px wide gives x
        // 60.
        int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
        if (!scrolls(v))
            assertTrue(what + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
        ViewParent parent = v.getParent();
        // A direct child of a scroller is exempt because its list or scroll content runs past the
        // visible frame.
        if (parent instanceof View && !scroller(parent))
            assertTrue(what + " sticks out of its row", v.getLeft() >= 0 && v.getTop() >= 0 && v.getRight() <= ((View) parent).getWidth() && v.getBottom() <= ((View) parent).getHeight());
        Rect shown = new Rect();
        // The hit test runs only for clickable views whose centre lies in the part actually drawn
        // on screen, so a row half scrolled out of view is skipped rather than failed.
        if (!v.isClickable() || !v.getGlobalVisibleRect(shown) || !shown.contains(x, y)) return;
        View reached = hit(root, x, y);
        // Fails when the topmost view at the centre is another one, e.g. an overlay, and names
        // that view.
        assertTrue(what + " is under " + (reached == null ? "nothing" : name(reached)), reached != null && within(reached, v));
    }

    private static void checkAll(String screen, View v) {
        // isShown needs the view and all its ancestors visible, so a hidden subtree is cut off at
        // its top and none of its views are checked.
        if (!v.isShown()) return;
        check(screen, v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) checkAll(screen, ((ViewGroup) v).getChildAt(i));
    }

    /** a finger's touch (down, up) at the view's centre, given to its window; the view must be whole and on top there */
    private static void touch(View v) {
        // A touched view must first pass every check above, so tapping something covered, sized
        // zero or off the screen fails here instead of missing silently.
        check("touch", v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        // Both events go to the root, so parents' own touch handling runs as for a real finger;
        // the up follows the down 50 ms later at the same point.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // a list's click comes after its pressed state
    }

    private static void checkDialog(String screen) {
        // Only the latest dialog is checked and only while it is showing, so a dismissed one from
        // an earlier step adds nothing.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) checkAll(screen + " (dialog)", d.getWindow().getDecorView());
    }

    private static View row(AbsListView list, int position) throws InterruptedException {
        list.setSelection(position); // scrolled to it, as a finger does
        settle();
        // The list's child index is the position less the first shown position: if position 7 is
        // shown second, the first shown is 6 and child 1 is returned.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void everyScreenFromTheStartIsWholeAndTakesTouches() throws Exception {
        reset();
        SplashActivity splash = launch().get();
        View splashScreen = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        checkAll("Splash", splash.getWindow().getDecorView());
        // The first two splash taps each raise a dialog, answered yes; the second one gets a name
        // in its text input first, and the third tap leads on to the new-game screen.
        touch(splashScreen);
        checkDialog("Splash");
        touch(dialog().findViewById(R.id.btn_dialog_yes));
        touch(splashScreen);
        checkDialog("Splash");
        ((EditText) dialog().findViewById(R.id.id_text_input)).setText("Tester");
        touch(dialog().findViewById(R.id.btn_dialog_yes));
        touch(splashScreen);

        ActivityController<BeginningActivity> begin = next(splash, BeginningActivity.class);
        // The purchase is recorded before resume, so the new-game screen resumes with it already
        // in place.
        addPurchase(IapManager.permanentFeatureId);
        begin.resume();
        BeginningActivity b = begin.get();
        checkAll("New game", b.getWindow().getDecorView());
        touch(b.findViewById(R.id.btn_saved_games_data_sets));
        // The picker's intent is recorded rather than run; it is built by hand here and the same
        // intent is passed back with the result later.
        Intent data = shadowOf(b).getNextStartedActivity();
        begin.pause();
        ActivityController<GamesDataActivity> gdc = Robolectric.buildActivity(GamesDataActivity.class, data).setup();
        GamesDataActivity gd = gdc.get();
        TableWithHeaderFragment sets = (TableWithHeaderFragment) gd.getFragmentManager().findFragmentById(R.id.table_data_sets);
        // The data-set table fills later, so the checks wait until its list shows rows.
        waitFor(() -> sets.listView.getChildCount() > 0);
        checkAll("Data sets", gd.getWindow().getDecorView());
        touch(row(sets.listView, 0));
        touch(gd.findViewById(R.id.btn_load));
        assertEquals(Activity.RESULT_OK, shadowOf(gd).getResultCode());
        gdc.pause().stop().destroy();
        // Hands the picker's result intent to the new-game screen as if returning from it; Start
        // becomes enabled only after that screen has taken in the loaded set.
        shadowOf(b).receiveResult(data, Activity.RESULT_OK, shadowOf(gd).getResultIntent());
        begin.resume();
        waitFor(() -> b.findViewById(R.id.btn_start).isEnabled());
        checkAll("New game", b.getWindow().getDecorView());
        TableWithHeaderFragment teams = (TableWithHeaderFragment) b.getFragmentManager().findFragmentById(R.id.available_teams);
        touch(row(teams.listView, 0));
        touch(b.findViewById(R.id.btn_start));
        // Tapping Start is done only once the intent for the next screen is recorded.
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        begin.pause().stop();

        ActivityController<HomeActivity> hc = next(b, HomeActivity.class);
        HomeActivity home = hc.get();
        settle();
        checkAll("Home", home.getWindow().getDecorView());
        ExpandableListView menu = home.getSideMenu();
        // Group and item indices of MenuItem2.groups are used directly as the expandable list's
        // group and child positions.
        for (int g = 0; g < MenuItem2.groups.length; g++) {
            for (int i = 0; i < MenuItem2.groups[g].items.length; i++) {
                // Reopens the menu through the action bar's home item whenever an earlier step
                // left it closed.
                if (!menu.isShown()) touch(home.getWindow().getDecorView().findViewById(android.R.id.home));
                // getFlatListPosition turns a packed group or child position into the list row to
                // scroll to and tap.
                if (!menu.isGroupExpanded(g)) touch(row(menu, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g))));
                checkAll("Menu", home.getWindow().getDecorView());
                String title = MenuItem2.groups[g].items[i].title;
                touch(row(menu, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, i))));
                Intent intent = shadowOf(home).getNextStartedActivity();
                if (intent == null) { // a question first (a new game)
                    checkDialog(title);
                    touch(dialog().findViewById(R.id.btn_dialog_no));
                    continue;
                }
                // Home is paused while the item's screen is built from the class named in the
                // intent; back then returns to Home for the next item.
                hc.pause();
                ActivityController<? extends Activity> screen =
                        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                settle();
                checkAll(title, screen.get().getWindow().getDecorView());
                checkDialog(title);
                // Dismissing leaves no showing dialog behind, so the next item's checkDialog does
                // not check it again under another title.
                if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
                back(screen, hc);
            }
        }
    }
}
