/*
 * Formats integer cursor columns for display and returns false for any other column, so
 * SimpleCursorAdapter binds that one itself. A result factor or remaining contract that is zero or
 * negative shows as blank. The league value -1 shows as blank, 0 shows the foreign-league label,
 * and any other value is looked up by number in the engine's league info.
 */
package com.pridevan.lpmandroid.controls;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;

// Binds the result factor, remaining contract and league columns
public final class MatchInfoViewBinder implements SimpleCursorAdapter.ViewBinder{
    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean res = true;

        // Columns are matched by comparing index numbers, not view ids. A column missing from the
        // cursor yields -1, which no bound columnIndex equals, so its branch is skipped.
        if(columnIndex == cursor.getColumnIndex("result_factor")){
            TextView txtResultFactor = (TextView)view;
            int value = cursor.getInt(columnIndex);
            if(value <= 0)
                txtResultFactor.setText("");
            else
                txtResultFactor.setText(String.valueOf(value));
        } else if(columnIndex == cursor.getColumnIndex("contract_remaining")){
            TextView txtContractRemaining = (TextView)view;
            int value = cursor.getInt(columnIndex);
            if(value <= 0)
                txtContractRemaining.setText("");
            else
                txtContractRemaining.setText(GameEngine.formatContractDuration(value));
        } else if(columnIndex == cursor.getColumnIndex("league")){
            TextView txtLeague = (TextView)view;
            int value = cursor.getInt(columnIndex);
            if(value == -1)
                txtLeague.setText("");
            else if(value == 0)
                txtLeague.setText(R.string.lbl_coach_league_foreign);
            else
                txtLeague.setText(GameEngine.getInstance().leaguesInfo.getInfo(value).name);
        } else res = false;
        return res;
    }
}
