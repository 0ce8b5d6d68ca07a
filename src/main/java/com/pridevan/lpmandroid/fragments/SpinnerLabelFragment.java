/*
 * Shows a label above a Spinner whose rows come from a CursorAdapter filled by a Loader. The
 * caller supplies loaderFactory and calls setAdapter once the view exists, then startLoader. The
 * LoaderManager callbacks then create the loader through the factory and swap each delivered
 * Cursor into the adapter. Spinner selections are forwarded to itemSelectedListener only while the
 * fragment is added.
 */
package com.pridevan.lpmandroid.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.Styleables;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;

import junit.framework.Assert;

public class SpinnerLabelFragment extends SuperFragment implements LoaderManager.LoaderCallbacks {
    public Spinner spinner;

    public TextView labelView;

    private String label;

    private CursorAdapter cursorAdapter;

    public LinearLayout mainLayout;

    public AdapterView.OnItemSelectedListener itemSelectedListener;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // loaderFactory must be set before startLoader, since the LoaderManager calls this method
        // when the loader is first created.
        Assert.assertNotNull(loaderFactory);
        return this.loaderFactory.createLoader();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final Cursor cursor = (Cursor) data;
        Assert.assertNotNull(cursorAdapter);
        // swapCursor hands back the previous cursor without closing it, leaving its lifetime to
        // the loader that produced it.
        cursorAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Assert.assertNotNull(cursorAdapter);
        // Swapping in null makes the adapter let go of the cursor the loader is about to release,
        // and the spinner shows no rows.
        cursorAdapter.swapCursor(null);
    }


    public CursorLoaderFactory loaderFactory;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        TypedArray a = activity.obtainStyledAttributes(attrs, Styleables.FragmentStyleables.SpinnerLabelFragment);

        // Attribute index 0 is read as the label text.
        CharSequence tmp = a.getText(0);
        if (tmp != null)
            label = tmp.toString();

        a.recycle();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spinner_label, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mainLayout = (LinearLayout) getView().findViewById(R.id.id_main_layout);
        Assert.assertNotNull(mainLayout);

        this.spinner = (Spinner) getView().findViewById(R.id.spinner);
        Assert.assertNotNull(spinner);

        this.labelView = (TextView) getView().findViewById(R.id.txt_label);
        Assert.assertNotNull(labelView);

        // A missing or empty label leaves whatever text the layout already gives the view.
        if (this.label != null && !this.label.isEmpty()) {
            labelView.setText(label);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isAdded()) {
                    if (itemSelectedListener != null)
                        itemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (isAdded()) {
                    if (itemSelectedListener != null)
                        itemSelectedListener.onNothingSelected(parent);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itemSelectedListener = null;
        loaderFactory = null;
        // Dropping the callbacks and the adapter means the fragment keeps no references to
        // host-supplied objects after detach.
        cursorAdapter = null;
    }

    public void setAdapter(CursorAdapter cursorAdapter) {
        // The spinner has to be bound already, so this belongs after onViewCreated.
        this.cursorAdapter = cursorAdapter;
        this.spinner.setAdapter(cursorAdapter);
    }

    public void startLoader() {
        // With id 0, initLoader reuses a loader that already exists under that id instead of
        // creating another, so repeat calls do not start new loads.
        getLoaderManager().initLoader(0, null, this);
    }
}
