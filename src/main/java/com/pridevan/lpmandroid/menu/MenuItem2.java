/*
 * Describes a menu entry that opens a BaseActivity subclass with startActivityForResult, passing
 * the title, a background drawable id, optional key/value extras and an optional intent adjuster.
 * The static groups and current fields hold the menu tree and the item that resumeCurrent
 * navigates back to. navigate defers to a NavigationGuard whenever one is set. ConfirmNewGameGuard
 * asks first and relaunches on confirmation, the two menu action guards run a BaseActivity action
 * instead of navigating, and AllowingGuard lets it through.
 */
package com.pridevan.lpmandroid.menu;

import android.content.DialogInterface;
import android.content.Intent;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.activities.BeginningActivity;
import com.pridevan.lpmandroid.activities.GamesDataActivity;
import com.pridevan.lpmandroid.activities.IMenuIntentAdjuster;
import com.pridevan.lpmandroid.activities.PurchasesActivity;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.models.AppSettings;

import java.io.Serializable;
import java.util.AbstractMap;

import junit.framework.Assert;

public final class MenuItem2
{
    public String title;
    private int backgroundId;
    private Class<? extends BaseActivity> activity;
    /**
     * Each element must be an AbstractMap.SimpleImmutableEntry with a String key and a
     * Serializable value, or launch fails with a ClassCastException.
     */
    private Object[] extras;
    /**
     * Passed to startActivityForResult; the shorter constructors use 1.
     */
    private int requestCode;
    private NavigationGuard guard;
    private IMenuIntentAdjuster adjuster;

    public static MenuGroup[] groups;
    public static MenuItem2 current;

    public static final class MenuGroup
    {
        public MenuGroup(String title, MenuItem2[] items)
        {
            this.title = title;
            this.items = items;
        }
        public String title;
        public MenuItem2[] items;
    }

    /**
     * Only this constructor takes a guard. The public ones pass null, so their items navigate
     * without one.
     */
    private MenuItem2(String title, int backgroundId, Class<? extends BaseActivity> activity, Object[] extras,
                      int requestCode, NavigationGuard guard)
    {
        this.title = title;
        this.activity = activity;
        this.extras = extras;
        this.requestCode = requestCode;
        this.guard = guard;
        this.backgroundId = backgroundId;
    }

    public MenuItem2(String title, Class<? extends BaseActivity> activity, Object[] extras,
                     int requestCode, IMenuIntentAdjuster adjuster)
    {
        this(title, 0, activity, extras, requestCode, null);
        this.adjuster = adjuster;
    }

    public MenuItem2(String title, Class<? extends BaseActivity> activity)
    {
        this(title, 0, activity, null, 1, null);
    }

    /**
     * The byte argument is ignored and only selects this overload, which sets the background_match
     * drawable.
     */
    public MenuItem2(String title, Class<? extends BaseActivity> activity, byte doNothing)
    {
        this(title, R.drawable.background_match, activity, null, 1, null);
    }

    public static MenuItem2 createPurchases()
    {
        return new MenuItem2(BaseActivity.getResString(R.string.menu_purchases), PurchasesActivity.class);
    }

    public static MenuItem2 createNewGame()
    {
        return new MenuItem2(BaseActivity.getResString(R.string.menu_new_game), BeginningActivity.class);
    }

    /**
     * The extra carries the key INTENT_PARAM_START_NEW_GAME with an empty string as its value.
     */
    public static MenuItem2 createNewGameStart()
    {
        return new MenuItem2(BaseActivity.getResString(R.string.menu_new_game), BeginningActivity.class,
                new Object [] { new AbstractMap.SimpleImmutableEntry<String, String>("INTENT_PARAM_START_NEW_GAME", "") },
                    1, null);
    }

