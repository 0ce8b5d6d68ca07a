/*
 * Shows a cursor-backed table as a header row above a ListView, with row selection, header-column
 * touches and an optional popup menu anchored on a cell. The header layout, adapter, empty message
 * and title are stored in fields when they are set before the fragment has a view, and
 * onViewCreated replays them once a header layout is known. setHeaderLayout builds the header and
 * creates the ListView, so it has to run before setTableAdapter or setEmptyMessage can act on a
 * live view. Data arrives through the LoaderManager callbacks: reloadData restarts loader 0,
 * onCreateLoader asks loaderFactory for the loader, and onLoadFinished swaps the cursor into the
 * adapter. Touch listeners record which header column and half a touch hit, so a following row
 * click can report them to tableListener.
 */
package com.pridevan.lpmandroid.fragments;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.adapters.CursorListAdapter;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.controls.ViewUtils;

import java.util.Hashtable;
import java.util.Map;

import junit.framework.Assert;

/**
 * Implements LoaderCallbacks itself, so this instance is the callback object passed to the
 * LoaderManager in reloadData and by subclasses.
 */
public class TableWithHeaderFragment extends SuperFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Hands the loaded cursor to the adapter, and with no adapter the result is dropped. An
     * exception from the swap is logged by message instead of propagated.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            if (this.adapter != null) {
                Assert.assertNotNull(adapter);
                adapter.swapCursor(cursor);
            }
        } catch (Exception e) {
            BaseActivity.logError(e.getMessage());
        }
    }

    /**
     * onRowClicked receives the adapter position and row id plus the column and half recorded by
     * the last list touch, while onColumnTouched comes from touches on the header.
     */
    public interface TableRowListener {
        void onRowClicked(int rowIndex, long rowID, int colIndex, boolean touchOnLeftHalf);
        void onRowLongClicked(View view, long rowID);
        void onColumnTouched(int colIndex);
    }

    /**
     * Returns the first child whose horizontal span, left edge to left plus width inclusive,
     * contains the event's x, or -1 when none does; for children at left 0 width 100 and left 100
     * width 50, x 100 gives 0 because the first match wins, x 120 gives 1 and x 160 gives -1.
     */
    protected static int columnAt(ViewGroup view, MotionEvent event) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (event.getX() >= view.getChildAt(i).getLeft() && event.getX() <= (view.getChildAt(i).getLeft() + view.getChildAt(i).getWidth())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This and the next two methods set the root content view to VISIBLE, GONE or INVISIBLE, and
     * each does nothing until onViewCreated has found mainLayout.
     */
    public final void showMainLayout() {
        if (mainLayout != null) mainLayout.setVisibility(View.VISIBLE);
    }

    public final void hideMainLayout() {
        if (mainLayout != null) mainLayout.setVisibility(View.GONE);
    }

    public final void makeMainLayoutInvisible() {
        if (mainLayout != null) mainLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Written by the touch listeners and read by the item click listener; touchedColumn is -1 when
     * no header column matched. The boolean is true when the touch x is less than the view's left
     * plus half its width, and it is passed on as the touchOnLeftHalf argument.
     */
    private boolean touchedRightHalf = false;
    private int touchedColumn = -1;
    /**
     * selectedRow is the row view that currently has the selector background, kept so the next
     * click or clearSelection can reset it.
     */
    private View mainLayout, selectedRow = null;
    /**
     * Both keep the last value set so onViewCreated can reapply it to a new view.
     */
    private String emptyMessage, title;
    // set just an ID in here and when the view gets created, we'll build the header to parentLayout
    private int pendingHeaderLayout = -1;
    /**
     * Kept apart from listView's adapter so loader results and the replay in onViewCreated can
     * reach it before the list exists.
     */
    private CursorListAdapter adapter;
    public CursorLoaderFactory loaderFactory;
    /**
     * Null until setHeaderLayout runs with a view present, since the list is created there.
     */
    public ListView listView;
    /**
     * Holds the header at child 0 and the list at child 1.
     */
    ViewGroup parentLayout;
    public TableRowListener tableListener;
    public View headerView;

    /**
     * The title is always stored, and the label is updated and made visible only when the view
     * exists. The assert fails if the layout has no title label.
     */
    public final void setTitle(String title) {
        this.title = title;
        if (isAdded() && getView() != null) {
            TextView lblTitle = (TextView) getView().findViewById(R.id.id_table_title);
            Assert.assertNotNull(lblTitle);
            lblTitle.setText(title);
            lblTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one enabled state to the list, the header and their container through
     * ViewUtils.setEnabledAlpha.
     */
    public final void setContentEnabled(boolean isEnabled) {
        ViewUtils.setEnabledAlpha(listView, isEnabled);
        ViewUtils.setEnabledAlpha(headerView, isEnabled);
        ViewUtils.setEnabledAlpha(parentLayout, isEnabled);
    }

    /**
     * A cursor adapter's getItem moves its cursor to the given position and returns it, so the
     * column is read from that row. Any other item type throws IllegalArgumentException, and
     * listView must already have an adapter.
     */
    public final String getStringValue(int index, final String columnName) {
        Object item = listView.getAdapter().getItem(index);
        if (item instanceof Cursor) {
            Cursor cursor = (Cursor) item;
            return cursor.getString(cursor.getColumnIndex(columnName));
        } else {
            throw new IllegalArgumentException("Unable to read a value from: '" + item + "' at index: " + index + ", column name: " + columnName);
        }
    }

    /**
     * Same lookup as getStringValue, reading the column as an int.
     */
    public final int getIntValue(int index, final String columnName) {
        Object item = listView.getAdapter().getItem(index);
        if (item instanceof Cursor) {
            Cursor cursor = (Cursor) item;
            return cursor.getInt(cursor.getColumnIndex(columnName));
        } else {
            throw new IllegalArgumentException("Unable to read a value from: '" + item + "' at index: " + index + ", column name: " + columnName);
        }
    }

    /**
     * For a cursor adapter the returned item is the cursor moved to that position.
     */
    public final Object getItemAt(int index) {
        return listView.getAdapter().getItem(index);
    }

    /**
     * Inflates without attaching, then replaces the layout params with full width, wrapped height
     * and control_margin on the left, right and bottom sides, with no top margin.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_table_with_header, container, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(R.dimen.control_margin);
        params.setMargins(margin, 0, margin, margin);
        v.setLayoutParams(params);

        return v;
    }

    /**
     * Drops the listener, loader factory and popup menu, so afterwards onCreateLoader returns null
     * and reloadData does nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        tableListener = null;
        loaderFactory = null;
        popupMenu = null;
    }

    /**
     * If the header is TextView, you can set its text
     */
    public final void setHeaderText(String headerText) {
        // Only valid when the inflated header root is a TextView, whose text is then centred; any
        // other header type throws.
        if (headerView instanceof TextView) {
            ((TextView) headerView).setText(headerText);
            ((TextView) headerView).setGravity(Gravity.CENTER);
        } else {
            throw new IllegalArgumentException("Wrong type of header: " + headerView.getClass().getCanonicalName());
        }
    }

    /*
        Called when a column of the header is touched
     */
    public void onRowSelected(int colIndex, boolean touchOnLeftHalf) {}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up on each view creation, so the show and hide methods act on the current view.
        mainLayout = view.findViewById(R.id.id_main_layout);

        // Replays settings stored before the view existed. The header goes first because it
        // creates listView, which setEmptyMessage and setTableAdapter use. This only runs when a
        // header layout was set, so values stored without a header layout are not applied here.
        if (this.pendingHeaderLayout != -1) {
            setHeaderLayout(this.pendingHeaderLayout);
            if (emptyMessage != null) setEmptyMessage(emptyMessage);
            if (adapter != null) {
                setTableAdapter(adapter);
                // setTableAdapter only attaches the adapter, so the loader is restarted to fill it
                // for the new view.
                reloadData();
            }
            if (title != null) setTitle(title);
        }
    }

    /**
     * @param header layout of the header; its root can be a TextView or a ViewGroup
     */
    public final void setHeaderLayout(int header) {
        // Stored before the view check so that onViewCreated can build the header if the view is
        // created later.
        this.pendingHeaderLayout = header;
        if (isAdded() && getView() != null) {
            // Inflating with a null root discards the header root's own layout params, and addView
            // below gives it full width and wrapped height.
            LayoutInflater inflater = (LayoutInflater) getView().getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(header, null);
            // Only a TextView or ViewGroup root is accepted, and any other view type throws at the
            // end of this method.
            if (headerView instanceof TextView || headerView instanceof ViewGroup) {
                headerView.setPadding(padding, padding, padding, padding);
                headerView.setOnTouchListener(new View.OnTouchListener() {
                    public final boolean onTouch(View v, MotionEvent event) {
                        if (isAdded()) {
                            // Local to this listener: a TextView header counts as column 0, and a
                            // ViewGroup header uses columnAt and skips both callbacks when the
                            // touch hits no child. The touchedColumn field keeps its value.
                            int touchedColumn = 0;
                            if (v instanceof ViewGroup) touchedColumn = columnAt((ViewGroup) v, event);
                            if (touchedColumn != -1) {
                                // Uses the same midpoint test as the list listener and passes the
                                // result to onRowSelected as its touchOnLeftHalf argument.
                                touchedRightHalf = (event.getX() < v.getLeft() + v.getWidth() / 2);
                                onRowSelected(touchedColumn, touchedRightHalf);
                                if (tableListener != null) {
                                    tableListener.onColumnTouched(touchedColumn);
                                }
                            }
                        }
                        // Returning false leaves the touch unconsumed.
                        return false;
                    }
                });

                parentLayout = (ViewGroup) getView().findViewById(R.id.linear_layout_parent);
                // hide the sample header
                getView().findViewById(R.id.sample_header).setVisibility(View.GONE);
                // Index 0 places the header above the list, which is inserted at index 1.
                parentLayout.addView(headerView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Only direct TextView children get the label style, and nested views keep their
                // own.
                if (headerView instanceof ViewGroup) {
                    ViewGroup headerViewGroup = (ViewGroup) headerView;
                    for (int i = 0; i < headerViewGroup.getChildCount(); i++) {
                        View v = headerViewGroup.getChildAt(i);
                        if (v instanceof TextView) {
                            ((TextView) v).setTextAppearance(getView().getContext(), R.style.LabelTheme);
                        }
                    }
                } else if (headerView instanceof TextView) {
                    ((TextView) headerView).setTextAppearance(getView().getContext(), R.style.LabelTheme);
                }

                // The list is created in code, which is why listView stays null until a header
                // layout is applied.
                listView = new ListView(getView().getContext());
                listView.setPadding(padding, padding, padding, padding);
                parentLayout.addView(listView, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // remember the touched column and half before the touch is delivered to the list
                listView.setOnTouchListener(new View.OnTouchListener() {
                    // Hit-tests the header's columns with the list touch's x, so the list cells
                    // must line up with the header columns, and a plain TextView header reports
                    // column 0. Returning false lets the list go on to fire the item click, which
                    // reads these fields.
                    public final boolean onTouch(View v, MotionEvent event) {
                        if (isAdded()) {
                            if (headerView instanceof ViewGroup) {
                                touchedColumn = columnAt((ViewGroup) headerView, event);
                            } else {
                                touchedColumn = 0;
                            }
                            touchedRightHalf = (event.getX() < v.getLeft() + v.getWidth() / 2);
                        }
                        return false;
                    }
                });
                // and continue with click
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> adapterView, View view, int index, long rowID) {
                        if (isAdded()) {
                            // The adapter keeps the selected position because row views are
                            // recycled, while selectedRow only covers the view that is on screen
                            // now.
                            if (adapterView.getAdapter() instanceof CursorListAdapter) {
                                ((CursorListAdapter) adapterView.getAdapter()).setSelectedPosition(index);
                            }
                            // Clears the previous row's background before the clicked row is
                            // highlighted.
                            if (selectedRow != null) {
                                selectedRow.setBackgroundResource(0);
                            }
                            selectedRow = view;
                            selectedRow.setBackgroundResource(R.drawable.selector_list_view);
                            if (tableListener != null) {
                                tableListener.onRowClicked(index, rowID, touchedColumn, touchedRightHalf);
                            }
                            listView.invalidate();
                        }
                    }
                });
                // and long click
                listView.setLongClickable(true);
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long rowID) {
                        if (isAdded()) {
                            if (tableListener != null) {
                                tableListener.onRowLongClicked(view, rowID);
                            }
                        }
                        // Returning false does not mark the long press as handled.
                        return false;
                    }
                });
            } else {
                throw new IllegalArgumentException("Wrong type of the Header View: " + headerView.getClass().getCanonicalName());
            }
        } else {
            this.pendingHeaderLayout = header;
        }
    }

    /**
     * SimpleCursorAdapter that gives the row at selectedPosition the selector background and
     * clears the background on every other row, so reused views keep no stale highlight. It starts
     * with no cursor and flags 0, and the cursor comes later through swapCursor.
     */
    public static class HighlightingCursorAdapter extends SimpleCursorAdapter implements CursorListAdapter {
        /**
         * -1 means no row is selected.
         */
        private int selectedPosition = -1;

        public HighlightingCursorAdapter(Context context, int layout, String[] from, int[] to) {
            super(context, layout, null, from, to, 0);
        }

        @Override
        public final void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView binds the row, then highlightRow runs with the adapter position,
            // matching what bindView set from the cursor position.
            View v = super.getView(position, convertView, parent);

            highlightRow(position, v);

            return v;
        }

        private void highlightRow(int index, View view) {
            if (selectedPosition == index) {
                view.setBackgroundResource(R.drawable.selector_list_view);
            } else {
                view.setBackgroundResource(0);
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The highlight is set from the cursor's current position before the column values are
            // bound.
            highlightRow(cursor.getPosition(), view);

            super.bindView(view, context, cursor);
        }
    }

    /**
     * Resets the adapter to no selection and forgets the highlighted row view, and does nothing
     * before the list has an adapter. reloadData calls this before restarting the loader because
     * positions can change with new data.
     */
    public final void clearSelection() {
        if (listView != null && listView.getAdapter() != null) {
            ((CursorListAdapter)listView.getAdapter()).setSelectedPosition(-1);
            if (selectedRow != null) {
                selectedRow.setBackgroundResource(0);
            }
            selectedRow = null;
        }
    }

    /**
     * The message is always stored, and with a view present it becomes the text of the list's
     * empty view, which the list shows when the adapter has no rows. listView must exist at that
     * point, so the header layout has to be set first.
     */
    public final void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
        if (isAdded() && getView() != null) {
            TextView lblNoDataView = (TextView) getView().findViewById(R.id.lbl_no_data_view);
            lblNoDataView.setText(emptyMessage);
            listView.setEmptyView(lblNoDataView);
        } else {
            this.emptyMessage = emptyMessage;
        }
    }

    /**
     * Null before the list exists.
     */
    public final ListAdapter getTableAdapter() {
        return listView != null ? listView.getAdapter() : null;
    }

    /**
     * Always stored so the loader callbacks and onViewCreated can use it, and attached only when
     * the view exists, which then requires a built header.
     */
    public final void setTableAdapter(CursorListAdapter adapter) {
        this.adapter = adapter;
        if (isAdded() && getView() != null) {
            if (headerView == null) throw new IllegalArgumentException("Table's header is not defined!");
            Assert.assertNotNull(listView);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Ignores id and args, takes the loader from loaderFactory and returns null when no factory is
     * set.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (loaderFactory == null) return null;
        Assert.assertNotNull(loaderFactory);
        return loaderFactory.createLoader();
    }

    /**
     * The loader is being reset, so the adapter stops referencing its cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (this.adapter != null) {
            Assert.assertNotNull(adapter);
            adapter.swapCursor(null);
        }
    }

    /**
     * restartLoader drops the current loader and builds a new one through onCreateLoader, so a
     * factory whose output depends on changed state takes effect. An attached fragment, an adapter
     * and a loader factory are all required, otherwise nothing happens.
     */
    public final void reloadData() {
        if (isAdded() && adapter != null && loaderFactory != null) {
            if (getLoaderManager() != null) {
                clearSelection();
                getLoaderManager().restartLoader(0, null, this);
            }
        }
    }

    /*
        Popup menu
     */
    private PopupMenu popupMenu;
    /**
     * Maps each menu item id to its listener; preparePopupMenu makes a new map and dismissal
     * clears it.
     */
    private Map<Integer, PopupMenu.OnMenuItemClickListener> popupItemListeners;

    /**
     * position is an adapter position turned into a visible child index, so with first visible
     * position 10, position 12 is child 2, and when that row is a ViewGroup the anchor is its
     * colIndex child. Returns false, leaving no menu prepared, when the row or cell is not on
     * screen.
     */
    public final boolean preparePopupMenu(int position, int colIndex) {
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(colIndex);
        }
        popupMenu = view == null ? null : new PopupMenu(getView().getContext(), view);
        if (popupMenu != null) {
            popupItemListeners = new Hashtable<>();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem menuItem) {
                    // Dispatches by item id, and an id without a listener reports the click as
                    // unhandled.
                    if (isAdded() && popupItemListeners != null) {
                        PopupMenu.OnMenuItemClickListener listener = popupItemListeners.get(menuItem.getItemId());
                        return listener != null && listener.onMenuItemClick(menuItem);
                    }
                    return false;
                }
            });
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public final void onDismiss(PopupMenu popupMenu1) {
                    // dispose the popup menu and their listeners just to make sure that they are not used anymore
                    popupMenu = null;
                    popupItemListeners = null;
                }
            });
        }
        return popupMenu != null;
    }

    /**
     * Ids start at 1 and grow with the map size, and the same value sets the item order, so items
     * appear in the order added and the third gets id 3. Throws unless preparePopupMenu succeeded
     * and the menu has not been dismissed since.
     */
    public final void addPopupItem(String title, PopupMenu.OnMenuItemClickListener listener) {
        if (popupMenu != null) {
            int itemID = popupItemListeners.size() + 1;
            popupMenu.getMenu().add(Menu.NONE, itemID, itemID, title);
            popupItemListeners.put(itemID, listener);
        } else {
            throw new IllegalArgumentException("You need to prepare a popup menu first!");
        }
    }

    /**
     * Does nothing when the fragment is not added, and throws when no menu is prepared.
     */
    public final void showPopupMenu() {
        if (isAdded()) {
            if (popupMenu != null) {
                popupMenu.show();
            } else {
                throw new IllegalArgumentException("You need to prepare a popup menu first!");
            }
        }
    }

    /**
     * Padding in pixels applied to all four sides of the header and the list.
     */
    private static int padding = 5;
}
