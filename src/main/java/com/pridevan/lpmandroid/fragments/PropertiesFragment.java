/*
 * Shows a waiting message that is later replaced by an optional title and a list of key/value
 * rows. The caller builds a KeyValueAdapter and passes it to showItems, which hides the waiting
 * text and shows the list; hideContent hides all three views. The adapter binds each KeyValue's
 * key and value to the first two TextView children of its row layout.
 */
package com.pridevan.lpmandroid.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.models.KeyValue;

import junit.framework.Assert;

public class PropertiesFragment extends Fragment {

    public TextView waitingText;
    public TextView titleText;
    public ListView listView;

    private ViewGroup mainGroup;

    @Override
    public void onDetach() {
        super.onDetach();
        // Only these two references are dropped; showItems and hideContent check isAdded before
        // touching any views.
        listView = null;
        mainGroup = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_properties, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainGroup = (ViewGroup) view.findViewById(R.id.id_main_group);
        Assert.assertNotNull(mainGroup);
        waitingText = (TextView) view.findViewById(R.id.txt_please_wait);
        Assert.assertNotNull(waitingText);
        titleText = (TextView) view.findViewById(R.id.txt_title);
        Assert.assertNotNull(titleText);
        // The title stays hidden until setTitle is called.
        titleText.setVisibility(View.GONE);
        listView = (ListView) view.findViewById(R.id.lst_items);
        Assert.assertNotNull(listView);
        listView.setDivider(null);
    }

    /**
     * No isAdded check here, so the view must already be created.
     */
    public final void setTitle(String title) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }

    public final void showItems(KeyValueAdapter adapter) {
        if (isAdded()) {
            waitingText.setVisibility(View.GONE);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public final void clearBackground() {
        mainGroup.setBackgroundDrawable(null);
    }

    public final void hideContent() {
        if (isAdded()) {
            listView.setVisibility(View.GONE);
            waitingText.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }
    }

    public static final class KeyValueAdapter extends BaseAdapter {

        private KeyValue[] items;
        private final LayoutInflater inflater;

        /**
         * Public so a caller can pick another row layout before rows are inflated. That layout's
         * root must be a ViewGroup with TextViews at child positions 0 and 1.
         */
        public int rowLayout = R.layout.row_properties_fragment_12;

        public KeyValueAdapter(Context ctx, KeyValue[] items) {
            this.items = items;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount() {
            return items.length;
        }

        @Override
        public final Object getItem(int position) {
            return items[position];
        }

        @Override
        public final long getItemId(int position) {
            // Every item returns the same id -1, so the list has no per-item ids.
            return -1;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup row;
            // A recycled row is reused as is, so it keeps the layout it was inflated with even if
            // rowLayout changed later.
            if (convertView == null) {
                row = (ViewGroup) inflater.inflate(rowLayout, parent, false);
            } else {
                row = (ViewGroup) convertView;
            }
            ((TextView) row.getChildAt(0)).setText(items[position].getKey());
            ((TextView) row.getChildAt(1)).setText(items[position].getValue());
            return row;
        }
    }
}