    /**
     * Does nothing while GameEngine is locked or no item is current. Otherwise it re-opens the
     * current item and then notifies GameEngine with onMenuResumed.
     */
    public static void resumeCurrent()
    {
        if (!GameEngine.isLocked())
        {
            if (current != null)
            {
                current.navigate();
                GameEngine.getInstance().onMenuResumed();
            }
        }
    }

    public final void navigate()
    {
        // Without a guard, navigation is allowed outright. With one, launch gets false and lets
        // the guard decide.
        launch(guard == null);
    }

    public final void launch(boolean isNavigationAllowed)
    {
        // A null activity class, or no current activity to start from, means nothing is launched;
        // the latter is only logged as a warning.
        if (activity != null)
        {
            if (BaseActivity.getCurrentActivity() == null)
                BaseActivity.logWarning("Strange: SuperActivity.getCurrentActivity() == null in navigate()");
            else
            {
                Assert.assertNotNull(activity);
                Assert.assertNotNull(BaseActivity.getCurrentActivity());

                if (isNavigationAllowed || guard == null || guard.allowNavigation(this))
                {
                    String callerActivity = activity.getSimpleName();

                    // The target's simple class name is recorded in BaseActivity and
                    // GamesDataActivity before the intent is sent.
                    BaseActivity.setNextActivityName(callerActivity);
                    GamesDataActivity.setLastActivityName(callerActivity);

                    Intent intent = new Intent(BaseActivity.getCurrentActivity(), activity);

                    intent.putExtra("ACTIVITY_EXTRA_TITLE", title);
                    intent.putExtra("BACKGROUND_ID", backgroundId);

                    if (this.extras != null)
                    {
                        for (Object extra : extras)
                        {
                            AbstractMap.SimpleImmutableEntry entry = (AbstractMap.SimpleImmutableEntry) extra;
                            intent.putExtra((String) entry.getKey(), (Serializable) entry.getValue());
                        }
                    }

                    // The adjuster runs after the standard extras are put, so any extra it puts
                    // under the same key replaces theirs.
                    if (adjuster != null) adjuster.onAdjust(intent);

                    BaseActivity.getCurrentActivity().startActivityForResult(intent, requestCode);
                }
            }
        }
    }

    @Override
    public final String toString()
    {
        return title;
    }

    public interface NavigationGuard
    {
        public boolean allowNavigation(MenuItem2 destination);
    }

    /**
     * Always returns false, so the first launch stops while the dialog is open. On confirmation it
     * clears a game in progress, marks none as running and calls launch(true), which skips the
     * guard so the dialog does not reappear. With no current activity, no dialog is shown and
     * navigation stays blocked.
     */
    public static final class ConfirmNewGameGuard implements NavigationGuard
    {
        @Override
        public final boolean allowNavigation(final MenuItem2 menuItem)
        {
            BaseActivity activity = BaseActivity.getCurrentActivity();

            if (activity != null)
            {
                activity.showConfirmDialog(BaseActivity.getResString(R.string.confirm_start_new_game),
                    new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        if (AppSettings.isGameInProgress())
                            GameEngine.getInstance().clearGameState();

                        AppSettings.setGameInProgress(false);
                        menuItem.launch(true);
                    }
                }, null);
            }

            return false;
        }
    }

    public static final class AllowingGuard implements NavigationGuard
    {
        @Override
        public final boolean allowNavigation(final MenuItem2 menuItem)
        {
            return true;
        }
    }

    /**
     * Runs BaseActivity.performMenuAction in place of navigation and always blocks the launch.
     */
    public static final class MenuActionGuard implements NavigationGuard
    {
        @Override
        public final boolean allowNavigation(final MenuItem2 menuItem)
        {
            BaseActivity.performMenuAction();
            return false;
        }
    }

    /**
     * Same as MenuActionGuard, but runs performAlternateMenuAction.
     */
    public static final class AlternateMenuActionGuard implements NavigationGuard
    {
        @Override
        public final boolean allowNavigation(final MenuItem2 menuItem)
        {
            BaseActivity.performAlternateMenuAction();
            return false;
        }
    }
}
