/*
 * Runs the hospital screen: a roster table showing each player's wellness spend, an
 * injured-players table, a button that buys the wellness equipment, a button that sets one spend
 * for the whole team, and seek bars for the selected player's spend and the team's medical cost.
 * Per-player spend lives in the engine's shared SparseIntArray, keyed by player _id; the dialog,
 * seek bar and row binder all read or edit it in place, and onPause saves it as a string. Medical
 * cost is instead written to the engine and database on every selection. Listeners set up early
 * use fragments looked up later in onCreate, which works only because no click can arrive before
 * onCreate returns.
 */
package com.pridevan.lpmandroid.activities;

import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.PlayerListBinder;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.InjuredPlayersCursorLoader;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.loaders.TeamRosterCursorLoader;
import com.pridevan.lpmandroid.models.Injury;

import java.math.BigDecimal;

import junit.framework.Assert;

public class HospitalActivity extends BaseActivity {

	/**
	 * Both stay null until a header column is touched; each loader factory passes its current
	 * value on every reload.
	 */
	String wellnessSortColumn;
	String injuredSortColumn;
	/**
	 * Same object as GameEngine.wellnessCosts, so changes made here are what onPause saves.
	 */
	SparseIntArray wellnessCosts;
	TableWithHeaderFragment wellnessTable;
	TableWithHeaderFragment injuredTable;
	SeekBarLabelFragment wellnessCostSeekBar;
	TextView injuryInfoView;
	/**
	 * Zero until a roster row is clicked; the wellness seek bar stays disabled until then.
	 */
	long selectedPlayerId = 0;

	/**
	 * Index-aligned with wellnessViewIds, and onColumnTouched indexes it by header column, so
	 * header order must match; "_id" feeds txt_amount, which the binder fills with the player's
	 * cost instead of the raw id.
	 */
	static final String[] wellnessFields = {"player_kind", "name", "form", "resistance", "birth_year", "_id"};
	private static final int[] wellnessViewIds = {R.id.txt_position, R.id.txt_name, R.id.txt_form, R.id.txt_durability, R.id.txt_age, R.id.txt_amount};
	
