package com.pridevan.lpmandroid.menu;

import android.content.DialogInterface;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.models.AppSettings;

/**
 * Asks for confirmation before navigating and always returns false, so the first launch starts
 * nothing.
 */
public final class MenuItem2$1 implements MenuItem2.NavigationGuard
{
    @Override
    public final boolean allowNavigation(final MenuItem2 menuItem)
    {
        BaseActivity activity = BaseActivity.getCurrentActivity();

        // Without a current activity no dialog appears and navigation is dropped.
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
                    // Relaunches with true so this guard is not asked again.
                    menuItem.launch(true);
                }
            }, null);
        }

        return false;
    }
}
