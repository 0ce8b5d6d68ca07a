/*
 * Runs a contract offer screen for one player in six negotiation kinds. It also provides static
 * checks that decide whether an offer may be made and whether a stored offer is good enough.
 * start() packs the player, other team, news and kind into the intent, and onCreate reads them
 * back. onCreate derives a base cost from the player's price and wires a duration spinner and an
 * amount seek bar whose maximum depends on kind and duration. It also builds a player info table
 * and a requirements table whose clicks edit the shared selectedRequirements map, with costs
 * recomputed in the background. The accept button re-runs the checks and inserts one row into the
 * negotiations table.
 */
package com.pridevan.lpmandroid.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.ActivityViewBinder;
import com.pridevan.lpmandroid.controls.PlayerListBinder;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.PlayerChartsFragment;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.fragments.SpinnerLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.ByKeyCursorLoader;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.loaders.PlayerDetailCursorLoader;

import junit.framework.Assert;

/**
 * Everything about the offer (duration, amount, chosen requirement levels) lives in fields that
 * are filled in onCreate and read when the accept button is pressed.
 */
public class PlayerContractNegotiationActivity extends BaseActivity
{
    /**
     * Ordinals of these values are written to the negotiations "kind" column and mapped back by
     * kindFromOrdinal, so reordering or inserting constants changes the meaning of rows already
     * stored.
     */
    public enum NegotiationKind
    {
        BuyPlayerFromOtherTeam,
        LoanPlayerFromOtherTeam,

        RequestToBuyPlayerFromOurTeam,    // in my team
        RequestToLoanPlayerFromOurTeam,   // in my team
        ExtendContractOfOurPlayer,        // in my team
        PutOurPlayerOnMarket,             // in my team
    }


    /**
     * The same key is used by start() to write the kind and by onCreate to read it; the other
     * extras use inline literal keys that must match onCreate's reads in the same way.
     */
    private final static String IntentParamNegotiationKind = "INTENT_PARAM_NEGOTIATION_KIND";

    /**
     * newsId of 0 or less means no linked news item, which onCreate treats as no preset duration
     * and the accept button stores without ref_news_id. A null title is left out of the intent so
     * onCreate composes one from the kind.
     */
    public static void start(NegotiationKind negotiationKind, Activity sender, long playerId, String title, long otherTeamId, long newsId) {

        Intent intent = new Intent(sender, PlayerContractNegotiationActivity.class);

        intent.putExtra("INTENT_PARAM_PLAYER_ID", playerId);
        if(title != null) {
            intent.putExtra("INTENT_PARAM_TITLE", title);
        }

        intent.putExtra("INTENT_PARAM_OTHER_TEAM_ID", otherTeamId);
        intent.putExtra("INTENT_PARAM_NEWS_ID", newsId);
        intent.putExtra(IntentParamNegotiationKind, negotiationKind);
        intent.putExtra("BACKGROUND_ID", R.drawable.background_default);

        BaseActivity.trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.PlayerContract, "Shown", 0L);
    
