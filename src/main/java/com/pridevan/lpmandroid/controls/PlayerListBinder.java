/*
 * Turns integer player columns from a cursor into display text for a SimpleCursorAdapter row: a
 * kind label, an age, a status abbreviation, a market flag, the remaining loan time and, for
 * player kind 1 only, a goals pair. Returning false hands any other column back to the adapter's
 * default binding. The age is read from the calendar of GameEngine.getInstance() on every bind.
 */
package com.pridevan.lpmandroid.controls;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.PlayerStatus;

public class PlayerListBinder implements SimpleCursorAdapter.ViewBinder {
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean bound = true;
        // Each branch matches the column by name, so the order of columns in the cursor's
        // projection doesn't matter.
        if (columnIndex == cursor.getColumnIndex("player_kind")) {
            ((TextView) view).setText(GameEngine.getPlayerKindLabel(cursor.getInt(columnIndex)));
        } else if (columnIndex == cursor.getColumnIndex("birth_year")) {
            TextView v = (TextView) view;
            int year = cursor.getInt(columnIndex);
            // The age is the game year minus the birth year, so it follows the game calendar
            // rather than a stored value.
            v.setText(String.valueOf(GameEngine.getInstance().getCalendar().getGameYear() - year));
        } else if (columnIndex == cursor.getColumnIndex("status")) {
            TextView v = (TextView) view;
            int status = cursor.getInt(columnIndex);
            v.setText(PlayerStatus.toAbbreviation(status));
        } else if (columnIndex == cursor.getColumnIndex("on_sale")) {
            TextView v = (TextView) view;
            int status = cursor.getInt(columnIndex);
            // The stored value is one less than the MarketState constant. Anything other than
            // NOT_LISTED or ON_SALE is shown as loan.
            if ( status == GameEngine.MarketState.NOT_LISTED - 1)
                v.setText("");
            else if (status == GameEngine.MarketState.ON_SALE - 1)
                v.setText(BaseActivity.getResString(R.string.lbl_on_transfer_short));
            else
                v.setText(BaseActivity.getResString(R.string.lbl_on_loan_short));
        } else if (columnIndex == cursor.getColumnIndex("loan_time")) {
            TextView v = (TextView) view;
            int loanTime = cursor.getInt(columnIndex);
            // Zero or a negative value leaves the cell blank.
            v.setText(loanTime > 0 ? String.valueOf(loanTime) : "");
        } else if (columnIndex == cursor.getColumnIndex("goals_scored") &&
                cursor.getInt(cursor.getColumnIndex("player_kind")) == 1) {
            // Only kind 1 reaches here, and goals_lost is read from the same row, so 3 scored and
            // 1 lost shows "3 (1)". Other kinds get the default binding.
            TextView v = (TextView) view;
            int scored = cursor.getInt(cursor.getColumnIndex("goals_scored"));
            int lost = cursor.getInt(cursor.getColumnIndex("goals_lost"));
            v.setText(String.format("%d (%d)", scored, lost));
        } else
            bound = false;

        return bound;
    }
}
