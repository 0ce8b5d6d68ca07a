package com.pridevan.lpmandroid.menu;

/**
 * Always allows, so launch proceeds as if there were no guard.
 */
public final class MenuItem2$2 implements MenuItem2.NavigationGuard
{
    @Override
    public final boolean allowNavigation(final MenuItem2 menuItem)
    {
        return true;
    }
}
