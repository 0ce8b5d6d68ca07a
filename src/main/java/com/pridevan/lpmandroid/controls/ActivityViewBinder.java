/*
 * Binds two views of each activity row from a Cursor and returns false for any other view, so
 * SimpleCursorAdapter binds that view itself. The check image compares the row's _ID with the id
 * stored for the row's category in the SparseIntArray given to the constructor. The cost text is
 * scaled by the engine's current price factor.
 */
package com.pridevan.lpmandroid.controls;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.format.AppUtils;

public final class ActivityViewBinder implements SimpleCursorAdapter.ViewBinder{
    public ActivityViewBinder(SparseIntArray checkedIds) {
        this.checkedIds = checkedIds;
    }
    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean res = true;
        if(view.getId() == R.id.id_activ_short){
            int category = cursor.getInt(cursor.getColumnIndex("category"));
            int actTypeId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            // SparseIntArray.get returns 0 for a category with no entry, so then no row with a
            // positive _ID is checked.
            if(checkedIds.get(category) == actTypeId){
                ((ImageView) view).setImageResource(R.drawable.check);
            } else {
                ((ImageView) view).setImageBitmap(null);
            }
        } else if(view.getId() == R.id.id_cost){
            int iCost = cursor.getInt(cursor.getColumnIndex("cost"));
            // The int cast truncates: a cost of 150 with a factor of 1.25 gives 187.
            iCost = (int)(iCost * GameEngine.getInstance().getPriceFactor());
            ((TextView) view).setText(AppUtils.formatCurrency(iCost));
        } else res = false;
        return res;
    }

    private SparseIntArray checkedIds;
}
