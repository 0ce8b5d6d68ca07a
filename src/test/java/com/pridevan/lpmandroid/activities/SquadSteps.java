package com.pridevan.lpmandroid.activities;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;

import org.robolectric.shadows.ShadowPopupMenu;

import static com.pridevan.lpmandroid.GameTestSupport.dialog;
import static com.pridevan.lpmandroid.GameTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The user's touches on the squad screens: a row touched at a place, a popup item, a slider, a list dialog. */
final class SquadSteps {
    private SquadSteps() {
    }

    /** touches the row at x = fraction of the list's width (header columns decide the column), then clicks it */
    static void touchRow(TableWithHeaderFragment table, int row, float fraction) throws InterruptedException {
        final ListView list = table.listView;
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > row);
        View child = list.getChildAt(row);
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                list.getWidth() * fraction, child.getTop() + 1, 0);
        shadowOf(list).getOnTouchListener().onTouch(list, down);
        list.performItemClick(child, row, list.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** clicks the item of the popup menu shown last */
    static void clickPopupItem(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /** drags the fragment's slider to the value and lets go */
    static void slide(SeekBarLabelFragment fragment, int value) {
        SeekBar bar = (SeekBar) fragment.getView().findViewById(R.id.seekBar);
        bar.setProgress(value);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** picks the entry of the latest list dialog and confirms */
    static void pickFromList(String entry) {
        Dialog d = dialog();
        ListView list = (ListView) d.findViewById(R.id.id_lst_content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                d.findViewById(R.id.btn_dialog_yes).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no list entry " + entry);
    }
}
