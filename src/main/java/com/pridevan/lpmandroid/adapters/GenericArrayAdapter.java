/*
 * Shows any array as a list of single-line text rows, each holding the element's toString result,
 * inflated from row_single_item and reused when the list hands a row back. A null array gives zero
 * rows.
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

public final class GenericArrayAdapter<T> extends BaseAdapter implements CursorListAdapter {

    private int itemLayout = R.layout.row_single_item;
    private final LayoutInflater inflater;
    private T[] items;

    public GenericArrayAdapter(final Context context, final T[] items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * Selection is not tracked here, so the call is ignored.
     */
    @Override
    public final void setSelectedPosition(final int position) {
    }

    @Override
    public final int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public final Object getItem(final int position) {
        return items != null ? items[position] : null;
    }

    @Override
    public final long getItemId(final int position) {
        // The index serves as the id; no id is taken from the element.
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        TextView itemView;
        if (convertView == null) {
            itemView = (TextView) inflater.inflate(this.itemLayout, parent, false);
        } else {
            itemView = (TextView) convertView;
        }
        // A null element in the array throws here, since toString is called on it directly.
        itemView.setText(items[position].toString());
        return itemView;
    }

    @Override
    public final Cursor swapCursor(final Cursor newCursor) {
        return null;
    }
}
