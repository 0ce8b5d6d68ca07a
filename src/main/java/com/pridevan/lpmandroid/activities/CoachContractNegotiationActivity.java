/*
 * Lets the player hire a coach or extend a contract by picking a monthly salary and one offer per
 * requirement category, then checks the deal against the coach's stored demands. onCreate reads
 * the coach id and kind from the intent, estimates and saves a salary when none is stored, loads
 * or else generates and saves the two requirement tables, and wires fragments for coach info, past
 * teams, awards, the chart and the requirements. Clicking a requirement row or moving the salary
 * bar changes the shared selectedOffers map or salary and reruns updateCosts, which fills
 * oneTimeCost and monthlyCost in the background. The accept button reads those fields, runs its
 * guards in a fixed order, charges the one-time cost and records the hire inside one named
 * database transaction.
 */
package com.pridevan.lpmandroid.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.adapters.GenericArrayAdapter;
import com.pridevan.lpmandroid.controls.ActivityViewBinder;
import com.pridevan.lpmandroid.controls.MatchInfoViewBinder;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.SeekBarLabelFragment;
import com.pridevan.lpmandroid.fragments.SpinnerLabelFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.ByKeyCursorLoader;
import com.pridevan.lpmandroid.loaders.CoachByIdCursorLoader;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import junit.framework.Assert;

public class CoachContractNegotiationActivity extends BaseActivity
{
	public enum NegotiationKind
	{
		BuyCoach,
		ExtendContract,
	}
	
