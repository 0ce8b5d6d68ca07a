/*
 * Lists records for a chosen country in the table that FriendlyMatchBaseActivity provides. A
 * spinner fragment loads the countries that have teams. Picking one stores its row id and reloads
 * availableTeamsTable, whose loader factory builds a RecordIdLoader from that stored id.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.loaders.CountriesWithTeamsCursorLoader;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.RecordIdLoader;
import com.pridevan.lpmandroid.fragments.SpinnerLabelFragment;

import junit.framework.Assert;

public class NotebookForeignActivity extends FriendlyMatchBaseActivity {

    private SpinnerLabelFragment countryFragment;

    /** db item id of the currently selected country */
    private long selectedCountryId = 0;

    /**
     * The column names and view ids are parallel arrays of seven entries each, handed together to
     * setupViews along with the row layout.
     */
    private String[] columns = {
            "player_kind",
            "name",
            "params_avg",
            "goals_scored",
            "birth_year",
            "country_name",
            "on_sale",
    };
    private int[] viewIds = {
            R.id.txt_position,
            R.id.txt_name,
            R.id.txt_params_avg,
            R.id.txt_scored,
            R.id.txt_age,
            R.id.txt_nationality,
            R.id.txt_sold,
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook_foreign);

        setupViews(columns, viewIds, R.layout.row_notebook_foreign);

        countryFragment = (SpinnerLabelFragment)getFragmentManager().findFragmentById(R.id.selected_country);
        Assert.assertNotNull(countryFragment);

        countryFragment.loaderFactory = new CursorLoaderFactory() {
            @Override
            public Loader<Cursor> createLoader() {
                return new CountriesWithTeamsCursorLoader(getAppContext());
            }
        };
        // The adapter starts with no cursor and binds each country's name column to text1; the
        // country loader started next supplies the rows.
        SimpleCursorAdapter countryAdapter = new SimpleCursorAdapter(this, R.layout.simple_item, null,
                new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
        countryFragment.setAdapter(countryAdapter);
        countryFragment.startLoader();
        countryFragment.itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // For a cursor-backed spinner the id is the row's _id, so selectedCountryId holds
                // the country's database id. It stays 0 until the first selection.
                selectedCountryId = id;
                availableTeamsTable.reloadData();
            }
            public void onNothingSelected(AdapterView<?> adapterView) { /*do nothing*/ }
        };
        // The factory reads selectedCountryId each time it creates a loader, so each reload after
        // a selection queries the newly chosen country.
        availableTeamsTable.loaderFactory = new CursorLoaderFactory() {
            @Override
            public Loader<Cursor> createLoader() {
                return new RecordIdLoader(getAppContext(), selectedCountryId);
            }
        };
	}
}
