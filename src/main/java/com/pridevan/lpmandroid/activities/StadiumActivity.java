/*
 * Builds the stadium screen: sliders for seat and standing ticket prices, controls that convert
 * standing places into seats or build new standing places, a season-pass sale dialog, and a
 * two-column list of infrastructure fragments loaded in the background. All wiring happens in
 * onCreate. The listeners it sets read and change the shared GameEngine state, charge or credit
 * money, persist counts, post news and log analytics events. Every click, value and button handler
 * returns early while GameEngine.isLocked() is true. After each capacity change, updateSeatCounts
 * recomputes the slider limits and count labels, so the install and build fragments and both count
 * views must be assigned before it runs.
 */
package com.pridevan.lpmandroid.activities;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.MessageBox;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.fragments.InfrastructureFragment;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Infrastructure;
import com.pridevan.lpmandroid.models.LeaguesInfoEntry;
import com.pridevan.lpmandroid.format.AppUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import junit.framework.Assert;

/**
 * Views and fragments are looked up once in onCreate and kept in fields so that listeners and
 * updateSeatCounts can reach them later.
 */
public class StadiumActivity extends BaseActivity {
	
    /**
     * League data for the current league, taken once in onCreate. Its seat cost, standing-place
     * cost, average ticket price and maximum capacity drive the sliders and the charges.
     */
    private LeaguesInfoEntry leagueInfo;

    /**
     * Slider that converts standing places into seats; updateSeatCounts resets its maximum after
     * every change.
     */
    private SeekBarLabelFragment installSeatsFragment;
    /**
     * Slider for building new standing places; updateSeatCounts caps it by the league's remaining
     * capacity.
     */
    private SeekBarLabelFragment buildStandingsFragment;
    private TextView seatsCountView;
    private TextView standingsCountView;

