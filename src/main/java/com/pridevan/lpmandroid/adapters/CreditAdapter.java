/*
 * Lists an array of Bank.Credit offers, one TextView row per credit, filled from the info_credit
 * format string with its duration and interest. Row count, item and id follow the array, with a
 * null array treated as empty and given an id of -1; rows passed back by the list are reused
 * rather than inflated again.
 */
package com.pridevan.lpmandroid.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.models.Bank;

public final class CreditAdapter extends BaseAdapter implements CursorListAdapter {

    private int selectedPosition = -1;
    /**
     * Kept only so getView can load the info_credit string.
     */
    private Context context;
    private int itemLayout;
    private final LayoutInflater inflater;
    private Bank.Credit[] credits;

    public CreditAdapter(final Context context, final Bank.Credit[] credits) {
        this.context = context;
        this.itemLayout = R.layout.simple_item;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.credits = credits;
    }

    @Override
    public final void setSelectedPosition(final int position) {
        selectedPosition = position;
    }

    @Override
    public final int getCount() {
        return credits != null ? credits.length : 0;
    }

    @Override
    public final Object getItem(final int position) {
        return credits != null ? credits[position] : null;
    }

    @Override
    public final long getItemId(final int position) {
        return credits != null ? credits[position].id : -1;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        TextView itemView;
        if (convertView == null) {
            itemView = (TextView) inflater.inflate(this.itemLayout, parent, false);
        } else {
            itemView = (TextView) convertView;
        }
        // The format string receives duration as its first argument and interests as its second;
        // if it asks for more arguments than these two, String.format throws.
        itemView.setText(String.format(this.context.getString(R.string.info_credit), credits[position].duration, credits[position].interests));
        return itemView;
    }

    @Override
    public final Cursor swapCursor(final Cursor newCursor) {
        return null;
    }
}
