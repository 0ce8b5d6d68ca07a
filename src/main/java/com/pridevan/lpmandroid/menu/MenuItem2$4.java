package com.pridevan.lpmandroid.menu;

import com.pridevan.lpmandroid.activities.BaseActivity;

/**
 * Runs the alternate menu action and returns false, so this item starts no activity.
 */
public final class MenuItem2$4 implements MenuItem2.NavigationGuard
{
    @Override
    public final boolean allowNavigation(final MenuItem2 menuItem)
    {
        BaseActivity.performAlternateMenuAction();
        return false;
    }
}
