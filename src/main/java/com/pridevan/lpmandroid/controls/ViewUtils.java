package com.pridevan.lpmandroid.controls;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ViewUtils {
    private static float disabledAlpha = 0.3f;

    // Set the enabled property value and alpha transparency for a view
    public static void setEnabledAlpha(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            // Alpha follows isEnabled() after the call, so disabled views are drawn at 0.3
            // opacity.
            view.setAlpha(view.isEnabled() ? 1f : disabledAlpha);
        }
    }

    // Set the text color for all text views in a layout
    public static void setChildrenTextColor(LinearLayout parent, int color) {
        // Only direct children are checked; TextViews nested in child layouts keep their color.
        for (int i=0; i<parent.getChildCount(); i++) {
            View chview = parent.getChildAt(i);
            if (chview instanceof TextView)
                ((TextView) chview).setTextColor(color);
        }
    }
}