    /**
     * Starts the screen for a result with request code 9, passing the coach id and the kind under
     * the two extra keys onCreate reads back; the enum kind travels as a Serializable extra. An
     * analytics "Shown" event is logged before the launch.
     */
    public static void start(NegotiationKind kind, Activity caller, long coachId)
    {
        Intent i = new Intent(caller, CoachContractNegotiationActivity.class);
        i.putExtra("INTENT_PARAM_COACH_ID", coachId);
        i.putExtra("INTENT_PARAM_NEGOTIATION_KIND", kind);
        BaseActivity.trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.CoachContract, "Shown", 0L);
        caller.startActivityForResult(i, 9);
    }

    /**
     * Parallel to coachInfoViewIds: the column at index i is bound to the view at index i, so both
     * arrays must keep the same length and order.
     */
    private static final String[] coachInfoColumns = new String[] {
            "name", "count_wins", "count_losts",
            "count_draws", "result_factor", "team_name", "league", };

    private static final int[] coachInfoViewIds = new int[] {
            R.id.id_txt_coach_name, R.id.id_txt_count_wins,
            R.id.id_txt_count_losts, R.id.id_txt_count_draws,
            R.id.id_txt_result_factor, R.id.id_txt_team_name,
            R.id.id_txt_league, };
    
    /**
     * Set from the intent; it stays null when the activity finishes for lack of extras, and
     * onCreateOptionsMenu relies on that to skip the title.
     */
    private NegotiationKind negotiationKind;
    private long coachId;
    /**
     * Used for the history message written when the hire succeeds.
     */
    String coachName;
    
    // требования коуча: [0] - базовые, [1] - приемлемые
    private SparseIntArray[] requirementTables;
    
    /**
     * Filled by updateCosts from the summed cost of the selected offers. The accept handler
     * charges oneTimeCost and stores monthlyCost, so both hold whatever the last finished
     * background sum produced.
     */
    private int oneTimeCost = 0;
    private int monthlyCost = 0;
    private Spinner durationSpinner;
    /**
     * Estimated monthly salary of the coach; it sets the salary bar's range and start value, the
     * budget for generating requirements, and the 93% floor for a purchase offer.
     */
    private int coachValue;
    private SeekBarLabelFragment offeredAmountFragment;
    
    private TextView oneTimeCostText;
    private TextView monthlyCostText;
    
    private String teamName;
    /**
     * Parallel to requirementViewIds, index for index, for the rows of the requirements table.
     */
    private String[] requirementColumns = new String[] { "_id", "name", "cost" };
    private int[] requirementViewIds = new int[] {
            R.id.id_activ_short, R.id.id_contract_requirement, R.id.id_cost };
	/**
	 * Maps a requirement category to the id of the offer row chosen in it; a category with no
	 * entry counts as unselected, since SparseIntArray.get returns 0 for a missing key.
	 */
	private SparseIntArray selectedOffers;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_contract_negotiation);
        // Views are initialised before the extras check, so the layout is built even when the
        // activity closes at once.
        initViews();
        
        Bundle extras = getIntent().getExtras();
        // Without extras there is no coach to negotiate with, so the activity closes; finish does
        // not return from onCreate, which is why all remaining setup sits in the else branch.
        if (null == extras)
        {
            finish();
        }
        else
        {
        	this.negotiationKind = (NegotiationKind)extras.get("INTENT_PARAM_NEGOTIATION_KIND");
        	this.coachId = extras.getLong("INTENT_PARAM_COACH_ID");
        	this.coachName = LpmDatabase.getInstance().getCoachName(
        			this.coachId);
        	
        	// A stored salary of zero or less means the coach has not been valued yet.
        	this.coachValue = LpmDatabase.getInstance().getCoachSalary(this.coachId);
        	
        	// если коуч не оценен, произвести оценку
        	if (this.coachValue <= 0)
        	{
        	    // The query selects type, prev_teams_count, result_factor and ref_team_id, but the
        	    // array below stores them as type, result_factor, prev_teams_count, ref_team_id,
        	    // so the salary call picks its arguments by those indexes. If the coach has no
        	    // row, coachYData stays null and coachValue keeps its non-positive value.
        	    String query = String.format("SELECT %1$s, %2$s, %3$s, %6$s FROM %4$s WHERE %5$s == ?", "type",
        	            "prev_teams_count", "result_factor", "view_coaches_info", "_id", "ref_team_id");
        	    Cursor cursor = LpmDatabase.getInstance().db.rawQuery(query,
        	            new String[] { String.valueOf(this.coachId) });
        	    int[] coachYData;
        	    if (!cursor.moveToFirst())
        	    {
        	        cursor.close();
        	        coachYData = null;
        	    }
        	    else
        	    {
        	        coachYData = new int[] {
        	                cursor.getInt(cursor.getColumnIndex("type")),
        	                cursor.getInt(cursor.getColumnIndex("result_factor")),
        	                cursor.getInt(cursor.getColumnIndex("prev_teams_count")),
        	                cursor.getInt(cursor.getColumnIndex("ref_team_id")) };
        	        cursor.close();
        	    }
        	    if (coachYData != null)
        	    {
        	        // The last argument is true when the coach currently belongs to a team. The
        	        // estimate is written back so later openings of this screen skip this step.
        	        this.coachValue = GameEngine.getInstance().calculateCoachSalary(coachYData[0], coachYData[2], coachYData[1], coachYData[3] > 0);
                    LpmDatabase.getInstance().setCoachSalary((int)this.coachId, this.coachValue);
        	    }
        	}
        	
        	GameEngine engine = GameEngine.getInstance();

        	// восстановить / создать контрактные требования коуча
        	String savedContractBaseRequirements = LpmDatabase.getInstance().getFieldString(this.coachId, "coaches", "contract_base_requirements");
        	String savedContractAcceptableRequirements = LpmDatabase.getInstance().getFieldString(this.coachId, "coaches", "contract_acceptable_requirements");
        	
        	// Both strings must be stored to reuse them; if either is missing, both tables are
        	// generated again and both columns overwritten, so the base and acceptable tables
        	// always come from the same generation.
        	if (null != savedContractBaseRequirements 
        			&& null != savedContractAcceptableRequirements)
        	{
        		this.requirementTables = new SparseIntArray[] {
        				AppUtils.parseSparseArray(savedContractBaseRequirements),
        				AppUtils.parseSparseArray(savedContractAcceptableRequirements) };
        	}
        	else
        	{
        		// создать требования коуча
        		this.requirementTables = engine.generateContractRequirements(this.coachValue * 8);
        		// и сохранить их
        		String savedTables = AppUtils.formatSparseArray(this.requirementTables[0]);
        		// The tables were generated from a budget of eight times the salary, so a
        		// coachValue of 10000 gives 80000; each table is saved as text in its own column
        		// so it can be parsed back on the next visit.
        		LpmDatabase.getInstance().setFieldString(this.coachId, "coaches", "contract_base_requirements", savedTables);
        		savedTables = AppUtils.formatSparseArray(this.requirementTables[1]);
        		LpmDatabase.getInstance().setFieldString(this.coachId, "coaches", "contract_acceptable_requirements", savedTables);
        	}
        	
        	// Starting from a copy of the base table means every category begins with the coach's
        	// base demand selected, which passes the requirement check on accept if left
        	// unchanged; row clicks edit only the copy.
        	this.selectedOffers = this.requirementTables[0].clone();

            // The spinner position later becomes the contract length: position 0 is one month,
            // position n is n+1 months.
            this.durationSpinner = ((SpinnerLabelFragment) getFragmentManager().findFragmentById(
                    R.id.frag_duration)).spinner;
            Assert.assertNotNull(this.durationSpinner);
            
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    this, R.array.contract_durations_array, R.layout.simple_item_no_pad);
            
            durationSpinner.setAdapter(adapter);
            
            offeredAmountFragment = (SeekBarLabelFragment) getFragmentManager().findFragmentById(R.id.frag_offered_amount);
            Assert.assertNotNull(this.offeredAmountFragment);
            
            // максимум зарплаты - 150% от оценки коуча
            this.offeredAmountFragment.setMax((int)(this.coachValue * 1.5));
            // The bar starts at the estimated salary and tops out at 150% of it; with coachValue
            // 10000 the range ends at 15000, the cast dropping any fraction.
            this.offeredAmountFragment.setValue(this.coachValue);
            // The label shows the bar value formatted as currency inside the salary negotiation
            // string.
            this.offeredAmountFragment.setLabelFormatter(new SeekBarLabelFragment.LabelFormatter()
    		{
    			@Override
    			public final String format(int y)
    			{
    				return String.format(
    		        		getString(R.string.lbl_coach_salary_negotiation), 
    		        		AppUtils.formatCurrency(y));
    			}
    		});
            
            // выставить слушатель сеекбара
    		this.offeredAmountFragment.valueListener = new SeekBarLabelFragment.ValueListener()
    		{
    			// Every salary change reruns updateCosts, because monthlyCost includes the offered
    			// salary.
    			@Override
    			public final void onValueSelected(int x, int y)
    			{
    				updateCosts();
    			}
    		};
    		
    		// добить тренера списком прошлых команд
    		showStringList(LpmDatabase.getInstance().getFieldStringArray(this.coachId, "coaches", "prev_teams", ";"), R.id.id_frag_prev_teams, R.string.lbl_prev_teams);
    		
    		// добить тренера списком наград
    		showStringList(LpmDatabase.getInstance().getFieldStringArray(this.coachId, "coaches", "awards", ";"), R.id.id_frag_awards, R.string.lbl_coach_awards);
            
            LineChart chart = (LineChart)findViewById(R.id.id_chart_coach);
            Assert.assertNotNull(chart);

            // Styling and loading reuse CoachesActivity's helpers, with a null third argument and
            // this coach's id.
            CoachesActivity.styleChart(this, chart);
            chart.setNoDataText(getString(R.string.msg_no_data));
            CoachesActivity.loadChart(this, chart, null, this.coachId);
                        
            TableWithHeaderFragment coachFragment = (TableWithHeaderFragment) getFragmentManager()
                    .findFragmentById(R.id.id_frag_coach_info);
            Assert.assertNotNull(coachFragment);
            coachFragment.setHeaderLayout(R.layout.row_contract_negotiation_coach);
            coachFragment.setEmptyMessage(getString(R.string.msg_no_data));

            // Rows whose ref_team_id is positive, that is coaches attached to a team, get all
            // child text recoloured; the cast requires the row view to be a LinearLayout.
            TableWithHeaderFragment.HighlightingCursorAdapter coachAdapter = new TableWithHeaderFragment.HighlightingCursorAdapter(this,
                    R.layout.row_contract_negotiation_coach, coachInfoColumns, coachInfoViewIds)
    	    {
    	    	@Override
    	    	public View getView(int position, View convertView, ViewGroup parent)
    	    	{
    	    		View res = super.getView(position, convertView, parent);
    	    		
    	    		Cursor _cursor = (Cursor)getItem(position);
    	    		if (_cursor.getInt(_cursor.getColumnIndex("ref_team_id")) > 0)
    	    		{
    	    			ViewUtils.setChildrenTextColor((LinearLayout)res, res.getResources().getColor(R.color.coach_with_team_color));
    	    		}
    	    		
    	    		return res;
    	    	};
    	    };
    	    
            coachAdapter.setViewBinder(new MatchInfoViewBinder());
            coachFragment.setTableAdapter(coachAdapter);
            // The fragment calls this factory when it reloads, so the loader always targets the
            // coach id captured here.
            coachFragment.loaderFactory = new CursorLoaderFactory()
            {
				@Override
				public final Loader<Cursor> createLoader()
				{
					return new CoachByIdCursorLoader(getAppContext(), coachId);
				}
            };
            coachFragment.reloadData();

            final TableWithHeaderFragment requirementsFragment = (TableWithHeaderFragment) getFragmentManager()
                    .findFragmentById(R.id.frag_requirements);
            Assert.assertNotNull(requirementsFragment);
            requirementsFragment.setHeaderLayout(R.layout.row_contract_negotiation_requirements);
            requirementsFragment.setEmptyMessage(getString(R.string.msg_no_data));

            TableWithHeaderFragment.HighlightingCursorAdapter requirementsAdapter = new TableWithHeaderFragment.HighlightingCursorAdapter(this,
                    R.layout.row_contract_negotiation_requirements, this.requirementColumns, this.requirementViewIds);
            // The binder is handed the same selectedOffers instance that the row click handler
            // edits.
            requirementsAdapter.setViewBinder(new ActivityViewBinder(this.selectedOffers));
            requirementsFragment.setTableAdapter(requirementsAdapter);
            // Loader for the requirement rows, built from the teamName field.
            requirementsFragment.loaderFactory = new CursorLoaderFactory()
            {
				@Override
				public final Loader<Cursor> createLoader()
				{
					return new ByKeyCursorLoader(getAppContext(), teamName);
				}
            };
            requirementsFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
				@Override
				public void onColumnTouched(int columnIndex) {}
				@Override
				public void onRowLongClicked(View row, long id) {}
				
				// Toggles the choice in the clicked row's category: clicking the offer already
				// chosen removes the category's entry, any other offer replaces it, so at most one
				// offer per category is held. Example: category 3 holds 12; clicking row 12 clears
				// it, clicking row 15 stores 15. The table is reloaded and the costs recomputed
				// after each change.
				@Override
				public void onRowClicked(int row, long id, int column, boolean onLost)
				{
					int category = requirementsFragment.getIntValue(row, "category");
					
					// The int from get is widened to long to compare with the row id; a category
					// with no entry yields 0.
					if (selectedOffers.get(category) == id)
					{
						selectedOffers.delete(category);
					}
					else
					{
						selectedOffers.append(category, (int)id);
					}
					
					requirementsFragment.reloadData();
					updateCosts();
				}
			};
            
            requirementsFragment.reloadData();

            Button btnAccept = (Button) findViewById(R.id.btn_accept);
            Assert.assertNotNull(btnAccept);
            btnAccept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	GameEngine engine = GameEngine.getInstance();
                	// Spinner positions are zero-based, so adding one gives a length of one month
                	// or more.
                	final int durationMonths = 1 + durationSpinner.getSelectedItemPosition();
                	
                	// не позволить нанять уже имеющегося коуча
                	final int coachTeamId = LpmDatabase.getInstance().getFieldDouble(coachId, "view_coaches_info", "ref_team_id").intValue();
                	if (coachTeamId == engine.myTeamId
                			|| engine.getMyCoachId() == coachId)
                	{
                		showMessageDialog(getString(R.string.msg_coach_contract_already_signed),
                                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	finish();
                    }
                });
                	}
                	else if (engine.getMyCoachId() > 0)
                	{
                		showMessageDialog(getString(R.string.msg_first_dismiss_current_coach),
                                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	finish();
                    }
                });
                	}
                	else
                	{
                		boolean isCoachInterested = true;

                		// без проверки интереса коуч всегда согласен
                		if (!engine.isCoachInterestEnabled())
                		{
                			isCoachInterested = true;
                		}
                		else
                		{
                			// проверить - подходит ли команде коуч
                			double myTeamTpv = LpmDatabase.getInstance().getTeamTpv(engine.myTeamIdText);
                			
                			// A coach employed by a team other than the free or retired pools
                			// agrees only when that team is not too much stronger: at difficulty
                			// 1.0, a power value of 120 against the player's 100 gives 1.2, under
                			// 1.25, so the coach agrees. The division is floating point because
                			// myTeamTpv is a double.
                			if (coachTeamId != engine.getFreeTeamId()
                					&& coachTeamId != Integer.parseInt(engine.getRetiredTeamId())
                					&& coachTeamId > 0)
                			{
                				// коуч из другой команды
                				// ТПС текущей команды коуча
                				int newTeamTpv = LpmDatabase.getInstance().getTeamTpv(String.valueOf(coachTeamId));
                				isCoachInterested = (newTeamTpv / myTeamTpv) < (1.25 * engine.getDifficultyFactor());
                			}
                			else
                			{
                				// A free or retired coach weighs the player's strength against the
                				// target by coach type: strength 90 against target 100 at
                				// difficulty 1.0 gives 0.99, above 0.8 for type 4, so that coach
                				// agrees, while type 5 needs more than 1.0 and refuses.
                				double targetTeamTpv = engine.getTargetTeamTpv();
                				isCoachInterested = (myTeamTpv / targetTeamTpv) * engine.getDifficultyFactor() * 1.1 > (LpmDatabase.getInstance().getCoachType((int)coachId) / 5.0);
                			}
                		}
                		
                		if (!isCoachInterested)
                		{
                			showMessageDialog(getString(R.string.msg_coach_not_interested_in_work),
                                    new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                	finish();
                                }
                            });
                		}
                		else
                		{
	                    	// Only a purchase has a salary floor: with coachValue 10000 any offer
	                    	// below 9300 is rejected, and the screen stays open so the player can
	                    	// raise it.
	                    	if (negotiationKind == NegotiationKind.BuyCoach
	                    			&& offeredAmountFragment.getValue() < (0.93 * coachValue))
	                    	{
	                    		showError(getString(R.string.msg_proposed_offer_rejected));
	                    		return;
	                    	}
	
	                    	boolean allRequirementsAccepted = true;
	                		// Each base category needs a selected offer equal to either the base
	                		// or the acceptable value; the acceptable value is read at the same
	                		// index i, so the two tables are paired by position. The first failing
	                		// category shows the rejection and ends the handler.
	                		for (int i = 0; i < requirementTables[0].size(); i++)
	                		{
	                			// выбранное предложение должно совпасть с базовым или приемлемым требованием
	                			int key = requirementTables[0].keyAt(i);
	                			int requiredOffer = requirementTables[0].valueAt(i);
	                			int acceptedOffer = requirementTables[1].valueAt(i);
	                			
	                			int selectedOffer = selectedOffers.get(key);
	                			switch (negotiationKind)
	                			{
		                			case BuyCoach:
		                			case ExtendContract:
		                				if (selectedOffer == 0
		                						|| (selectedOffer != requiredOffer
		                								&& selectedOffer != acceptedOffer))
		                				{
		                					allRequirementsAccepted = false;
		                				}
		                				break;
		
		                			default:
		                				throw new IllegalArgumentException("Unexpected negotiation kind: "
		                						+ negotiationKind);
	                			}
	                			
	    						if (!allRequirementsAccepted)
	    						{
	    		                	showError(getString(R.string.msg_proposed_offer_rejected));
	    		                	return;
	    		                }	
	                		}
	                		
	                		// The one-time cost from the last finished updateCosts run is what
	                		// gets charged; a failed trySpend shows an alert and returns before
	                		// any database write, keeping the screen open.
	                		int offeredAmount = oneTimeCost;
	                		switch (negotiationKind)
	                		{
		                		case BuyCoach:
		                		case ExtendContract:
			                		if (engine.trySpend(offeredAmount) == false)
			                		{
			                			showAlert(getString(R.string.msg_no_money));
			                			return;
			                		}
			                		else
			                		{
			                			// покупка коуча: найти команду, где он сейчас работает
			                			String query = String.format("SELECT %1$s FROM %2$s WHERE %3$s == ?", "_id",
			                					"teams", "ref_coach_id");
			                			// Looks for a team whose ref_coach_id is this coach; if
			                			// one is found, that team gets a new coach through
			                			// assignNewCoach, with this coach's type as the power
			                			// value and a random 1 or 2 as the last argument, before
			                			// the player's team takes the coach.
			                			Cursor cursor = LpmDatabase.getInstance().db.rawQuery(query,
			                					new String[] { String.valueOf(coachId) });
			                			int teamId;
			                			if (!cursor.moveToFirst())
			                			{
			                				cursor.close();
			                				teamId = -1;
			                			}
			                			else
			                			{
			                				teamId = cursor.getInt(0);
			                				cursor.close();
			                			}
			                			if (teamId > 0)
			                			{
			                				int coachTpv = LpmDatabase.getInstance()
			                    					.getCoachType((int)coachId);
			                				GameEngine.getInstance().assignNewCoach(LpmDatabase.getInstance().getTeamName(teamId), teamId, coachTpv, 
			        	                			AppUtils.randomDouble() > 0.5 ? 2 : 1);
			                			}
			                			
			                			// Locals holding the hire data used by the transaction and
			                			// the history message.
			                			long hiredCoachId = coachId;
			                			String hiredCoachName = coachName;
			                			int totalMonthlyCost = monthlyCost;

			                			// The coach id, the team's power value at hire time, the
			                			// monthly cost, the contract row and the history entry are
			                			// all written between the begin and end calls of the same
			                			// named transaction; engine.myCoachId is set as well so
			                			// later getMyCoachId checks see the new coach.
			                			LpmDatabase.getInstance().beginNamedTransaction("hireMyTeamCoach");
			                			engine.myCoachId = (int) hiredCoachId;
			                			LpmDatabase.getInstance().putMiscDouble("my_coach_id", hiredCoachId);
			                			int myTeamTpv = LpmDatabase.getInstance().getTeamTpv(GameEngine.getInstance().myTeamIdText);
			                			LpmDatabase.getInstance().putMiscInt("my_coach_team_tsv", myTeamTpv);
			                			LpmDatabase.getInstance().putMiscInt("my_coach_cost_monthly", totalMonthlyCost);
			                			LpmDatabase.getInstance().hireCoach(GameEngine.getInstance().myTeamId, (int) hiredCoachId, durationMonths);
			                			
			                			String msg = String.format(
			                					appContext.getString(R.string.msg_history_coach_hired), hiredCoachName);
			                			engine.addHistoryMessage(msg, GameEngine.MessageType.CoachHired);
			                			LpmDatabase.getInstance().endNamedTransaction("hireMyTeamCoach");
				                    	
			                			// Analytics and the confirmation dialog come after the
			                			// transaction ends; dismissing the dialog closes the
			                			// screen.
			                			BaseActivity.trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.CoachHired, null, hiredCoachId);
			                			
				                    	showMessageDialog(msg, new DialogInterface.OnClickListener()
				                        {
				                            @Override
				                            public void onClick(DialogInterface dialog, int which)
				                            {
				                            	finish();
				                            }
				                        });
			                		}
			                		// Returning here ends the handler for both kinds; the default
			                		// branch only covers a kind outside the two enum values.
			                		return;
		
		                		default:
		                			throw new IllegalArgumentException("Unexpected negotiation kind: "
		                					+ negotiationKind);
	                		}
                		}
                	}
                }
            });            
            
            // The cost text views must be found before the first updateCosts call below, whose
            // onPostExecute writes to them.
            oneTimeCostText = (TextView)findViewById(R.id.txt_one_time_cost);
            Assert.assertNotNull(oneTimeCostText);
            
            monthlyCostText = (TextView)findViewById(R.id.txt_monthly_cost);
            Assert.assertNotNull(monthlyCostText);

            // обновить финальные цены
            updateCosts();
        }
    }
    
    /**
     * Fills a single-column table fragment with the given strings under a header taken from
     * headerId, showing the no-data message when the list is empty.
     */
    private void showStringList(String[] data, int layoutId, int headerId)
    {
        TableWithHeaderFragment frag = (TableWithHeaderFragment) getFragmentManager()
                .findFragmentById(layoutId);
        Assert.assertNotNull(frag);
        frag.setHeaderLayout(R.layout.row_single_item);
        frag.setHeaderText(appContext.getString(headerId));
        frag.setEmptyMessage(getString(R.string.msg_no_data));
        frag.setTableAdapter(new GenericArrayAdapter(this, data));
    }
    
    /**
     * Uses the options menu callback only to set the action bar title by kind; no menu items are
     * added. With a null kind, after closing for missing extras, it returns false so no menu is
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	boolean processingResult = false;
    	
    	if (this.negotiationKind != null)
        {
            String activityTitle;
            
            switch (negotiationKind)
            {
	            case BuyCoach:
	            	activityTitle = getString(R.string.title_coach_contract_negotiation_buy);
	            	break;
	            	
	            case ExtendContract:
	            	activityTitle = getString(R.string.title_coach_contract_negotiation_extend);
	            	break;
	            	
	        	default:
	        		throw new IllegalArgumentException("Unknown negotiationKind: " + negotiationKind);
            }
            
            ActionBar bar = getActionBar();
            bar.setTitle(activityTitle);
            processingResult = true;
        }
    	
    	return processingResult;
    }
        
    /**
     * Sums the cost of the selected offers off the UI thread, then on the UI thread scales both
     * sums by the price factor and adds the offered salary to the monthly figure. Example: sums of
     * 2000 one-time and 300 monthly at factor 1.5 give 3000 and 450; with a 9300 salary offer
     * monthlyCost becomes 9750.
     */
    private void updateCosts()
    {
    	// selKeys collects the map's values, the chosen offer ids, not the category keys; those
    	// ids are what getRequirementsCostSums receives.
    	int[] selKeys = new int[this.selectedOffers.size()];
    	
    	for (int i = 0; i < selKeys.length; i++)
    	{
    		selKeys[i] = this.selectedOffers.valueAt(i);
    	}
    	
    	new AsyncTask<int[], Void, int[]>()
    	{
			@Override
			protected final int[] doInBackground(int[]... params)
			{
				return LpmDatabase.getInstance().getRequirementsCostSums(params[0]);
			}
    		
			@Override
			protected final void onPostExecute(int[] result)
			{
				int[] totalCosts = result;
				// When the sum lookup returns null, the scaling step is skipped.
				if (totalCosts != null)
				{
		            // Index 0 is the one-time sum and index 1 the monthly sum; each cast to int
		            // drops the fraction of the scaled value.
		            oneTimeCost = (int) (totalCosts[0] * GameEngine.getInstance().getPriceFactor());
		            monthlyCost = (int) (totalCosts[1] * GameEngine.getInstance().getPriceFactor());
				}
	            
	            monthlyCost += offeredAmountFragment.getValue();

	            // Both labels are reformatted from the updated fields each time a sum finishes.
	            oneTimeCostText.setText(String.format(getText(
	                    R.string.lbl_cost_single).toString(), AppUtils.formatCurrency(oneTimeCost)));

	            monthlyCostText.setText(String.format(getText(
	                    R.string.lbl_cost_monthly).toString(),
	                    AppUtils.formatCurrency(monthlyCost)));	
			}
    	}.execute(new int[][] { selKeys });
    }
}
