package com.pridevan.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

/**
 * Stands in for the maker's own rating-dialog library (not served). It counts the app's launches
 * and keeps the first launch date in preferences; show() asks for a rating only when there were
 * at least minLaunches launches over at least minDays days and the user did not choose "never".
 * The buttons call the listeners the app gives.
 */
public class RateAppDialog {
    private static final String PREFS = "rate_app_dialog";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_NEVER = "never";

    public Context context;
    public int minLaunches;
    public int minDays;
    public String title, explanation, rateNowText, laterText, neverText;
    public String sendCommentText = "Send a comment";
    public DialogInterface.OnClickListener onRateNow, onSendComment, onNever;

    private final Activity activity;
    private final SharedPreferences prefs;

    public RateAppDialog(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** counts this launch, then shows the dialog when the thresholds are reached */
    public void show() {
        long now = System.currentTimeMillis();
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) firstLaunch = now;
        int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCHES, launches).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

        long days = (now - firstLaunch) / (24L * 3600 * 1000);
        if (prefs.getBoolean(KEY_NEVER, false) || launches < minLaunches || days < minDays || activity.isFinishing())
            return;

        final Button sendComment = new Button(context);
        sendComment.setText(sendCommentText);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(explanation)
                .setView(sendComment)
                .setPositiveButton(rateNowText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putBoolean(KEY_NEVER, true).apply();
                        if (onRateNow != null) onRateNow.onClick(d, which);
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (Exception ignored) {
                            // no store app on this device
                        }
                    }
                })
                .setNeutralButton(laterText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putInt(KEY_LAUNCHES, 0).putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton(neverText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putBoolean(KEY_NEVER, true).apply();
                        if (onNever != null) onNever.onClick(d, which);
                    }
                })
                .create();
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onSendComment != null) onSendComment.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
            }
        });
        dialog.show();
    }
}
