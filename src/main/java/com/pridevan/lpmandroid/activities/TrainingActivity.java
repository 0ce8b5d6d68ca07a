/*
 * Shows the training screen for the player's own team and lets the user dismiss a hired coach.
 * When a coach is hired, the coach panel replaces the training sliders, and its details are read
 * from the database in the background. Otherwise seven seek bars edit the training values of the
 * player picked in the team table. Moving a slider writes into that player's value array and sets
 * a flag. onPause uses that flag to save the engine's training parameters as JSON. The dismiss
 * button works out a cost, asks for confirmation, dismisses the coach inside a named transaction
 * and then switches to the sliders.
 */
package com.pridevan.lpmandroid.activities;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.PlayerChartsFragment;
import com.pridevan.lpmandroid.fragments.PropertiesFragment;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.fragments.TeamPlayersFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.KeyValue;

import java.util.Hashtable;

import junit.framework.Assert;

public class TrainingActivity extends BaseActivity {
	private static final String[] columnNames = {"name", "salary"};
	private static final int[] rowViewIds = {R.id.txt_name, R.id.txt_salary};
	/** seek bar fragment ids, in the order of the training values of a player */
	public static final int[] seekBarViewIds = new int[]{
			R.id.seek_pass,
			R.id.seek_speed,
			R.id.seek_shoot,
			R.id.seek_dribble,
			R.id.seek_reception,
			R.id.seek_resilience,
			R.id.seek_engagement
	};
	/**
	 * The sliders container and the hire-coach container are shown one at a time: making one
	 * visible always goes with hiding the other.
	 */
	private ViewGroup slidersContainer;
	private ViewGroup hireCoachContainer;
	private Button dismissCoachButton;
	private boolean coachActive;

	TeamPlayersFragment teamPlayersFragment;
	PlayerChartsFragment playerChartsFragment;
	PropertiesFragment coachFragment;

	/**
	 * One slot per entry of seekBarViewIds, filled by showTrainingSliders; the slots stay null
	 * until that method has run.
	 */
	SeekBarLabelFragment[] seekBarFragments = new SeekBarLabelFragment[7];

	/**
	 * Training values of the player last clicked, indexed in the order of seekBarViewIds; null
	 * until a player is clicked, which the slider listener checks.
	 */
	byte[] trainingValues = null;
	boolean trainingChanged = false;