    @SuppressWarnings("unused")
	private static NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stadium);

        // Without an open database the screen closes at once, and returning here skips every
        // lookup below, so no field is assigned.
        if (!LpmDatabase.isDatabaseOpen()) {
            finish();
            return;
        }

        initViews();

        leagueInfo = GameEngine.getInstance().getCurrentLeagueInfo();

        final Button sellSeasonPassButton = (Button) findViewById(R.id.id_btn_sell_season_pass);
        Assert.assertNotNull(sellSeasonPassButton);
        // The button is dimmed from the calendar state only at creation time. The click handler
        // checks the calendar again and shows an error instead of the dialog when sales are
        // closed.
        ViewUtils.setEnabledAlpha(sellSeasonPassButton, GameEngine.getInstance().getCalendar().canSellSeasonPasses());
        sellSeasonPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameEngine.isLocked()) {
                    return;
                }

                if (!GameEngine.getInstance().getCalendar().canSellSeasonPasses()) {
                    StadiumActivity.this.showError(getString(R.string.msg_unable_to_sell_season_passes));
                }
                else {
                    showNumberInputDialog(
                            getString(R.string.msg_enter_season_passes_price),
                            3000,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(GameEngine.isLocked()){
                                        return;
                                    }
                                    // The dialog result arrives in which and is treated as the
                                    // price of one pass; zero or a negative value counts as no
                                    // price set.
                                    if (which <= 0) {
                                        StadiumActivity.this.showError(getString(R.string.msg_no_season_passes_price_set));
                                        return;
                                    }
                                    GameEngine engine = GameEngine.getInstance();
                                    int leagueID = engine.currentLeague;
                                    int basePurchasePercent;
                                    // Base demand by league: leagues 1 and 2 give 8000, league 3
                                    // gives 800, league 4 gives 400, and any other id gives 150.
                                    switch (leagueID) {
                                        case 1:
                                        case 2:
                                            basePurchasePercent=8000;
                                            break;
                                        case 3:
                                            basePurchasePercent=800;
                                            break;
                                        case 4:
                                            basePurchasePercent=400;
                                            break;
                                        default:
                                            basePurchasePercent=150;
                                            break;
                                    }

                                    // Demand is scaled by a random percentage from
                                    // AppUtils.gaussianInt(80, 120). For league 3, a draw of 100
                                    // gives 800 * 1.00 = 800, and the int cast truncates toward
                                    // zero.
                                    int crowd = (int) (basePurchasePercent * (AppUtils.gaussianInt(80, 120) / 100d));
                                    // Half of that demand is kept, then multiplied by the combined
                                    // "impact_on_crowd" effect of General infrastructure; with a
                                    // product of 1.0, 800 becomes 400 passes.
                                    int seasonsCount = (int)(crowd
                                            * 0.5 // retarder
                                            * LpmDatabase.getInstance().getInfrastructureEffectProduct(
                                            Infrastructure.InfrastructureCategories.General, "impact_on_crowd"));

                                    LeaguesInfoEntry info = engine.leaguesInfo.getInfo(leagueID);
                                    // The league's average per-game ticket price is divided by the
                                    // engine's price factor and truncated to an int.
                                    int averageGameTicketPrice = (int)(info.averageTicketPrice.intValue() / engine.getPriceFactor());
                                    // Reference cost of attending game by game: the per-game price
                                    // times one less than the games count, cut to 80%. A price of
                                    // 20 over 11 games gives 20 * 10 * 0.8 = 160.
                                    int ticketsBought = (int)(averageGameTicketPrice * (engine.getGamesCount() - 1) * 0.8);

                                    // The ratio of pass price to reference cost picks a penalty:
                                    // above 1.8, only a random count from AppUtils.randomInt(3,
                                    // 11) sells; above 1.4, a fifth; above 1.2, a third; above
                                    // 1.1, half; and 1.1 or less keeps full demand. For example,
                                    // 200 against 160 is 1.25, so 400 passes drop to 133 by
                                    // integer division. A zero reference cost makes the ratio
                                    // Infinity, which lands in the first branch.
                                    double passPriceRatio = (double)which / (double)ticketsBought;
                                    if(passPriceRatio > 1.8)
                                        seasonsCount = AppUtils.randomInt(3, 11);
                                    else if(passPriceRatio > 1.4)
                                        seasonsCount /= 5;
                                    else if(passPriceRatio > 1.2)
                                        seasonsCount /= 3;
                                    else if(passPriceRatio > 1.1)
                                        seasonsCount /= 2;

                                    // Holders can never exceed capacity (seats plus standing
                                    // places), and passes already held count against the sale. A
                                    // demand of 1200 with capacity 1000 and 900 held sells 100,
                                    // while a demand of 300 with 900 held gives -600, which is
                                    // clamped to 0.
                                    seasonsCount = Math.min(seasonsCount, engine.getSeatsCount() + engine.getStandingsCount());
                                    int existingSeasons = engine.getSeasonPassesCount();
                                    seasonsCount -= existingSeasons;
                                    if(seasonsCount <= 0)
                                        seasonsCount = 0;
                                    else {
                                        // Only a positive sale updates the stored pass count and
                                        // books income equal to the price times the passes sold.
                                        engine.setSeasonPassesCount(existingSeasons + seasonsCount);
                                        engine.addIncome(which * seasonsCount, R.string.event_inc_season_passes);
                                    }
                                    if(seasonsCount>0){
                                        String seasonsSoldMessage = String.format(getString(R.string.msg_season_passes_sold),
                                                seasonsCount,AppUtils.formatCurrency(which * seasonsCount));
                                        StadiumActivity.this.showMessage(seasonsSoldMessage);
                                        NewsManager.getInstance().postInfrastructureNews(seasonsSoldMessage);
                                        BaseActivity.trackEvent(BaseActivity.AnalyticsCategory.InGame, BaseActivity.AnalyticsEvent.SeasonPassesSold, null, 0L);
                                    }
                                    else{
                                        StadiumActivity.this.showMessage(getString(R.string.msg_no_season_passes_sold));
                                    }
                                }
                            });
                }

            }
        });

        SeekBarLabelFragment seatFragment = (SeekBarLabelFragment) getFragmentManager().findFragmentById(R.id.frag_ticket_cost_seat);
        Assert.assertNotNull(seatFragment);

        // The top seat price is the league average ticket price times
        // GameEngine.getMaxTicketPriceFactor(), truncated to an int by intValue.
        seatFragment.setMax(leagueInfo.averageTicketPrice.multiply(new BigDecimal(GameEngine.getMaxTicketPriceFactor())).intValue());
        // The slider starts at the engine's current seat price, cast to int.
        seatFragment.setValue((int) GameEngine.getInstance().getSeatTicketPrice());

        seatFragment.setLabelFormatter(new SeekBarLabelFragment.LabelFormatter() {
            @Override
            public String format(int value) {
                return String.format(getString(R.string.lbl_cost_seat), AppUtils.formatCurrency(value));
            }
        });

        // Each selected slider value is written straight to the engine as the new seat ticket
        // price.
        seatFragment.valueListener = new SeekBarLabelFragment.ValueListener() {
            @Override
            public void onValueSelected(int value, int maxValue) {
                if(GameEngine.isLocked()){
                    return;
                }
                GameEngine.getInstance().setSeatTicketPrice(value);
            }
        };

        SeekBarLabelFragment standingFragment = (SeekBarLabelFragment) getFragmentManager().findFragmentById(R.id.frag_ticket_cost_standing);
        Assert.assertNotNull(standingFragment);

        // Standing tickets share the same ceiling as seats, computed from the same league average.
        standingFragment.setMax(leagueInfo.averageTicketPrice.multiply(new BigDecimal(GameEngine.getMaxTicketPriceFactor())).intValue());
        standingFragment.setValue((int) GameEngine.getInstance().getStandingTicketPrice());

        standingFragment.setLabelFormatter(new SeekBarLabelFragment.LabelFormatter() {
            @Override
            public String format(int value) {
                return String.format(getString(R.string.lbl_cost_standing), AppUtils.formatCurrency(value));
            }
        });

        standingFragment.valueListener = new SeekBarLabelFragment.ValueListener() {
            @Override
            public void onValueSelected(int value, int maxValue) {
                if(GameEngine.isLocked()){
                    return;
                }
                GameEngine.getInstance().setStandingTicketPrice(value);
            }
        };

        seatsCountView = (TextView) findViewById(R.id.txt_count_seats);
        Assert.assertNotNull(seatsCountView);

        standingsCountView = (TextView) findViewById(R.id.txt_count_standings);
        Assert.assertNotNull(standingsCountView);

        installSeatsFragment = (SeekBarLabelFragment) getFragmentManager().findFragmentById(R.id.frag_install_seats);
        Assert.assertNotNull(installSeatsFragment);

        // Installing seats converts standing places one for one, so total capacity stays
        // unchanged. The request is refused when the count is zero or less or exceeds the current
        // standing places.
        installSeatsFragment.setButton(getString(R.string.lbl_install), new SeekBarLabelFragment.ButtonListener() {
            @Override
            public void onButtonClick(int value) {
                if(GameEngine.isLocked()){
                    return;
                }
                boolean success = false;
                if (value <= 0) {
                    MessageBox.showWarning(StadiumActivity.this, getString(R.string.msg_no_number_defined));
                    success = false;
                } else if (GameEngine.getInstance().getStandingsCount() < value) {
                    MessageBox.showWarning(StadiumActivity.this, getString(R.string.msg_seats_no_standings));
                    success = false;
                } else {
                    // Cost is the per-seat price times the count. Money is checked before any
                    // change, so a refused purchase leaves the counts untouched.
                    BigDecimal cost = leagueInfo.costCreateSeat.multiply(new BigDecimal(value));
                    if (GameEngine.getInstance().hasMoney(cost)) {
                        GameEngine.getInstance().addExpense(cost, R.string.event_exp_stadium_install_seats);
                        GameEngine engine = GameEngine.getInstance();
                        // The engine fields are assigned directly, so both counts are then written
                        // to the database under "seats_count" and "standings_count".
                        engine.seatsCount = engine.getSeatsCount() + value;
                        engine.standingsCount = engine.getStandingsCount() - value;
                        LpmDatabase.getInstance().putMiscInt("seats_count", engine.seatsCount);
                        LpmDatabase.getInstance().putMiscInt("standings_count", engine.standingsCount);
                        NewsManager.getInstance().postInfrastructureNews(
                                String.format(appContext.getString(R.string.news_installed_seats), value));
                        BaseActivity.trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.InfrastructureChanged, "SeatsBuilt", value);
                        // The refresh matters because the standing count just dropped, which
                        // lowers the install limit; the build limit stays the same since the total
                        // is unchanged.
                        updateSeatCounts();
                        success = true;
                    } else {
                        MessageBox.showWarning(StadiumActivity.this, getString(R.string.msg_infrastructure_no_money));
                    }
                }
            }
        });

        installSeatsFragment.setLabelFormatter(new SeekBarLabelFragment.LabelFormatter() {
            @Override
            public String format(int value) {
                // The label arguments are the unit seat cost, the chosen count and their product,
                // in that order.
                return String.format(
                        getString(R.string.lbl_install_seats),
                        AppUtils.formatCurrency(leagueInfo.costCreateSeat),
                        value,
                        AppUtils.formatCurrency(leagueInfo.costCreateSeat.multiply(new BigDecimal(value)))
                );

            }
        });

        buildStandingsFragment = (SeekBarLabelFragment) getFragmentManager().findFragmentById(R.id.frag_build_standings);
        Assert.assertNotNull(buildStandingsFragment);

        buildStandingsFragment.setButton(getString(R.string.lbl_build), new SeekBarLabelFragment.ButtonListener() {
            @Override
            public void onButtonClick(int value) {
                if(GameEngine.isLocked()){
                    return;
                }
                boolean success = false;
                if (value <= 0) {
                    MessageBox.showWarning(StadiumActivity.this, getString(R.string.msg_no_number_defined));
                    success = false;
                } else {
                    // Cost is the per-place price times the count. Capacity is bounded only by the
                    // slider maximum set in updateSeatCounts; this handler checks the count and
                    // the money.
                    BigDecimal cost = leagueInfo.costCreateStandingPlace.multiply(new BigDecimal(value));
                    if (GameEngine.getInstance().hasMoney(cost)) {
                        GameEngine.getInstance().addExpense(cost, R.string.event_exp_stadium_build_standings);
                        // Counts change through addStandings here rather than by assigning engine
                        // fields.
                        GameEngine.getInstance().addStandings(value);
                        NewsManager.getInstance().postInfrastructureNews(
                                String.format(appContext.getString(R.string.news_builded_standings), value));

                        BaseActivity.trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.InfrastructureChanged, "StandingsBuilt", value);
                        updateSeatCounts();
                        success = true;
                    } else {
                        MessageBox.showWarning(StadiumActivity.this, getString(R.string.msg_infrastructure_no_money));
                    }
                }
            }
        });

        buildStandingsFragment.setLabelFormatter(new SeekBarLabelFragment.LabelFormatter() {
            @Override
            public String format(int value) {
                return String.format(
                        getString(R.string.lbl_build_standings),
                        AppUtils.formatCurrency(leagueInfo.costCreateStandingPlace),
                        value,
                        AppUtils.formatCurrency(leagueInfo.costCreateStandingPlace.multiply(new BigDecimal(value)))
                );
            }
        });
        // This first call fills the count labels and sets both slider limits. It must come after
        // the four lookups above, since updateSeatCounts dereferences those fields.
        updateSeatCounts();

        // Infrastructure fragments are added only on a fresh start. On recreation the fragment
        // manager restores the ones already added, so only the wait label is hidden.
        if (null == savedInstanceState) {
            new AsyncTask<Void, Void, List<Infrastructure>>() {
                @Override
                protected List<Infrastructure> doInBackground(Void[] objects) {
                    // The database may have closed before the background thread runs; returning
                    // null then tells onPostExecute to do nothing.
                    if(!LpmDatabase.isDatabaseOpen()){
                        return null;
                    }
                    return GameEngine.getInstance().loadInfrastructures();
                }

                @Override
                protected void onPostExecute(List<Infrastructure> infrastructures) {
                    // A null or empty list, a finishing activity or a locked engine leaves the
                    // wait label shown and adds no fragments.
                    if(infrastructures == null || infrastructures.size() <= 0 || isFinishing() || GameEngine.isLocked()){
                        return;
                    }

                    findViewById(R.id.txt_please_wait).setVisibility(View.GONE);

                    final FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    for (int i = 0; i < infrastructures.size(); i++) {
                        // Items alternate between columns: even indexes go left and odd go right,
                        // so items 0, 2 and 4 fill the left column.
                        int container = (i % 2 == 0) ? R.id.left_column : R.id.right_column;
                        InfrastructureFragment fragment = new InfrastructureFragment();

                        transaction.add(container, fragment);
                        // The fragment gets its item directly and also gets the item id in its
                        // arguments under "KEY_INFRASTRUCTURE_ITEM_ID", with a bundle created when
                        // none exists.
                        Infrastructure infrastructure = fragment.infrastructure = infrastructures.get(i);
                        if (fragment.getArguments() == null) {
                            fragment.setArguments(new Bundle());
                        }
                        fragment.getArguments().putLong("KEY_INFRASTRUCTURE_ITEM_ID", infrastructure.getId());
                        fragment.updateView();
                    }

                    // A single commit after the loop adds all the fragments together.
                    transaction.commit();
                }
            }.execute();
        } else {
            findViewById(R.id.txt_please_wait).setVisibility(View.GONE);
        }
    }

    private void updateSeatCounts() {
        // Seats can only replace existing standing places, so the install limit is the standing
        // count capped at 5000, and the slider is disabled when there are none.
        installSeatsFragment.setMax(Math.min(5000, GameEngine.getInstance().getStandingsCount()));
        installSeatsFragment.setControlsEnabled(GameEngine.getInstance().getStandingsCount() > 0);

        // Remaining capacity is the league maximum minus standing places and seats, capped at
        // 5000. With a maximum of 20000 and 18000 places built, the limit is 2000; a remainder of
        // zero or less disables the slider.
        int maxBuildStandings = Math.min(5000, leagueInfo.maxSeatsCount - (GameEngine.getInstance().getStandingsCount() + GameEngine.getInstance().getSeatsCount()));
        buildStandingsFragment.setMax(maxBuildStandings);
        buildStandingsFragment.setControlsEnabled(maxBuildStandings > 0);

        // Both labels are rebuilt from the engine counts on every call, so they stay in step with
        // the slider limits set above.
        seatsCountView.setText(String.format(getString(R.string.lbl_count_seats), GameEngine.getInstance().getSeatsCount()));
        standingsCountView.setText(String.format(getString(R.string.lbl_count_standings), GameEngine.getInstance().getStandingsCount()));
    }



}
