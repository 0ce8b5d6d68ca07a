/*
 * Builds the statistics screen by reading one Statistics snapshot from the GameEngine singleton
 * and filling five PropertiesFragment panels with label/value rows. The layout must be inflated
 * before the fragments are looked up by id, and each lookup is asserted to be non-null. Four
 * panels are filled directly on the UI thread. The balance panel's rows are built in an
 * AsyncTask's background method and handed to the fragment in onPostExecute. Incomes are formatted
 * with formatCurrency and costs with formatSignedCurrency.
 */
package com.pridevan.lpmandroid.activities;

import android.os.AsyncTask;
import android.os.Bundle;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.fragments.PropertiesFragment;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.models.KeyValue;
import com.pridevan.lpmandroid.models.Statistics;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Activity displaying game statistics.
 */
public class StatisticsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragments declared in the layout exist only after inflation, so every
		// findFragmentById call below depends on this coming first.
		setContentView(R.layout.activity_statistics);
		initViews();

		// Declared final so the anonymous AsyncTask below can capture it; the same snapshot feeds
		// every panel.
		final Statistics statistics = GameEngine.getInstance().getStatistics();

		// Matches wins
		PropertiesFragment matchesWinFragment = (PropertiesFragment) getFragmentManager().findFragmentById(R.id.id_frag_matches_stats_wins);
		// If the layout lacks this fragment, assertNotNull throws an AssertionFailedError here
		// rather than letting a NullPointerException surface at setTitle.
		Assert.assertNotNull(matchesWinFragment);

		matchesWinFragment.setTitle(getString(R.string.title_stats_matches_win));

		// The empty KeyValue acts as a blank spacer row between the host/visitor results and the
		// top score.
		matchesWinFragment.showItems(new PropertiesFragment.KeyValueAdapter(this, new KeyValue[] {
				new KeyValue(getString(R.string.lbl_stats_match_host), statistics.getHostWinResult()),
				new KeyValue(getString(R.string.lbl_stats_match_visitor), statistics.getVisitorWinResult()),
				new KeyValue("", ""),
				new KeyValue(getString(R.string.lbl_stats_match_top_score), statistics.getMaxGoalsScoredStr()) }));

		// Only the two match panels call clearBackground; the other three panels keep whatever
		// background the fragment has by default.
		matchesWinFragment.clearBackground();

		// Matches lost
		PropertiesFragment matchesLostFragment = (PropertiesFragment) getFragmentManager().findFragmentById(R.id.id_frag_matches_stats_lost);
		Assert.assertNotNull(matchesLostFragment);
		matchesLostFragment.setTitle(getString(R.string.title_stats_matches_lost));

		matchesLostFragment.showItems(new PropertiesFragment.KeyValueAdapter(this, new KeyValue[] {
				new KeyValue(getString(R.string.lbl_stats_match_host), statistics.getHostLostResult()),
				new KeyValue(getString(R.string.lbl_stats_match_visitor), statistics.getVisitorLostResult()),
				new KeyValue("", ""),
				new KeyValue(getString(R.string.lbl_stats_match_top_spectators), statistics.getMaxSpectatorsStr()) }));

		matchesLostFragment.clearBackground();

		// Statistics after a match
		PropertiesFragment matchMoneyFragment = (PropertiesFragment) getFragmentManager().findFragmentById(R.id.id_fragment_stats_match_money);
		Assert.assertNotNull(matchMoneyFragment);
		matchMoneyFragment.setTitle(getString(R.string.title_stats_after_match));

		// A list is used rather than an array literal because the number of crowd infrastructure
		// rows varies, and they may be absent.
		List<KeyValue> keyValues = new ArrayList<KeyValue>();

		keyValues.add(new KeyValue(getString(R.string.lbl_stats_money_tickets), AppUtils.formatCurrency(statistics.getTicketIncome())));
		keyValues.add(new KeyValue(getString(R.string.lbl_stats_money_visitor), AppUtils.formatCurrency(statistics.getCostVisitor())));
		keyValues.add(new KeyValue(getString(R.string.lbl_stats_money_bonuses), AppUtils.formatCurrency(statistics.getBonusPaid())));

		// When the getter returns null, no rows are added. Otherwise its rows sit after the
		// bonuses and before the spectator count.
		if (statistics.getBalanceInfrastructureOnCrowd() != null) keyValues.addAll(statistics.getBalanceInfrastructureOnCrowd());

		final int lastSpectatorsCount = statistics.getLastMatchSpectatorsCount();

		// Example: a count of 1500 shows "1500", -2 shows the closed-stadium label, and -1 or -7
		// shows "?".
		String strSpectatorsCount;

		// -2 marks a closed stadium, other negative values an unknown count
		if (lastSpectatorsCount == -2) strSpectatorsCount = getString(R.string.lbl_stadium_closed);
		else if (lastSpectatorsCount >= 0) strSpectatorsCount = String.valueOf(lastSpectatorsCount);
		else strSpectatorsCount = "?";

		keyValues.add(new KeyValue(getString(R.string.lbl_stats_last_match_spectators_count), strSpectatorsCount));

		// toArray with a zero-length KeyValue array returns a new array of the right type, sized
		// to the list.
		matchMoneyFragment.showItems(new PropertiesFragment.KeyValueAdapter(this, keyValues.toArray(new KeyValue[0])));

		// Other records
		PropertiesFragment othersFragment = (PropertiesFragment) getFragmentManager().findFragmentById(R.id.id_fragment_others);
		Assert.assertNotNull(othersFragment);

		othersFragment.setTitle(getString(R.string.title_stats_other));

		othersFragment.showItems(new PropertiesFragment.KeyValueAdapter(this, new KeyValue[] {
				new KeyValue(getString(R.string.lbl_stats_passes_sold),    AppUtils.formatWhole(GameEngine.getInstance().getSeasonPassesCount())),
				new KeyValue(getString(R.string.lbl_stats_bonuses_national_league),  AppUtils.formatCurrency(statistics.getBonusReceivedNational())),
				new KeyValue(getString(R.string.lbl_stats_bonuses_international), AppUtils.formatCurrency(statistics.getBonusReceivedInternational())) }));

		// Declared final so that onPostExecute can reach it from inside the anonymous task.
		final PropertiesFragment balanceFragment = (PropertiesFragment) getFragmentManager().findFragmentById(R.id.id_fragment_balance);
		Assert.assertNotNull(balanceFragment);
		balanceFragment.setTitle(getString(R.string.title_stats_balance));

		// The task is started only after the other four panels are filled. The anonymous class
		// keeps a reference to this activity until it finishes.
		new AsyncTask<Void, Void, KeyValue[]>() {

			@Override
			protected KeyValue[] doInBackground(Void... params) {
				List<KeyValue> items = new ArrayList<KeyValue>();

				items.add(new KeyValue(getString(R.string.lbl_stats_special_sponsor), AppUtils.formatCurrency(statistics.getSpecialSponsorIncome())));
				items.add(new KeyValue(getString(R.string.lbl_stats_interest_income), AppUtils.formatCurrency(statistics.getInterestIncome())));
				items.add(new KeyValue(getString(R.string.lbl_stats_sponsors_money), AppUtils.formatCurrency(statistics.getSponsorsMoney())));

				items.add(new KeyValue(getString(R.string.lbl_stats_player_contracts), AppUtils.formatSignedCurrency(statistics.getPlayerContracts())));
				items.add(new KeyValue(getString(R.string.lbl_stats_players_salaries), AppUtils.formatSignedCurrency(statistics.getTotalPlayersSalaries())));

				items.add(new KeyValue(getString(R.string.lbl_stats_medical_cost), AppUtils.formatSignedCurrency(GameEngine.getInstance().getMedicalCost())));
				items.add(new KeyValue(getString(R.string.lbl_stats_wellness_cost), AppUtils.formatSignedCurrency(statistics.getWellnessCost())));

				items.add(new KeyValue(getString(R.string.lbl_stats_stadium_monthly_cost), AppUtils.formatSignedCurrency(GameEngine.getInstance().getInstalledInfrastructureCost())));
				items.add(new KeyValue(getString(R.string.lbl_stats_bank_loans_cost), AppUtils.formatSignedCurrency(statistics.getBankInterestRates())));

				items.add(new KeyValue(getString(R.string.lbl_stats_sport_activist_salaries), AppUtils.formatSignedCurrency(GameEngine.getInstance().getSportActivistsCost())));

				items.add(new KeyValue(getString(R.string.lbl_stats_total_costumes_cost), AppUtils.formatSignedCurrency(statistics.getTotalCostumesCost())));
				items.add(new KeyValue(getString(R.string.lbl_stats_coach_monthly_cost), AppUtils.formatSignedCurrency(statistics.getCoachMonthlyCost())));

				items.add(new KeyValue(getString(R.string.lbl_cost_young_talents), AppUtils.formatSignedCurrency(GameEngine.getInstance().getYoungTalentsCost())));
				items.add(new KeyValue(getString(R.string.lbl_salary_head_hunter), AppUtils.formatSignedCurrency(GameEngine.getInstance().getHeadHunterSalary())));
				// Unlike the neighbouring engine calls, getRumorHunterCost is called statically on
				// GameEngine, without getInstance.
				items.add(new KeyValue(getString(R.string.lbl_salary_rumor_hunter), AppUtils.formatSignedCurrency(GameEngine.getRumorHunterCost())));

				// Investment rows are appended last, and only when the getter returns a non-null
				// collection.
				if (statistics.getBalanceInfrastructureOnInvestment() != null)
					items.addAll(statistics.getBalanceInfrastructureOnInvestment());

				return items.toArray(new KeyValue[0]);
			}

			@Override
			protected void onPostExecute(KeyValue[] items) {

				PropertiesFragment.KeyValueAdapter adapter = new PropertiesFragment.KeyValueAdapter(StatisticsActivity.this, items);

				balanceFragment.showItems(adapter);
			}
		}.execute();
	}
}