	private String pendingPlayerName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training);

		this.initViews();

		// Every branch below reads the engine or the database, so without an open database the
		// activity just closes.
		if (LpmDatabase.isDatabaseOpen() == false) {
			finish();
		} else {
			// A positive coach id means a coach is hired; training is then shown as the coach's
			// panel instead of the sliders.
			int coachId = GameEngine.getInstance().getMyCoachId();
			slidersContainer = (ViewGroup) findViewById(R.id.id_training_sliders);
			hireCoachContainer = (ViewGroup) findViewById(R.id.id_hire_coach);

			if (coachId > 0) {
				slidersContainer.setVisibility(View.GONE);
				hireCoachContainer.setVisibility(View.VISIBLE);

				//area hire coach
				if (coachFragment == null) {
					// The fragment is looked up only once; the assertion fails at once if the
					// layout lacks it.
					coachFragment = (PropertiesFragment) this.getFragmentManager().findFragmentById(R.id.id_selected_coach);
					Assert.assertNotNull(coachFragment);
					coachFragment.setTitle(this.getString(R.string.title_hired_coach));
				}

				final long coachIdLong = (long) coachId;
				if (coachIdLong < 1) {
					coachFragment.hideContent();
				} else { // Coach hired, load his info
					// Coach details take several database reads, so they are gathered off the UI
					// thread and bound to the fragment in onPostExecute.
					new AsyncTask<Void, Void, KeyValue []>() {
						@Override
						protected KeyValue [] doInBackground(Void... params) {
							String coachName = LpmDatabase.getInstance().getCoachName(coachIdLong);

							// The stored monthly cost is preferred; the coach's listed salary is
							// used only when that cost is zero or negative.
							int coachSalary = LpmDatabase.getInstance().getMyCoachCostMonthly();
							if (coachSalary <= 0) {
								coachSalary = LpmDatabase.getInstance().getCoachSalary(coachIdLong);
							}

							int tpvBeginning = LpmDatabase.getInstance().getMiscInteger("my_coach_team_tsv");
							int tpvCurrent = LpmDatabase.getInstance().getTeamTpv(GameEngine.getInstance().myTeamIdText);
							// Percentage change of team value since hiring, e.g. 2000 at hiring
							// and 2300 now gives (300 / 2000) * 100 = 15.0.
							double tpvDifference = ((double) (tpvCurrent - tpvBeginning) / tpvBeginning) * 100;

							int contractDuration = LpmDatabase.getInstance().getCoachRemainingContract((int) coachIdLong);

							// wins, losses, draws and result factor of the coach
							LpmDatabase database = LpmDatabase.getInstance();
							int coachIdInt = (int) coachIdLong;
							String query = String.format("SELECT %1$s, %2$s, %3$s, %4$s FROM %5$s WHERE %6$s == ?", "count_wins",
									"count_losts", "count_draws", "result_factor", "view_coaches_info", "_id");
							String[] queryArgs = {String.valueOf(coachIdInt)};
							// The query reads count_wins, count_losts, count_draws and
							// result_factor from view_coaches_info for this _id, passed as a bound
							// argument.
							Cursor cursor = database.db.rawQuery(query, queryArgs);
							int [] coachResult;
							// With no matching row all four results are zero, shown as 0/0/0 and
							// 0.
							if (!cursor.moveToFirst()) {
								cursor.close();
								coachResult = new int[4];
							} else {
								coachResult = new int[]{cursor.getInt(cursor.getColumnIndex("count_wins")),
										cursor.getInt(cursor.getColumnIndex("count_losts")),
										cursor.getInt(cursor.getColumnIndex("count_draws")),
										cursor.getInt(cursor.getColumnIndex("result_factor"))};
								cursor.close();
							}

							// Eight label and value rows in display order; the matches row reads
							// wins/losses/draws.
							return new KeyValue[]{
								new KeyValue(TrainingActivity.this.getString(R.string.lbl_name), coachName),
								new KeyValue(TrainingActivity.this.getString(R.string.lbl_stats_coach_monthly_cost), AppUtils.formatCurrency(coachSalary)),
								new KeyValue(TrainingActivity.this.getString(R.string.lbl_contract_duration2), GameEngine.formatContractDuration(contractDuration)),
								new KeyValue(TrainingActivity.this.getString(R.string.lbl_coach_matches_info), String.format("%d/%d/%d", coachResult[0], coachResult[1], coachResult[2])),
								new KeyValue(TrainingActivity.this.getString(R.string.lbl_coach_result_factor), String.valueOf(coachResult[3])),
								new KeyValue(TrainingActivity.this.getString(R.string.lbl_stats_tpv_beginning), AppUtils.formatWhole(tpvBeginning)),
								new KeyValue(TrainingActivity.this.getString(R.string.lbl_stats_tpv_current), AppUtils.formatWhole(tpvCurrent)),
								new KeyValue(TrainingActivity.this.getString(R.string.lbl_stats_tpv_difference), AppUtils.formatDecimal(tpvDifference) + "%")
							};
						}

						@Override
						protected void onPostExecute(KeyValue [] coachInfo) {
							PropertiesFragment.KeyValueAdapter coachInfoAdapter = new PropertiesFragment.KeyValueAdapter(TrainingActivity.this, coachInfo);
							coachInfoAdapter.rowLayout = R.layout.row_properties_fragment_11;
							PropertiesFragment fragment = TrainingActivity.this.coachFragment;
							// The fragment's views are touched only while it is attached to the
							// activity.
							if (fragment.isAdded()) {
								fragment.listView.setVisibility(View.VISIBLE);
								fragment.waitingText.setVisibility(View.VISIBLE);
								fragment.titleText.setVisibility(View.VISIBLE);
							}
							TrainingActivity.this.coachFragment.showItems(coachInfoAdapter);
						}
					}.execute();
				}
			} else {
				showTrainingSliders();
			}

			playerChartsFragment = (PlayerChartsFragment) getFragmentManager().findFragmentById(R.id.team_member_charts);

			//area team players
			teamPlayersFragment = (TeamPlayersFragment) getFragmentManager().findFragmentById(R.id.id_table_team_members);
			Assert.assertNotNull(teamPlayersFragment);
			// The team table starts with the engine's current player selection.
			teamPlayersFragment.selectedPlayers = GameEngine.getInstance().getSelectedPlayers();
			teamPlayersFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {

				@Override
				public void onColumnTouched(int columnIndex) {
				}

				@Override
				public void onRowLongClicked(View view, long id) { }

				@Override
				public void onRowClicked(int position, long id, int subItemId, boolean is) {
					//id is the playerId
					playerChartsFragment.loadData(id);

					// Sliders are filled only when no coach is hired, which is when
					// showTrainingSliders has filled seekBarFragments. The loop reads the first
					// seven training values.
					if (GameEngine.getInstance().getMyCoachId() <= 0) {
						trainingValues = GameEngine.getInstance().getTrainingValues(id);
						Assert.assertNotNull(trainingValues);

						for (int i = 0; i < seekBarFragments.length; i++) {
							seekBarFragments[i].setValue(trainingValues[i]);
						}
					}
				}
			};

			dismissCoachButton = (Button) findViewById(R.id.id_dismiss_coach);
			dismissCoachButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// With a coach this asks to dismiss them; without one the click only reveals
					// the sliders.
					if (GameEngine.getInstance().getMyCoachId() > 0) { // trying to dismiss the coach
						int coachId = GameEngine.getInstance().getMyCoachId();
						final String coachName = LpmDatabase.getInstance().getCoachName((long) (coachId));
						GameEngine engine = GameEngine.getInstance();
						int monthsCount = engine.getCalendar().getMonthsCountToSeasonEnd();//Current months to end the season
						int coachSalaryMonthly = LpmDatabase.getInstance().getMyCoachCostMonthly();
						if (coachSalaryMonthly <= 0) {
							coachSalaryMonthly = LpmDatabase.getInstance().getCoachSalary((long) (engine.getMyCoachId()));
						}
						int rotations = LpmDatabase.getInstance().getCoachRemainingContract(engine.getMyCoachId());//adding contract rotations
						// Remaining contract years after the current one, plus the months left in
						// this season: 2 rotations with 4 months to season end gives 12 + 4 = 16.
						// The result is raised to at least 1.
						int monthsCountUntilEndContract = ((rotations - 1) * 12) + monthsCount;
						if (monthsCountUntilEndContract <= 0) {
							monthsCountUntilEndContract = 1;
						}
						// Longer remaining contracts get a smaller factor: 0.4 up to 5 months, 0.3
						// for 6 to 12 months, 0.2 above 12.
						float factor = 0.4f;
						if (monthsCountUntilEndContract > 12) {
							factor = 0.2f;
						} else if (monthsCountUntilEndContract > 5) {
							factor = 0.3f;
						}
						// The cost is factor * months * coachSalaryMonthly (the stored monthly cost,
						// which holds the salary, or else the salary) * price factor. For example,
						// 0.2 * 16 * 1000 * 1.0 gives 3200, cut to int.
						final int dismissCost = (int) (factor * (monthsCountUntilEndContract * coachSalaryMonthly) * engine.getPriceFactor());

						String message = String.format(getString(R.string.msg_confirm_dismiss_coach), coachName, AppUtils.formatCurrency(dismissCost));
						// Nothing changes until the user confirms the dialog.
						TrainingActivity.this.showConfirmDialog(message, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dismissal's database writes run inside one named
								// transaction, whose begin and end names must match.
								LpmDatabase.getInstance().beginNamedTransaction("dismissMyTeamCoach");
								GameEngine.getInstance().dismissCoach(coachName, dismissCost);
								LpmDatabase.getInstance().endNamedTransaction("dismissMyTeamCoach");
								coachFragment.hideContent();
								showTrainingSliders();
							}
						}, null);
					} else {
						coachActive = false;
						slidersContainer.setVisibility(View.VISIBLE);
						hireCoachContainer.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Hides the coach panel, shows the sliders, then binds each slider fragment to a shared
	 * listener. It is called from onCreate when no coach is hired and again after a dismissal.
	 */
	final void showTrainingSliders() {
		hireCoachContainer.setVisibility(View.GONE);
		slidersContainer.setVisibility(View.VISIBLE);

		// When the activity is finishing, only the visibility changes are made.
		if (isFinishing()) {
			return;
		}

		// Each slider slot must have exactly one view id.
		Assert.assertEquals(seekBarFragments.length, seekBarViewIds.length);
		//area training sliders
		SeekBarLabelFragment.ValueListener valueListener = new SeekBarLabelFragment.ValueListener() {
			@Override
			public void onValueSelected(int value, int tag) {
				// Before any player is clicked, moving a slider only shows a warning.
				if (trainingValues == null) {
					showMessage(BaseActivity.MessageType.WARNING, getString(R.string.message_select_a_player_to_train), 0);
				} else {
					// The listener's tag picks which training value changes, and the flag lets
					// onPause skip saving when nothing was moved.
					trainingValues[tag] = (byte) value;
					trainingChanged = true;//Helps to prevent save the params if there is no change
				}

			}
		};
		SeekBarLabelFragment fragment;
		for (int i = 0; i < seekBarFragments.length; i++) {
			fragment = (SeekBarLabelFragment) getFragmentManager().findFragmentById(seekBarViewIds[i]);
			seekBarFragments[i] = fragment;
			// Lookup stops at the first missing fragment, leaving later slots null.
			if (fragment == null) break;
			fragment.max = i;
			// Slider values run from 0 to 100, which fits in the byte array they are stored in.
			fragment.setMax(100);
			fragment.valueListener = valueListener;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The whole trainingParams table of the engine is stored as JSON under the misc key
		// "training_params", and only after a slider change.
		if (trainingChanged) {
			GameEngine engine = GameEngine.getInstance();
			LpmDatabase database = LpmDatabase.getInstance();

			Hashtable trainingParams = engine.trainingParams;
			Gson gson = new Gson();
			database.putMiscString("training_params", gson.toJson(trainingParams, trainingParams.getClass()));
		}

	}

	@Override
	public void onEngineEvent(NewsManager.NewsKind event) {
		// Any engine event reloads the team player table, whatever its kind.
		teamPlayersFragment.reloadData();
	}

}
