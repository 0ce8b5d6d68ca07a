/*
 * Shows two database-backed tables of advertising: a per-kind summary of slots, occupancy and
 * income, and a list of individual contracts. onCreate closes the screen when no database is open;
 * otherwise it sets up the summary table first and then the contract table. Each table gets a
 * cursor adapter whose view binder turns raw ids and integers into advertisement names and
 * formatted currency. Each also gets a listener that turns header touches into a new sort column,
 * and a loader factory that builds its cursor loader from the current sort fields. The sort fields
 * are state shared between the touch listeners, which write them, and the loader factories, which
 * read them.
 */
package com.pridevan.lpmandroid.activities;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.AdvertisementOccupancyCursorLoader;
import com.pridevan.lpmandroid.loaders.AdvertisementsCursorLoader;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Advertisement;

import junit.framework.Assert;

/**
 * Activity responsible for managing advertising contracts
 */
public class AdvertisingActivity extends BaseActivity {
	/**
	 * Kept as a field so the summary listener and loader factory can reach it; the contract table
	 * is held only in a local captured by its own callbacks.
	 */
	private TableWithHeaderFragment summaryFragment;
	/**
	 * Column handed to the summary loader; null until a sortable summary header is touched.
	 */
	private String summarySortColumn = null;
	/**
	 * Sort state for the contract table only: the column name, the direction, and the index of the
	 * last touched header, where -1 means none yet, so the first touch never flips the direction.
	 */
	private String contractSortColumn = null;
	private boolean sortAscending = true;
	private int lastSortIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertising);
		// Without an open database, finish is called and the return skips all table setup.
		if (! LpmDatabase.isDatabaseOpen()) {
			finish();
			return;
		}

		initViews();

		setupSummaryFragment();
		setupContractsFragment();
	}

	/**
	 * Sets up the contract listing view
	 */
	private synchronized void setupContractsFragment() {
		final TableWithHeaderFragment fragment = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.id_frag_adv_contracts);
		Assert.assertNotNull(fragment);

		fragment.setHeaderLayout(R.layout.row_advertisement_contracts);
		fragment.setEmptyMessage(getString(R.string.msg_no_contracts));
		// contractColumns and contractViewIds are parallel arrays, so contractColumns[i] feeds the
		// view contractViewIds[i].
		TableWithHeaderFragment.HighlightingCursorAdapter adapter = new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.row_advertisement_contracts, contractColumns, contractViewIds);
		final String myTeamName = GameEngine.getInstance().teamName;
		// Returning false hands a view back to the adapter's default text binding; capacity and
		// remaining duration always take that path, and the company name does too unless it is the
		// player's team.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean result = false;
				if (view.getId() == R.id.id_company_name) {
					TextView txtView = (TextView) view;
					String name = cursor.getString(cursor.getColumnIndex("name"));
					// The player's own team is marked with a leading asterisk, so a team named
					// Rovers shows as *Rovers.
					if ((name != null) && name.equals(myTeamName)) {
						txtView.setText("*" + name);
						result = true;
					}
				}

				if (view.getId() == R.id.id_amount_money) {
					TextView txtAmount = (TextView)view;
					// The stored integer is shown through AppUtils.formatCurrency rather than as a
					// raw number.
					int amountCents = cursor.getInt(cursor.getColumnIndex("income"));
					txtAmount.setText(AppUtils.formatCurrency(amountCents));
					result = true;
				} else if(view.getId() == R.id.id_txt_adv_kind) {
					TextView txtKind = (TextView) view;
					// misc_int holds an advertisement id that is looked up in the game engine; an
					// id the engine does not know shows as ?.
					int advId = cursor.getInt(cursor.getColumnIndex("misc_int"));
					Advertisement adv = GameEngine.getInstance().getAdvertisement(advId);
					if(adv != null){
						txtKind.setText(adv.getName());
					}else {
						txtKind.setText("?");
					}
					result = true;
				}


				return result;
			}
		});
		fragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
			@Override
			public void onRowClicked(int rowIndex, long rowId, int columnIndex, boolean fromDoubleTap) {
				// nothing to do
			}

			@Override
			public void onColumnTouched(int columnIndex) {
				// Touching the same header again flips the direction, while touching a different
				// header keeps the current one. Example: touching header 4 twice from the start
				// sorts by income ascending, then descending.
				contractSortColumn = contractColumns[columnIndex];
				if (columnIndex == lastSortIndex) {
					sortAscending = !sortAscending;
				}
				lastSortIndex = columnIndex;
				fragment.reloadData();
			}

			@Override
			public void onRowLongClicked(View v, long rowId) {

			}
		};
		fragment.setTableAdapter(adapter);
		// Each loader reads contractSortColumn and sortAscending when it is created, so loaders
		// built after a header touch use the new order.
		fragment.loaderFactory = new CursorLoaderFactory() {
			@Override
			public Loader<Cursor> createLoader() {
				return new AdvertisementsCursorLoader(getAppContext(), contractSortColumn, sortAscending);
			}
		};
		fragment.reloadData();

	}

	private synchronized void setupSummaryFragment() {
		summaryFragment = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.frag_advertisements_summary);
		Assert.assertNotNull(summaryFragment);
		summaryFragment.setHeaderLayout(R.layout.row_advertisements_summary);
		summaryFragment.setEmptyMessage(getString(R.string.msg_no_data));
		TableWithHeaderFragment.HighlightingCursorAdapter adapter = new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.row_advertisements_summary, summaryColumns, summaryViewIds);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Defaults to handled; only views matched by none of the branches below fall back
				// to default binding, which is how the occupied column shows occupied_capacity
				// unchanged.
				boolean result = true;
				if(view.getId() == R.id.id_advertisement_kind){
					int advId = cursor.getInt(cursor.getColumnIndex("_id"));
					Advertisement adv = GameEngine.getInstance().getAdvertisement(advId);
					TextView txtKind = (TextView)view;
					txtKind.setText(adv.getName());
				}else if(view.getId() == R.id.id_advertisement_slots_count){
					int advId = cursor.getInt(cursor.getColumnIndex("_id"));
					Advertisement adv = GameEngine.getInstance().getAdvertisement(advId);
					((TextView)view).setText(String.valueOf(adv.getSlotsCount()));
				}else if(view.getId() == R.id.id_advertisement_available){
					int advId = cursor.getInt(cursor.getColumnIndex("_id"));
					Advertisement adv = GameEngine.getInstance().getAdvertisement(advId);
					// Free slots are total slots minus occupied capacity, so 5 slots with 3
					// occupied shows 2.
					int occupied = cursor.getInt(cursor.getColumnIndex("occupied_capacity"));
					((TextView)view).setText(String.valueOf(adv.getSlotsCount() - occupied));
				}else if(view.getId() == R.id.id_advertisement_income){
					int amount = cursor.getInt(cursor.getColumnIndex("income"));
					((TextView)view).setText(AppUtils.formatCurrency(amount));
				}else{
					result = false;
				}

				return result;
			}
		});
		summaryFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
			@Override
			public void onRowClicked(int rowIndex, long rowId, int columnIndex, boolean fromDoubleTap) {
				// nothing to do
			}

			@Override
			public void onColumnTouched(int columnIndex) {
				// only some columns can be sorted
				if (summaryViewIds[columnIndex] == R.id.id_advertisement_kind ||
						summaryViewIds[columnIndex] == R.id.id_advertisement_occupied ||
						summaryViewIds[columnIndex] == R.id.id_advertisement_income) {
					// The kind column sorts by _id, the occupied column by occupied_capacity and
					// the income column by income; this table keeps no sort direction.
					summarySortColumn = summaryColumns[columnIndex];
					summaryFragment.reloadData();
				}
			}

			@Override
			public void onRowLongClicked(View v, long rowId) {

			}
		};
		summaryFragment.setTableAdapter(adapter);
		summaryFragment.loaderFactory = new CursorLoaderFactory() {
			@Override
			public Loader<Cursor> createLoader() {
				// Only the column is passed, so the summary loader receives no direction.
				return new AdvertisementOccupancyCursorLoader(getAppContext(), summarySortColumn);
			}
		};
		summaryFragment.reloadData();
	}

	/**
	 * columns to retrieve from the advertisement summary view
	 */
	private static final String[] summaryColumns = {
			"_id",
			"_id",
			"occupied_capacity",
			"_id",
			"income"
	};

	/**
	 * {@link android.view.View} ids for the advertisement summary table
	 */
	private static final int[] summaryViewIds = {
			R.id.id_advertisement_kind,
			R.id.id_advertisement_slots_count,
			R.id.id_advertisement_occupied,
			R.id.id_advertisement_available,
			R.id.id_advertisement_income
	};

	/**
	 * columns to retrieve from the advertisement contract view
	 */
	private static final String[] contractColumns = {
			"misc_int",
			"name",
			"capacity",
			"remaining_duration",
			"income"
	};

	/**
	 * {@link android.view.View} ids for the advertisement contract table
	 */
	private static final int[] contractViewIds = {
			R.id.id_txt_adv_kind,
			R.id.id_company_name,
			R.id.id_slots_count,
			R.id.id_remaining_duration2,
			R.id.id_amount_money
	};
}
