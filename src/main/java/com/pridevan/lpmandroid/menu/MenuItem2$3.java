package com.pridevan.lpmandroid.menu;

import com.pridevan.lpmandroid.activities.BaseActivity;

/**
 * Runs the base menu action and returns false, so this item starts no activity.
 */
public final class MenuItem2$3 implements MenuItem2.NavigationGuard
{
    @Override
    public final boolean allowNavigation(final MenuItem2 menuItem)
    {
        BaseActivity.performMenuAction();
        return false;
    }
}