        // The caller receives the result under request code 8.
        sender.startActivityForResult(intent, 8);
    }


    private long playerId;
    String playerName;
    private String title;

    private int otherTeamId;
    private NegotiationKind negotiationKind;
    private long newsId;
    /**
     * True only for the two loan kinds; it switches the duration list, the offset used by
     * getDuration and the cost formulas to their loan variants.
     */
    boolean isLoan;

    private Spinner durationSpinner;
    private SeekBarLabelFragment offeredAmountFragment;

    private String playerKey;

    private TextView oneTimeCostView;
    private TextView monthlyCostView;

    /**
     * One-time cost is the sum of the selected requirements' one-time costs scaled by the price
     * factor, plus the offered amount; monthly cost has no offered amount added.
     */
    private int oneTimeCost = 0;
    private int monthlyCost = 0;

    /**
     * Index 0 holds, per requirement category, the level the player asks for, and index 1 holds
     * the alternative level isOfferValid also accepts; onCreate and isOfferValid both read these
     * two.
     */
    private SparseIntArray[] requirementLevels;
    /**
     * Category id to chosen level id, started as a copy of the requested levels. The same object
     * is handed to the requirements binder, so toggling it and reloading the table redraws the
     * selection.
     */
    private SparseIntArray selectedRequirements;
    /**
     * Player price, replaced by the loan cost for loan kinds; every maximum in updateOfferAmount
     * is a multiple of it.
     */
    private int baseCost;

    /**
     * Paired by position with playerViewIds, so both arrays must keep the same length and order.
     */
    private String[] playerColumns = new String[] {
            "player_kind",
            "name",
            "birth_year",
            "country_name",
            "team_name",
            "status",
            "games_count",
            "goals_scored",
            "goals_assisted",
            "yellows_count",
            "on_sale",
    };

    private int[] playerViewIds = new int[] {
            R.id.txt_position,
            R.id.txt_name,
            R.id.txt_age,
            R.id.txt_country,
            R.id.txt_team_name,
            R.id.txt_status,
            R.id.txt_games_count,
            R.id.txt_goals_scored,
            R.id.txt_goals_assisted,
            R.id.txt_yellows_count,
            R.id.txt_sold,
    };

    /**
     * Paired by position with requirementViewIds.
     */
    private String[] requirementColumns = new String[] {
            "_id",
            "name",
            "cost",
    };

    private int[] requirementViewIds = new int[] {
            R.id.id_activ_short,
            R.id.id_contract_requirement,
            R.id.id_cost,
    };


    /**
     * Returns a string resource id describing why the offer cannot be made, or -1 when every check
     * passes; callers test for a positive value. An unknown kind throws instead of returning.
     */
    public static int checkNegotiationError(int playerCurrentTeamId, NegotiationKind negotiationKind, long playerId) {

        switch(negotiationKind) {

        case BuyPlayerFromOtherTeam:
        case LoanPlayerFromOtherTeam:

                // Buy and loan offers need a player outside our team and one the database reports
                // as acceptable; all four kinds about our own players need the player to be in our
                // team.
                if(playerCurrentTeamId == GameEngine.getInstance().myTeamId)
                    return R.string.msg_player_already_in_your_team;

                boolean canBeBought = LpmDatabase.getInstance().isTeamPlayerOk(playerId);
                if(!canBeBought)
                    return R.string.msg_player_cannot_be_bought;

                break;

        case RequestToBuyPlayerFromOurTeam:
        case PutOurPlayerOnMarket:
        case RequestToLoanPlayerFromOurTeam:
        case ExtendContractOfOurPlayer:

                if(playerCurrentTeamId != GameEngine.getInstance().myTeamId)
                    return R.string.msg_player_is_not_in_your_team;

                break;

        default: throw new IllegalArgumentException("Unexpected negotiation kind: " + negotiationKind);

        }


        // --- MISC TESTS --------------------------------

        if(playerCurrentTeamId == Integer.parseInt(GameEngine.getInstance().getRetiredTeamId())) {
            // Applies only to players in the team whose id comes from getRetiredTeamId. Age is
            // game year minus birth year, with a missing birth year counted as 0, and anyone older
            // than 43 is rejected.
            int year = GameEngine.getInstance().getCalendar().getGameYear();
            Double playerYearD = LpmDatabase.getInstance().getFieldDouble(playerId, "team_players", "birth_year");

            int playerYear = (playerYearD != null) ? playerYearD.intValue() : 0;
            int playerAge = year - playerYear;

            if(playerAge > 43)
                return R.string.msg_player_too_old_to_play;
        }


        // PRELIMINARY CHECKS --------------------------------

        if (LpmDatabase.getInstance().getFieldDouble(playerId, "team_players", "ref_loaned_team_id").intValue() != 0) {
            // A non-zero ref_loaned_team_id means the player is currently on loan, and no offer
            // can be made for him.
            return R.string.msg_player_is_loaned_from_other_team;
        }

        LpmDatabase ldb = LpmDatabase.getInstance();
        // Any news row of kind TeamPlayerClubChangePlanned for this player blocks a new offer;
        // only the existence of a first row is checked.
        String query = String.format("SELECT %1$s FROM %2$s WHERE %3$s == ? AND %4$s == ?", "_id", "news", "ref_player_id", "kind");
        String[] args = {String.valueOf(playerId), String.valueOf(NewsManager.NewsKind.TeamPlayerClubChangePlanned.ordinal())};
        Cursor cursor = ldb.db.rawQuery(query, args);
        boolean hasPlannedTransfer = cursor.moveToFirst();
        cursor.close();

        if (hasPlannedTransfer) {
            return R.string.msg_player_is_planned_to_transfer;
        }

        // ---------------------------------------------------

        return -1;
    }


    /**
     * Turns an ordinal read from storage back into a kind by comparing against each constant; an
     * ordinal matching none throws IllegalArgumentException.
     */
    public static PlayerContractNegotiationActivity.NegotiationKind kindFromOrdinal(int kind) {

        if(kind == NegotiationKind.BuyPlayerFromOtherTeam.ordinal())
            return NegotiationKind.BuyPlayerFromOtherTeam;

        if(kind == NegotiationKind.LoanPlayerFromOtherTeam.ordinal())
            return NegotiationKind.LoanPlayerFromOtherTeam;

        if(kind == NegotiationKind.RequestToBuyPlayerFromOurTeam.ordinal())
            return NegotiationKind.RequestToBuyPlayerFromOurTeam;

        if(kind == NegotiationKind.RequestToLoanPlayerFromOurTeam.ordinal())
            return NegotiationKind.RequestToLoanPlayerFromOurTeam;

        if(kind == NegotiationKind.ExtendContractOfOurPlayer.ordinal())
            return NegotiationKind.ExtendContractOfOurPlayer;

        if(kind == NegotiationKind.PutOurPlayerOnMarket.ordinal())
            return NegotiationKind.PutOurPlayerOnMarket;

        throw new IllegalArgumentException("Unknown NegotiationKind: " + kind);
    }


    /**
     * Order matters here: the intent extras must be read before the title, loan flag and base cost
     * that depend on them. The spinner and seek bar must both exist before updateOfferAmount runs,
     * and the cost views must be found before the final updateCostLabels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final int extendContractRowViewId = R.layout.row_contract_negotiation_player_extend;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_negotiation);

        initViews();

        Bundle rInfo = getIntent().getExtras();
        newsId = rInfo.getLong("INTENT_PARAM_NEWS_ID");
        otherTeamId = (int) rInfo.getLong("INTENT_PARAM_OTHER_TEAM_ID");
        // The kind was stored as a Serializable enum by start(), so it is read back with a plain
        // get and a cast.
        negotiationKind = (NegotiationKind) rInfo.get(IntentParamNegotiationKind);
        title = (String) rInfo.get("INTENT_PARAM_TITLE");
        playerId = rInfo.getLong("INTENT_PARAM_PLAYER_ID");
        playerName = LpmDatabase.getInstance().getTeamPlayerName(playerId);

        // composing a view title
        if(title == null) {

            // Only reached when start() was given no title. ExtendContract, Buy and Loan use fixed
            // strings, while the sell, market and loan-request kinds insert the other team's name
            // into a format string.
            switch(negotiationKind) {

            case ExtendContractOfOurPlayer:

                title = getString(R.string.title_extend_player_contract);
                break;


            case RequestToBuyPlayerFromOurTeam:
            case PutOurPlayerOnMarket:

                String teamName = LpmDatabase.getInstance().getTeamName(otherTeamId);
                title = String.format(getString(R.string.title_sell_player_request), teamName).toString();
                break;


            case BuyPlayerFromOtherTeam:

                title = getString(R.string.title_buy_player);
                break;


            case LoanPlayerFromOtherTeam:

                title = getString(R.string.title_loan_player);
                break;


            case RequestToLoanPlayerFromOurTeam:

                teamName = LpmDatabase.getInstance().getTeamName(otherTeamId);
                title = String.format(getString(R.string.title_loan_player_request), teamName).toString();
                break;
            }
        }

        isLoan = negotiationKind == NegotiationKind.RequestToLoanPlayerFromOurTeam
                || negotiationKind == NegotiationKind.LoanPlayerFromOtherTeam;

        // getPlayerPrice may compute and store a price the first time, so later reads, including
        // isOfferValid, see the same value.
        baseCost = getPlayerPrice((int)playerId);
        if(isLoan) // loan offers are based on the loan price
            baseCost = GameEngine.getLoanCost(baseCost);

        // Levels are derived from the base cost. isOfferValid later derives them again from the
        // offered money, so a different amount can change which levels are required.
        requirementLevels = GameEngine.getInstance().getRequirementLevels(playerId, baseCost);
        selectedRequirements = requirementLevels[0].clone();



        // WIRE CONTROLS --------------------------------

        //noinspection ConstantConditions
        durationSpinner = ((SpinnerLabelFragment)getFragmentManager().findFragmentById(R.id.frag_duration)).spinner;
        Assert.assertNotNull(durationSpinner);

        // Loan kinds use their own duration list; getDuration and the news preset both add the
        // offset that matches the chosen list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, isLoan ? R.array.contract_durations_loan_array : R.array.contract_durations_array, R.layout.simple_item_no_pad);
        durationSpinner.setAdapter(adapter);
        // Changing the duration changes the seek bar maximum through updateOfferAmount; costs are
        // refreshed only from the seek bar and requirement clicks.
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateOfferAmount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });


        // A linked news record presets the duration. For example, a loan record with duration 4
        // becomes spinner position 1, which getDuration turns back into 1 + 1 + 2 = 4;
        // out-of-range positions are ignored.
        if(newsId > 0) {

            LpmDatabase.NewsRecord record = LpmDatabase.getInstance().getPlayerNews(newsId);
            if(record != null) {
                int duration = record.duration;
                duration -= isLoan ? 3 : 1; // converting the duration to a spinner position

                if(duration >= 0 && duration < durationSpinner.getCount()) {
                    durationSpinner.setSelection(duration);
                }
            }
        }


        offeredAmountFragment = (SeekBarLabelFragment)getFragmentManager().findFragmentById(R.id.frag_offered_amount);
        Assert.assertNotNull(offeredAmountFragment);
        // The maximum is set from the current duration before the starting value of baseCost is
        // applied.
        updateOfferAmount();

        offeredAmountFragment.setValue(baseCost);
        offeredAmountFragment.setLabelFormatter(new SeekBarLabelFragment.LabelFormatter() {
            @Override
            public String format(int value) {

                return String.format(getString(R.string.lbl_contract_cost), AppUtils.formatCurrency(value));
            }
        });

        // Moving the seek bar only refreshes the cost labels, because the offered amount is added
        // to the one-time cost there.
        offeredAmountFragment.valueListener = new SeekBarLabelFragment.ValueListener() {

            @Override
            public void onValueSelected(int value, int max) {
                updateCostLabels();
            }
        };


        // Casts without the null assertion used for the other fragments.
        PlayerChartsFragment chartsFragment = (PlayerChartsFragment)getFragmentManager().findFragmentById(R.id.frag_player_charts);
        chartsFragment.loadData(playerId);


        // LOAD PLAYER INFO --------------------------------

        TableWithHeaderFragment playersFragment = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.frag_player_info);
        Assert.assertNotNull(playersFragment);

        // The extend kind uses a row layout whose team name cell shows contract years, and the
        // header must use the same layout as the rows.
        playersFragment.setHeaderLayout(negotiationKind == NegotiationKind.ExtendContractOfOurPlayer
                ? R.layout.row_contract_negotiation_player_extend
                : R.layout.row_contract_negotiation_player);

        playersFragment.setEmptyMessage(getString(R.string.msg_no_data));

        final TableWithHeaderFragment.HighlightingCursorAdapter playersAdapter = new TableWithHeaderFragment.HighlightingCursorAdapter(
                this,
                negotiationKind != NegotiationKind.ExtendContractOfOurPlayer ? R.layout.row_contract_negotiation_player : extendContractRowViewId,
                playerColumns, playerViewIds);

        // Columns the PlayerListBinder handles come first. For the extend kind the team name view
        // is then reused to show the contract span; false lets the adapter bind everything else
        // normally.
        playersAdapter.setViewBinder(new PlayerListBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                if(super.setViewValue(view, cursor, columnIndex))
                    return true;

                if(negotiationKind == NegotiationKind.ExtendContractOfOurPlayer) {

                    int viewId = view.getId();

                    if(viewId == R.id.txt_team_name) {

                        // A duration of 0 or less shows the expired text. Otherwise, with game
                        // year Y and duration 2 outside the first round, endYear is Y + 2 - 1 = Y
                        // + 1 and the text reads "Y/Y+1 (2)".
                        int contractDuration = cursor.getInt(cursor.getColumnIndex("contract_duration"));

                        GameEngine e = GameEngine.getInstance();

                        String contractString;

                        if(contractDuration <= 0) {

                            contractString = BaseActivity.getResString(R.string.msg_contract_expired);
                        } else {

                            int gameYear = e.getCalendar().getGameYear();

                            // outside the first round the contract ends one year earlier
                            int endYear = gameYear + contractDuration;
                            if(!e.getCalendar().isFirstRound())
                                --endYear;

                            int startYear = endYear - 1;
                            contractString = String.format("%1$d/%2$d (%3$d)", startYear, endYear, contractDuration);
                        }

                        ((TextView) view).setText(contractString);
                        return true;
                    }
                }

                return false;
            }
        });


        playersFragment.setTableAdapter(playersAdapter);


        // The factory is called by the fragment when it reloads, and it captures playerId, which
        // is already set at this point.
        playersFragment.loaderFactory = new CursorLoaderFactory() {
            @Override
            public Loader<Cursor> createLoader() {
                return new PlayerDetailCursorLoader(BaseActivity.getAppContext(), playerId);
            }
        };


        playersFragment.reloadData();


        // CONTRACT REQUIREMENTS TABLE ---------------------

        final TableWithHeaderFragment requirementsFragment = (TableWithHeaderFragment)
                getFragmentManager().findFragmentById(R.id.frag_requirements);
        Assert.assertNotNull(requirementsFragment);

        requirementsFragment.setHeaderLayout(R.layout.row_contract_negotiation_requirements);
        requirementsFragment.setEmptyMessage(getString(R.string.msg_no_data));

        TableWithHeaderFragment.HighlightingCursorAdapter requirementsAdapter = new TableWithHeaderFragment.HighlightingCursorAdapter(
                this, R.layout.row_contract_negotiation_requirements, requirementColumns, requirementViewIds);

        // The binder shares selectedRequirements, so it draws the current choices on every reload
        // rather than a snapshot.
        requirementsAdapter.setViewBinder(new ActivityViewBinder(selectedRequirements));

        requirementsFragment.setTableAdapter(requirementsAdapter);


        // The loader reads playerKey at the moment it is created, not when the factory is
        // assigned.
        requirementsFragment.loaderFactory = new CursorLoaderFactory() {
            @Override
            public Loader<Cursor> createLoader() {
                return new ByKeyCursorLoader(BaseActivity.getAppContext(), playerKey);
            }
        };


        requirementsFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
            @Override
            public void onRowClicked(int position, long levelId, int viewId, boolean onBottom) {

                // A row click toggles that row's level within its category. Clicking the selected
                // level clears the category, and clicking another level makes it the category's
                // choice, so at most one level per category is held.
                int category = requirementsFragment.getIntValue(position, "category");

                if(selectedRequirements.get(category) == levelId)
                    selectedRequirements.delete(category);
                else
                    selectedRequirements.append(category, (int)levelId);

                // Reloading redraws the highlight through the shared map, and updateCostLabels
                // then sums the new selection.
                requirementsFragment.reloadData();
                updateCostLabels();
            }

            @Override
            public void onRowLongClicked(View row, long rowId) {}

            @Override
            public void onColumnTouched(int viewId) {}
        };


        requirementsFragment.reloadData();



        // WIRE BUTTON --------------------------------

        Button acceptButton = (Button) findViewById(R.id.btn_accept);
        Assert.assertNotNull(acceptButton);

        // The accept flow stops at the first failure in this order: the player already has a
        // negotiations row, checkNegotiationError reports a problem, or the player refuses an
        // incoming transfer. Only after all three pass is the offer inserted and a confirmation
        // shown that finishes the activity.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read before any check so the value matches what the user saw when pressing the
                // button.
                int duration = getDuration();

                // before posting, we double-check if the player is not already in negotiations
                LpmDatabase ldb = LpmDatabase.getInstance();
                // Any existing negotiations row for this player ends the screen at once, so one
                // player never gets two pending offers from here.
                String query = String.format("SELECT %1$s FROM %2$s WHERE %3$s == ?", "_id", "negotiations", "person_id");
                String[] args = {String.valueOf((int) playerId)};
                Cursor cursor = ldb.db.rawQuery(query, args);
                boolean playerInNegotiations = cursor.moveToFirst();
                cursor.close();

                if(playerInNegotiations) {

                    showMessage(getString(R.string.msg_player_already_in_negotiations));
                    finish();
                    return;
                }



                // checking if negotiations are valid
                int playerTeamId = LpmDatabase.getInstance().getTeamPlayerTeamId(playerId);
                // The player's current team is re-read from the database instead of being taken
                // from the loaded table, so changes since the screen opened are caught.
                int errorTextId = checkNegotiationError(playerTeamId, negotiationKind, playerId);

                // Error strings are formatted with the player's name, and the dialog's button
                // closes the screen.
                if(errorTextId > 0) {

                    // showing the error and finishing the activity
                    String msg = String.format(getString(errorTextId), playerName);

                    showMessageDialog(msg, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    });

                    return;
                }


                // INSERTING THE OFFER

                final boolean isIncomingTransfer = (negotiationKind == NegotiationKind.BuyPlayerFromOtherTeam
                        || negotiationKind == NegotiationKind.LoanPlayerFromOtherTeam);

                // Only buy and loan offers for players in other teams ask the player; on refusal
                // the screen stays open so the user can leave or retry.
                if(isIncomingTransfer && !GameEngine.getInstance().isPlayerOpenToTransfer(playerId)) {

                    // checking if player is OK for transfer if we propose a transfer
                    String message = String.format(getString(R.string.msg_player_is_not_interested_in_transfer), playerName);
                    showMessage(message);
                    return;
                }

                GameEngine ge = GameEngine.getInstance();
                // The answer is scheduled for a game event postponed by a random 1 to 3 steps,
                // stored as respond_calendar_index.
                int postponedCurrentGameEventIndex = ge.getCalendar().getPostponedCurrentGameEventIndex(AppUtils.randomInt(1, 3));

                // The random percentage is divided by 100 to give the factor that isOfferValid
                // later uses to scale its money limits.
                float acceptanceFactor = (float)(((double)AppUtils.randomHighPercent(50+10))/100);

                // The category to level map is stored as text; isOfferValid reads it back with
                // parseSparseArray.
                String offeredRequirements = AppUtils.formatSparseArray(selectedRequirements);
                int offeredMoney = offeredAmountFragment.getValue();
                // Non-positive news ids become -1 and are then not written at all, leaving
                // ref_news_id unset.
                int refNewsId = newsId > 0 ? (int)newsId : -1;

                ContentValues values = new ContentValues();
                // The kind is stored as its ordinal, which kindFromOrdinal turns back into the
                // enum.
                values.put("kind", negotiationKind.ordinal());
                values.put("person_id", playerId);
                values.put("duration", duration);
                values.put("money", offeredMoney);
                values.put("respond_calendar_index", postponedCurrentGameEventIndex);
                values.put("acceptance_factor", acceptanceFactor);
                values.put("offered_requirements", offeredRequirements);
                if(refNewsId > 0) {
                    values.put("ref_news_id", refNewsId);
                }
                LpmDatabase.getInstance().db.insert("negotiations", null, values);


                // we use a uniform message for all modes
                String uniformMessage = getString(R.string.msg_offer_send);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                };

                showMessageDialog(uniformMessage, listener);
            }

        });


        oneTimeCostView = (TextView) findViewById(R.id.txt_one_time_cost);
        Assert.assertNotNull(oneTimeCostView);

        monthlyCostView = (TextView) findViewById(R.id.txt_monthly_cost);
        Assert.assertNotNull(monthlyCostView);

        updateCostLabels();
    }


    /**
     * Returns the stored price when it is positive. Otherwise it computes one, raises it by a
     * random 25 to 50 percent when the player is not listed for sale, and writes it back. For
     * example, a computed 10000 with a random 30 becomes 13000.
     */
    private static int getPlayerPrice(int playerId) {

        Double price = LpmDatabase.getInstance().getFieldDouble(playerId, "team_players", "price");

        int priceInt = 0;
        if(price != null)
            priceInt = price.intValue();

        if(priceInt <= 0) {

            boolean isOnSale = LpmDatabase.getInstance().isTeamPlayerListed(playerId);
            priceInt = GameEngine.calculatePlayerPrice(playerId);

            if(!isOnSale)
                priceInt = (int) (priceInt * (1.0 + AppUtils.randomInt(25, 50) / 100.0));

            // Writing the price back keeps later calls from drawing a new random markup for the
            // same player.
            LpmDatabase.getInstance().setFieldInt(playerId, "team_players", "price", priceInt);
        }

        return priceInt;
    }


    /**
     * Sets the seek bar maximum from the kind, getDuration() and baseCost; it throws for an
     * unknown kind.
     */
    private void updateOfferAmount() {

        int max;

        switch(negotiationKind) {

        case BuyPlayerFromOtherTeam:
        case LoanPlayerFromOtherTeam:

            // For a non-loan buy of duration 3 the factor is (3 - 1) * 0.3 * 1.7 + 1.0 = 2.02, so
            // a base cost of 1000 allows up to 2020. A loan of duration 3 allows 3 / 12 *
            // baseCost.
            max = (int) ((isLoan ? getDuration() / 12.0 : (getDuration() - 1) * 0.3 * 1.7 + 1.0) * baseCost);
            break;


        case RequestToBuyPlayerFromOurTeam:
        case RequestToLoanPlayerFromOurTeam:

            // Requests for our players allow more. Duration 3 gives (3 - 1) * 0.3 + 2.0 = 2.6
            // times baseCost, so 2600 for a base of 1000.
            max = (int) ((isLoan ? getDuration() / 12.0 : (getDuration() - 1) * 0.3 + 2.0) * baseCost);
            break;


        case ExtendContractOfOurPlayer:

            // value of the contract step is 0.1 real cost
            max = (int) (baseCost * ((getDuration() - 1) * 0.3 * 2.0 + 1.0) * 0.1);
            // With base 1000 and duration 2 this is 1000 * (1 * 0.6 + 1.0) * 0.1 = 160; the result
            // is truncated to an int.
            break;


        case PutOurPlayerOnMarket:

            // Putting a player on the market ignores duration and allows up to twice the base
            // cost.
            max = baseCost * 2;
            break;


        default: throw new IllegalArgumentException("Unexpected negotiation kind: " + negotiationKind);
        }

        offeredAmountFragment.setMax(max);
    }



    /**
     * The title composed in onCreate is only applied to the action bar here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // configuring title block
        ActionBar ab = getActionBar();
        ab.setTitle(title);

        return true;
    }

    /**
     * Judges a stored offer using the player's price at the time of the call. The money must stay
     * within a limit set by kind, duration and acceptance factor. Each requirement category then
     * has to be offered at an accepted level, or for requests about our own players may be left
     * out. Returns false at the first failed check.
     */
    public static boolean isOfferValid(LpmDatabase.NegotiationRecord offer) {

        NegotiationKind negotiationKind = offer.kind;
        boolean isLoan = negotiationKind == NegotiationKind.LoanPlayerFromOtherTeam
                || negotiationKind == NegotiationKind.RequestToLoanPlayerFromOurTeam;
        // Extend offers use a tenth of the price, truncated by the compound assignment (1000
        // becomes 100), matching the 0.1 scale of the extend maximum.
        int baseCost = getPlayerPrice((int)offer.personId);
        if (isLoan)
            baseCost = GameEngine.getLoanCost(baseCost);
        else if(negotiationKind == NegotiationKind.ExtendContractOfOurPlayer)
            baseCost *= 0.1;

        /*
         * 1. Checking sufficiency of cost
         * 2. Checking sufficiency of offered requirements
         */


        // 1. Checking sufficiency of cost --------------------------------
        if(negotiationKind == NegotiationKind.RequestToBuyPlayerFromOurTeam || negotiationKind == NegotiationKind.RequestToLoanPlayerFromOurTeam) {

            // Requests about our players fail when the money is too high. With duration 2 and
            // factor 0.8, dif is 1.3 and the limit is 1.3 * 1000 * 1.2 = 1560.
            double dif = isLoan ? offer.duration/12.0 : 1.0+(offer.duration-1)*0.3;
            int max = (int) (dif * baseCost * (2.0 - offer.acceptanceFactor));

            if (offer.money > max)
                return false;
        }

        if(negotiationKind == NegotiationKind.BuyPlayerFromOtherTeam
                || negotiationKind == NegotiationKind.LoanPlayerFromOtherTeam
                || negotiationKind == NegotiationKind.ExtendContractOfOurPlayer
                ) {
            // Offers to buy, loan or extend fail when the player is not open to transfer, and also
            // when the money is below the threshold. With duration 2, base 1000 and factor 0.8
            // that threshold is 1.3 * 1000 * 0.8 = 1040.
            if(!GameEngine.getInstance().isPlayerOpenToTransfer(offer.personId))
                return false;

            double dif = isLoan ? offer.duration/12.0 : 1.0+(offer.duration-1)*0.3;
            int threshold = (int) (dif * baseCost * offer.acceptanceFactor);
            if (offer.money < threshold)
                return false;
        }

        // 2. Checking sufficiency of offered requirements --------------------------------
        SparseIntArray catLevels[] = GameEngine.getInstance().getRequirementLevels(offer.personId, offer.money);

        // A category missing from the parsed map reads as 0, which here means nothing was offered
        // for it.
        SparseIntArray offeredRequirements = AppUtils.parseSparseArray(offer.offeredRequirements);

        // Categories come from the requested levels; the alternative level is taken from the same
        // position in the second array.
        for(int i=0; i<catLevels[0].size(); ++i) {

            int catId = catLevels[0].keyAt(i);

            int requiredId = catLevels[0].valueAt(i);
            int acceptableId = catLevels[1].valueAt(i);
            int offValue = offeredRequirements.get(catId);

            switch(negotiationKind) {

            case RequestToBuyPlayerFromOurTeam:
            case RequestToLoanPlayerFromOurTeam:

                // Requests about our players accept a missing category, but a category that is
                // offered must name one of the two accepted levels.
                if(offValue != 0) {

                    if (offValue != requiredId && offValue != acceptableId) {
                        return false;
                    }
                }

                break;


            // Market offers skip the requirement check entirely.
            case PutOurPlayerOnMarket:
                break;


            case BuyPlayerFromOtherTeam:
            case LoanPlayerFromOtherTeam:
            case ExtendContractOfOurPlayer:

                // each requirement has to be offered at one of the required levels
                if(offValue == 0 || (offValue != requiredId && offValue != acceptableId)) {
                    // Buy, loan and extend offers must name every category, each at the requested
                    // or the alternative level.
                    return false;
                }

                break;

            default:
                throw new IllegalArgumentException("Unexpected negotiation kind: " + negotiationKind);
            }
        }

        return true;
    }


    /**
     * Maps a spinner position to a duration: position 0 gives 1 for ordinary contracts and 3 for
     * loans, the inverse of the news preset in onCreate.
     */
    private int getDuration() {

        final int base =  1;
        return base + durationSpinner.getSelectedItemPosition() + (isLoan ? 2 : 0);
    }


    /**
     * Copies the chosen level ids on the UI thread, sums their costs in the background and writes
     * both labels in onPostExecute.
     */
    private void updateCostLabels() {

        int[] selectedIds = new int[selectedRequirements.size()];
        for(int i=0; i<selectedIds.length; ++i) {

            selectedIds[i] = selectedRequirements.valueAt(i);
        }


        new AsyncTask<int[], Void, int[]>() {

            @Override
            protected int[] doInBackground(int[]... selectedIds) {

                // The returned array holds the one-time sum at index 0 and the monthly sum at
                // index 1.
                return LpmDatabase.getInstance().getRequirementsCostSums(selectedIds[0]);
            }

            @Override
            protected void onPostExecute(int[] costs) {

                if(costs != null) {

                    // Sums are scaled by the game price factor and truncated. For example, sums of
                    // 500 and 40 with a factor of 1.2 give 600 and 48.
                    oneTimeCost = (int) (costs[0] * GameEngine.getInstance().getPriceFactor());
                    monthlyCost = (int) (costs[1] * GameEngine.getInstance().getPriceFactor());
                }


                // Adds the current seek bar value to the one-time cost, so an offer of 10000 with
                // the sums above shows 10600.
                oneTimeCost += offeredAmountFragment.getValue();

                oneTimeCostView.setText(String.format(getText(R.string.lbl_cost_single).toString(), AppUtils.formatCurrency(oneTimeCost)));
                monthlyCostView.setText(String.format(getText(R.string.lbl_cost_monthly).toString(), AppUtils.formatCurrency(monthlyCost)));
            }

        }.execute(selectedIds);

    }


}
