package com.pridevan.lpmandroid.activities;

import android.content.Intent;

/**
 * Lets a menu item add to the Intent it starts (extras, flags) each time it is used.
 */
public interface IMenuIntentAdjuster {
    void onAdjust(Intent intent);
}
