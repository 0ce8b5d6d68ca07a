/*
 * Lets the player take bank credits and pay them off, using three tables wired together in
 * onCreate. Clicking a bank row fills the offer table with that bank's credits and records the
 * bank id. Clicking an offer asks for an amount and stores a new credit row under that id.
 * Clicking a row in the database-backed table of taken credits asks for an amount to pay off.
 * Taking and paying off each run their money change, database write, news post and finance refresh
 * inside a named database transaction, then reload the taken-credits table on success.
 */
package com.pridevan.lpmandroid.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.adapters.BankAdapter;
import com.pridevan.lpmandroid.adapters.CreditAdapter;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.loaders.NameQueryLoader;
import com.pridevan.lpmandroid.models.Bank;

import java.math.BigDecimal;

import junit.framework.Assert;

/**
 * Activity responsible for managing credits
 */
public class BanksActivity extends BaseActivity {
	/**
	 * Fragments are fields so that listeners built before a later fragment is assigned can still
	 * read it when a row is clicked.
	 */
	TableWithHeaderFragment banksFragment;
	TableWithHeaderFragment creditsFragment;
	TableWithHeaderFragment takenCreditsFragment;
	/**
	 * Passed to the taken-credits loader each time one is created.
	 */
	String selectedBankKey;

	// transient state
	long selectedBankId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banks);

		// Without an open database, finish is called and the return skips all table setup.
		if (! LpmDatabase.isDatabaseOpen()) {
			finish();
			return;
		}

		initViews();

		banksFragment = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.frag_banks);
		Assert.assertNotNull(banksFragment);
		banksFragment.setHeaderLayout(R.layout.simple_item);
		banksFragment.setHeaderText(getString(R.string.lbl_banks));
		banksFragment.setEmptyMessage(getString(R.string.msg_no_data));
		// creditsFragment is only assigned further down, which works because this listener reads
		// the field at click time, not when it is built.
		banksFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
			@Override
			public void onRowClicked(int rowIndex, long rowId, int columnIndex, boolean fromDoubleTap) {
				// load credits info for the selected bank
				Bank bank = (Bank) banksFragment.getItemAt(rowIndex);
				if (bank != null) {
					// Becomes the ref_bank_id of any credit taken afterwards; it stays -1 until a
					// bank row is clicked.
					selectedBankId = rowId;
					// Each click swaps in a fresh adapter over the clicked bank's credit offers.
					CreditAdapter creditAdapter = new CreditAdapter(BanksActivity.this, bank.getCredits());
					creditsFragment.setTableAdapter(creditAdapter);
				}
			}

			@Override
			public void onColumnTouched(int columnIndex) {
				// nothing to do here
			}

			@Override
			public void onRowLongClicked(View v, long rowId) {

			}
		};

		// The bank list comes from the game engine's banks, not from a loader.
		BankAdapter adapter = new BankAdapter(this, GameEngine.getInstance().getBanks());
		banksFragment.setTableAdapter(adapter);

		creditsFragment = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.frag_credits);
		Assert.assertNotNull(creditsFragment);
		creditsFragment.setHeaderLayout(R.layout.simple_item);
		creditsFragment.setHeaderText(getString(R.string.lbl_available_credits));
		creditsFragment.setEmptyMessage(getString(R.string.msg_no_bank_selected));
		creditsFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
			@Override
			public void onRowClicked(int rowIndex, long rowId, int columnIndex, boolean fromDoubleTap) {
				// try to take the credit

				// get credit info
				final Bank.Credit credit = (Bank.Credit)creditsFragment.getItemAt(rowIndex);
				// A missing offer at the clicked row aborts the click with an exception.
				if(credit == null){
					throw new IllegalArgumentException("Unable to get the credit info, rowIndex: " + rowIndex);
				}

				// The listener's int argument is treated as the entered amount; zero or negative
				// amounts do nothing.
				DialogInterface.OnClickListener runnable = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int amount) {
						if(amount > 0) {
							// try to take credit
							GameEngine engine = GameEngine.getInstance();
							long bankId = selectedBankId;
							int duration = credit.duration;
							BigDecimal interests = credit.interests;

							// count the credits taken so far
							LpmDatabase countDatabase = LpmDatabase.getInstance();
							// COUNT(amount) counts stored credit rows with a non-null amount;
							// paying a credit off in full deletes its row, so it no longer counts.
							String countQuery = String.format("SELECT COUNT(%1$s) FROM %2$s", "amount", "credits");
							Cursor countCursor = countDatabase.db.rawQuery(countQuery, null);
							int creditsCount;
							// If no row comes back, the count falls back to 0; the cursor is
							// closed on both paths.
							if (!countCursor.moveToFirst()) {
								countCursor.close();
								creditsCount = 0;
							} else {
								creditsCount = countCursor.getInt(0);
								countCursor.close();
							}

							String successMsg;
							// The cap on open credits is 9.0 divided by the price factor,
							// truncated: with a factor of 2.0 the cap is (int) 4.5 = 4, so a fifth
							// credit is refused. A null message marks failure.
							if (creditsCount >= (int) (9.0 / engine.getPriceFactor())) {
								successMsg = null;
							} else {
								int cash = engine.getMoney().intValue();

								// sum of the credits taken so far
								LpmDatabase sumDatabase = LpmDatabase.getInstance();
								String sumQuery = String.format("SELECT SUM(%1$s) FROM %2$s", "amount", "credits");
								Cursor sumCursor = sumDatabase.db.rawQuery(sumQuery, null);
								int takenSum;
								if (!sumCursor.moveToFirst()) {
									sumCursor.close();
									takenSum = 0;
								} else {
									takenSum = sumCursor.getInt(0);
									sumCursor.close();
								}

								// Refused when current cash minus the sum of all open credit
								// amounts is negative; for example, cash of 100000 with 150000
								// already taken gives -50000.
								if (cash - takenSum < 0) {
									successMsg = null;
								} else {
									// The income, credit insert, news post and finance refresh are
									// grouped under one named transaction.
									LpmDatabase.getInstance().beginNamedTransaction("tryTakeCredit");
									engine.addIncome(amount, R.string.event_inc_taken_credit);
									LpmDatabase database = LpmDatabase.getInstance();
									// Interest is stored as an integer through AppUtils.toCents;
									// the taken-credits binder divides it by 100 for display.
									int interestHundredths = (int) AppUtils.toCents(interests);
									ContentValues values = new ContentValues();
									values.put("ref_bank_id", Long.valueOf(bankId));
									values.put("amount", Integer.valueOf(amount));
									values.put("duration", Integer.valueOf(duration));
									// A new credit starts with its whole duration remaining.
									values.put("remaining_duration", Integer.valueOf(duration));
									values.put("interest", Integer.valueOf(interestHundredths));
									// SQLiteDatabase.insert returns -1 on failure, so any result
									// below 1 aborts with an exception.
									if (database.db.insert("credits", null, values) < 1L) {
										throw new IllegalArgumentException("Unable to store the given credit!");
									}
									successMsg = String.format(getResString(R.string.news_taken_credit), AppUtils.formatCurrency(amount));
									NewsManager.getInstance().postBusinessNews(successMsg);
									engine.refreshFinances();
									LpmDatabase.getInstance().endNamedTransaction("tryTakeCredit");
								}
							}

							// Success shows the news text, reloads the taken-credits table and
							// records an analytics event; every refusal shows the same generic
							// error.
							if(successMsg != null){
								showMessage(successMsg);
								takenCreditsFragment.reloadData();
								trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.BankLoanTaken);
							}else{
								showError(getString(R.string.msg_unable_to_take_credit));
							}
						}
					}
				};

				showNumberInputDialog(getString(R.string.msg_enter_credit_amount),
						5000000,
						runnable);
			}

			@Override
			public void onColumnTouched(int columnIndex) {
				// nothing to do here
			}

			@Override
			public void onRowLongClicked(View v, long rowId) {

			}
		};

		takenCreditsFragment = (TableWithHeaderFragment)getFragmentManager().findFragmentById(R.id.frag_taken_credits);
		Assert.assertNotNull(takenCreditsFragment);
		takenCreditsFragment.setHeaderLayout(R.layout.row_taken_credit);
		takenCreditsFragment.setEmptyMessage(getString(R.string.msg_no_credits_taken));
		takenCreditsFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
			@Override
			public void onRowClicked(int rowIndex, final long rowId, int columnIndex, boolean fromDoubleTap) {
				// Paying off needs cash, which is checked here before the dialog opens and again
				// when the amount is confirmed.
				if (! GameEngine.getInstance().hasCash()){
					// check for cash
					showError(getString(R.string.msg_no_money));
					return;
				}

				// The current amount owed is passed to the dialog, then read again on confirm so
				// the payment is compared with the stored value.
				int creditAmountCents = LpmDatabase.getInstance().getCreditAmount(rowId);
				showNumberInputDialog(getString(R.string.msg_enter_credit_amount_to_pay_off),
						creditAmountCents,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int amount) {
								if(amount > 0) {
									// try to pay off the credit
									GameEngine engine = GameEngine.getInstance();
									long creditId = rowId;
									BigDecimal creditAmount = AppUtils.intToBigDecimal(LpmDatabase.getInstance().getCreditAmount(creditId));
									String newsMsg;
									if (!engine.hasCash()) {
										newsMsg = null;
									} else {
										// The payment is the smaller of current money and the
										// entered amount, so 6000 in cash with 8000 entered pays
										// 6000.
										BigDecimal payment = engine.getMoney().min(AppUtils.intToBigDecimal(amount));
										LpmDatabase.getInstance().beginNamedTransaction("tryPayOffCredit");
										engine.addExpense(payment, R.string.event_exp_taken_credit_payoff);
										// A payment equal to the stored amount deletes the credit
										// row; otherwise the row keeps the amount minus the
										// payment, so 10000 owed minus 6000 paid leaves 4000.
										if (payment.equals(creditAmount)) {
											LpmDatabase.getInstance().deleteCredit(creditId);
											newsMsg = String.format(getResString(R.string.news_whole_credit_paid_off), AppUtils.formatCurrency(payment));
										} else {
											LpmDatabase database = LpmDatabase.getInstance();
											int remainingAmount = creditAmount.subtract(payment).intValue();
											ContentValues values = new ContentValues();
											values.put("amount", Integer.valueOf(remainingAmount));
											String[] whereArgs = {String.valueOf(creditId)};
											database.db.update("credits", values, "_id = ?", whereArgs);
											newsMsg = String.format(getResString(R.string.news_partially_credit_paid_off), AppUtils.formatCurrency(payment));
										}
										NewsManager.getInstance().postBusinessNews(newsMsg);
										engine.refreshFinances();
										LpmDatabase.getInstance().endNamedTransaction("tryPayOffCredit");
									}

									// A null message here means there was no cash when the amount
									// was confirmed.
									if (newsMsg != null){
										showMessage(newsMsg);
										takenCreditsFragment.reloadData();
									}else{
										showError(getString(R.string.msg_no_money));
									}
								}
							}
						});
			}

			@Override
			public void onColumnTouched(int columnIndex) {
				// nothing to do here
			}

			@Override
			public void onRowLongClicked(View v, long rowId) {

			}
		};
		TableWithHeaderFragment.HighlightingCursorAdapter takenCreditsAdapter =
				new TableWithHeaderFragment.HighlightingCursorAdapter(this,
						R.layout.row_taken_credit,
						takenCreditColumns, takenCreditViewIds);
		takenCreditsAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean result = true;
				// The first column shows a 1-based row number taken from the cursor position,
				// replacing the _id it is bound to.
				if(view.getId() == R.id.id_number){
					((TextView)view).setText(String.valueOf(cursor.getPosition() + 1));
				} else {
					if (view.getId() == R.id.id_bank_name) {
						TextView txtBank = (TextView)view;
						int bankId = cursor.getInt(cursor.getColumnIndex("ref_bank_id"));
						Bank bank = GameEngine.getInstance().getBank(bankId);
						if(bank != null){
							txtBank.setText(bank.getName());
						}else {
							// A credit whose bank id the engine does not know stops binding with
							// an exception.
							throw new IllegalArgumentException("Unable to find bank for id: " + bankId);
						}
					} else if(view.getId() == R.id.id_interest_rate){
						View interestView = view;
						// Interest is kept in hundredths and shown divided by 100, so 250 shows as
						// 2.5.
						int interestCents = cursor.getInt(cursor.getColumnIndex("interest"));
						((TextView)interestView).setText(AppUtils.formatDecimal(interestCents / 100d));
					}else if(view.getId() == R.id.id_amount){
						View amountView = view;
						int amount = cursor.getInt(cursor.getColumnIndex("amount"));
						((TextView)amountView).setText(AppUtils.formatCurrency(amount));
					}else{
						// The duration columns fall through to the adapter's default text binding.
						result = false;
					}
				}


				return result;

			}
		});
		takenCreditsFragment.setTableAdapter(takenCreditsAdapter);
		takenCreditsFragment.loaderFactory = new CursorLoaderFactory() {
			@Override
			public Loader<Cursor> createLoader() {
				return new NameQueryLoader(getAppContext(), selectedBankKey);
			}
		};
		takenCreditsFragment.reloadData();
	}

	/** columns to retrieve from the taken credit cursor */
	private static final String[] takenCreditColumns = {
			"_id",
			"ref_bank_id",
			"duration",
			"interest",
			"amount",
			"remaining_duration"
	};

	/**
	 * {@link android.view.View} ids for the credit table
	 */
	private static final int[] takenCreditViewIds = {
			R.id.id_number,
			R.id.id_bank_name,
			R.id.id_duration,
			R.id.id_interest_rate,
			R.id.id_amount,
			R.id.id_duration_remaining
	};
}
