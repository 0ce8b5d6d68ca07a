/*
 * Shows a fixed array of Bank objects in a list, one TextView row per bank carrying its name,
 * inflated from the simple item layout. The list widget asks getCount for the size and getView for
 * each visible row, handing back old rows for reuse; a null array gives an empty list. No cursor
 * is involved, so swapCursor does nothing and returns null.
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

public final class BankAdapter extends BaseAdapter implements CursorListAdapter {

    /**
     * Minus one means no row has been chosen; setSelectedPosition overwrites it with whatever
     * index the caller passes.
     */
    private int selectedPosition = -1;
    private int itemLayout = R.layout.simple_item;
    private final LayoutInflater inflater;
    private Bank[] banks;

    public BankAdapter(final Context context, final Bank[] banks) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.banks = banks;
    }

    @Override
    public final void setSelectedPosition(final int position) {
        selectedPosition = position;
    }

    @Override
    public final int getCount() {
        return banks != null ? banks.length : 0;
    }

    @Override
    public final Object getItem(final int position) {
        return banks != null ? banks[position] : null;
    }

    @Override
    public final long getItemId(final int position) {
        // Row ids come from the bank's own id, or -1 when there is no array.
        return banks != null ? banks[position].getId() : -1;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        TextView itemView;
        if (convertView == null) {
            itemView = (TextView) inflater.inflate(this.itemLayout, parent, false);
        } else {
            itemView = (TextView) convertView;
        }
        itemView.setText(banks[position].getName());
        return itemView;
    }

    @Override
    public final Cursor swapCursor(final Cursor newCursor) {
        return null;
    }
}