	/**
	 * Index-aligned with injuredViewIds and indexed by header column in onColumnTouched.
	 */
	static final String[] injuredFields = {"player_kind", "name", "birth_year", "pause_count"};
	private static final int[] injuredViewIds = {R.id.txt_position, R.id.txt_name, R.id.txt_age, R.id.id_remaining_duration};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital);
		initViews();
		
		// Load wellness costs
		wellnessCosts = GameEngine.getInstance().wellnessCosts;
		
		// Load current wellness price
		final BigDecimal installCost = BigDecimal.valueOf(125000.0 * GameEngine.getInstance().getPriceFactor());

		injuryInfoView = (TextView) findViewById(R.id.txt_injury_info);
		Assert.assertNotNull(injuryInfoView);
		
		final Button wellnessButton = (Button) findViewById(R.id.btn_wellnes_team);
		Assert.assertNotNull(wellnessButton);
		wellnessButton.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
		    	// The default amount is 10000 times the engine's price factor, the same value as
		    	// both seek bars' maximum; with a factor of 1.5 it is 15000.
		    	showNumberInputDialog(getString(R.string.msg_enter_wellness_cost_for_team), (int)(10000.0 * GameEngine.getInstance().getPriceFactor()), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// The callback treats which as the entered amount, so zero or less leaves
						// every cost unchanged.
						if (which > 0) {
							Cursor c = LpmDatabase.getInstance().getTeamPlayerIds(GameEngine.getInstance().myTeamIdText);
							// Clearing first gives every current team player the same amount and
							// drops entries for anyone no longer returned by the roster query.
							wellnessCosts.clear();

							c.moveToFirst();
							do {
								int id = c.getInt(c.getColumnIndex("_id"));
								wellnessCosts.append(id, which);
							} while (c.moveToNext());

							c.close();

							// The row binder reads costs from the array, so only a reload shows
							// the new amounts.
							wellnessTable.reloadData();
						}
					}
				});
		    }
		});
		// Team-wide spending only looks enabled once the equipment is installed; the same check
		// runs again after a purchase.
		ViewUtils.setEnabledAlpha(wellnessButton, GameEngine.getInstance().isWellnessInstalled());
		
		final Button installButton = (Button) findViewById(R.id.btn_install_welness);
		Assert.assertNotNull(installButton);
		installButton.setText(String.format(getString(R.string.lbl_install_wellnes), AppUtils.formatCurrency(installCost)));
		installButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
		    {
				String msg = null;
				GameEngine ge = GameEngine.getInstance();

				// Fails unless the team can afford the price and has no equipment yet; msg then
				// stays null and the error branch runs.
				if (ge.hasMoney(installCost) && !ge.isWellnessInstalled()) {
					LpmDatabase db = LpmDatabase.getInstance();
					// The in-memory flag, expense, stored flag and news post all sit between begin
					// and end of one named transaction.
					db.beginNamedTransaction("tryInstallWellnessEquipment");

					ge.wellnessInstalled = true;

					ge.addExpense(installCost, R.string.event_exp_install_wellness);
					db.putMiscBoolean("is_wellness_installed", true);

					msg = getResString(R.string.news_installed_wellness);
					NewsManager.getInstance().postInfrastructureNews(msg);

					ge.notifyStateChanged();
					db.endNamedTransaction("tryInstallWellnessEquipment");
				}

				// msg is set only when the purchase went through.
				if (msg != null) {
					showInfo(msg);
					wellnessTable.setContentEnabled(GameEngine.getInstance().isWellnessInstalled());
					wellnessTable.reloadData();

					ViewUtils.setEnabledAlpha(installButton, false);
					ViewUtils.setEnabledAlpha(wellnessButton, GameEngine.getInstance().isWellnessInstalled());
				} else
				    showError(getString(R.string.msg_unable_to_install_wellnes));
		    }
		});
		// Enabled-looking only while nothing is installed, so a second purchase is not offered.
		ViewUtils.setEnabledAlpha(installButton, !GameEngine.getInstance().isWellnessInstalled());
		
		wellnessTable = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.table_wellness_costs);
		Assert.assertNotNull(wellnessTable);
		wellnessTable.setHeaderLayout(R.layout.row_wellness);
		wellnessTable.setEmptyMessage(getString(R.string.msg_no_data));
		// Clicks here use wellnessCostSeekBar, which is only assigned further down in onCreate.
		wellnessTable.tableListener = new TableWithHeaderFragment.TableRowListener() {

			@Override
			public void onRowLongClicked(View view, long dbId) {

			}

			@Override
			public void onRowClicked(int position, long id, int leftEdge, boolean centralArea) {
				wellnessCostSeekBar.setControlsEnabled(true);

				selectedPlayerId = id;
				// The row id is the player's _id and is cast to int to match the array keys; a
				// player with no entry shows 0.
				int wellnessCost = wellnessCosts.get((int)id, 0);
				wellnessCostSeekBar.setValue(wellnessCost);
			}

			@Override
			public void onColumnTouched(int column) {
				// reloadData builds a new loader through loaderFactory, which passes this column
				// to the roster query.
				wellnessSortColumn = wellnessFields[column];
				wellnessTable.reloadData();
			}
		};

		TableWithHeaderFragment.HighlightingCursorAdapter ca = new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.row_wellness, wellnessFields, wellnessViewIds);
		ca.setViewBinder(new PlayerListBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// PlayerListBinder handles the standard player columns first; only txt_amount is
				// handled here, and returning false leaves other views to the adapter's default
				// binding.
				if (super.setViewValue(view, cursor, columnIndex) == false) {
					View tv = view;
					if (tv.getId() == R.id.txt_amount) {
						// For player 42 with 5000 stored, the cell shows 5000 formatted as
						// currency rather than the id.
						int playerId = cursor.getInt(cursor.getColumnIndex("_id"));
						int wellnessCost = wellnessCosts.get(playerId, 0);
						((TextView)tv).setText(AppUtils.formatCurrency(wellnessCost));
					} else
						return false;
				}

				return true;
			}
		});
		
		wellnessTable.setTableAdapter(ca);
		// Called on each reloadData, so every load uses the sort column current at that moment.
		wellnessTable.loaderFactory = new CursorLoaderFactory() {
			@Override
			public Loader<Cursor> createLoader() {
				return new TeamRosterCursorLoader(getAppContext(), wellnessSortColumn);
			}
		};
		wellnessTable.reloadData();
		// Greys out the roster until equipment is installed; the install handler repeats this
		// after buying.
		wellnessTable.setContentEnabled(GameEngine.getInstance().isWellnessInstalled());

		///////////////////////////////////////// Set up injured players table
		injuredTable = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.table_injured_players);
		Assert.assertNotNull(injuredTable);
		injuredTable.setHeaderLayout(R.layout.row_injured_players);
		injuredTable.setEmptyMessage(getString(R.string.msg_no_injured_players));
		injuredTable.tableListener = new TableWithHeaderFragment.TableRowListener() {

			@Override
			public void onRowLongClicked(View view, long dbId) {
			}

			@Override
			public void onRowClicked(int position, long id,
					int leftEdge, boolean centralArea) {
				// Update the injury details view
				Cursor c = (Cursor)injuredTable.getItemAt(position);
				// The cursor row at the clicked position supplies ref_injury_id, which the engine
				// resolves to the injury whose name is shown.
				int injuryId = c.getInt(c.getColumnIndex("ref_injury_id"));
				Injury injury = GameEngine.getInstance().getInjury(injuryId);
				injuryInfoView.setText(injury.getName());

			}

			@Override
			public void onColumnTouched(int column) {
				injuredSortColumn = injuredFields[column];
				injuredTable.reloadData();
			}
		};

		// The ca variable is reused; injuredFields has no _id, so this binder cannot read a player
		// id.
		ca = new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.row_injured_players, injuredFields, injuredViewIds);
		ca.setViewBinder(new PlayerListBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (super.setViewValue(view, cursor, columnIndex) == false) {
					View tv = view;
					if (tv.getId() == R.id.txt_amount) {
						int playerId = cursor.getInt(cursor.getColumnIndex("_id"));
						int wellnessCost = wellnessCosts.get(playerId, 0);
						((TextView)tv).setText(AppUtils.formatCurrency(wellnessCost));
					} else
						return false;
				}

				return true;
			}
		});

		injuredTable.setTableAdapter(ca);
		injuredTable.loaderFactory = new CursorLoaderFactory() {
			@Override
			public Loader<Cursor> createLoader() {
				return new InjuredPlayersCursorLoader(getAppContext(), injuredSortColumn);
			}
		};
		injuredTable.reloadData();
		///////////////////////////////////////// Done

		wellnessCostSeekBar = (SeekBarLabelFragment) getFragmentManager().findFragmentById(R.id.seek_wellness_cost);
		Assert.assertNotNull(wellnessCostSeekBar);
		// Capped at the same amount the team dialog offers by default.
		wellnessCostSeekBar.setMax((int)(10000.0 * GameEngine.getInstance().getPriceFactor()));
		wellnessCostSeekBar.valueListener = new SeekBarLabelFragment.ValueListener() {
			@Override
			public void onValueSelected(int value, int level) {
				// Writes the cost for whichever player was last clicked; append with an existing
				// key replaces its value, as SparseIntArray falls back to put for keys not above
				// the last one.
				wellnessCosts.append((int)selectedPlayerId, value);
				
				// Reload wellness table so it will get updated values from array
				wellnessTable.reloadData();
			}
		};
		// Stays disabled until a roster row click enables it and loads that player's cost.
		wellnessCostSeekBar.setControlsEnabled(false);
		
		final SeekBarLabelFragment medicalCostSeekBar = (SeekBarLabelFragment) getFragmentManager().findFragmentById(R.id.seek_medical_cost);
		Assert.assertNotNull(medicalCostSeekBar);
		medicalCostSeekBar.setMax((int)(10000.0 * GameEngine.getInstance().getPriceFactor()));
		// Starts at the engine's current medical cost, truncated to an int.
		medicalCostSeekBar.setValue(GameEngine.getInstance().getMedicalCost().intValue());
		medicalCostSeekBar.valueListener = new SeekBarLabelFragment.ValueListener() {
			@Override
			public void onValueSelected(int value, int level) {
				GameEngine ge = GameEngine.getInstance();
				// Saved right away on each selection, unlike wellness costs, which wait for
				// onPause.
				ge.medicalCost = AppUtils.intToBigDecimal(value);
				LpmDatabase.getInstance().putMiscBigDecimal("medical_cost", ge.medicalCost);
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		GameEngine ge = GameEngine.getInstance();
		// A null or empty array skips the write, so the string saved earlier stays in the
		// database.
		if (ge.wellnessCosts != null && ge.wellnessCosts.size() != 0)
			LpmDatabase.getInstance().putMiscString("wellness_costs", AppUtils.formatSparseArray(ge.wellnessCosts));
	}
}
