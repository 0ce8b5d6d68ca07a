/*
 * Binds an array of menu groups to an expandable list: each group row shows the group title, and
 * each child row shows an item title and carries its own click listener. Sizes come from
 * getGroupCount and getChildrenCount, and rows from getGroupView and getChildView, which reuse any
 * view the list passes in.
 */
package com.pridevan.lpmandroid.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.menu.MenuItem2;

/**
 * Two-level menu: groups hold arrays of MenuItem2, and tapping a child runs its navigate.
 */
public final class ExpandableMenuAdapter extends BaseExpandableListAdapter {

    private MenuItem2.MenuGroup[] groups;
    private LayoutInflater inflater;

    public ExpandableMenuAdapter(final LayoutInflater inflater, final MenuItem2.MenuGroup[] groups) {
        this.groups = groups;
        this.inflater = inflater;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.groups[groupPosition].items[childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All child and group ids are 0; hasStableIds returns false, so the list does not rely on
        // ids to track rows.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final MenuItem2 item = this.groups[groupPosition].items[childPosition];

        if (convertView == null) {
            // Inflated without a parent, so the inflater does not apply the root layout parameters
            // from row_menu_child.
            convertView = this.inflater.inflate(R.layout.row_menu_child, null);
        }

        TextView item_text = (TextView) convertView.findViewById(R.id.txt_child_name);
        item_text.setText(item.title);
        // The listener is set on every bind, not only at inflation, so a reused row runs navigate
        // for the item it now shows rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.navigate();
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getGroupCount, this assumes the groups array is set.
        return this.groups[groupPosition].items.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.length : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.row_menu_parent, null);
        }
        final MenuItem2.MenuGroup group = (MenuItem2.MenuGroup)getGroup(groupPosition);

        TextView item_text = (TextView) convertView.findViewById(R.id.txt_parent_name);
        item_text.setText(group.title);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves as not selectable; taps still reach the item through the
        // listener attached in getChildView.
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
