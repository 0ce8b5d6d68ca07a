/*
 * Builds the investments screen, which has a share-price line chart and three sortable tables:
 * companies, owned share purchases and granted loans. Tapping a row in any table looks up that
 * row's company and shows its price history in the chart, either from a per-company cache or from
 * a background load. A full-size tap on a company row opens a dialog to buy shares. A full-size
 * tap on a purchase row opens a dialog to sell them. Each purchase or sale changes the database,
 * money and news inside a named database transaction, then reloads the purchases table. Touching a
 * column header stores that column as the table's sort key and reloads the table.
 */
package com.pridevan.lpmandroid.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.ByLabelCursorLoader;
import com.pridevan.lpmandroid.loaders.ByNameCursorLoader;
import com.pridevan.lpmandroid.loaders.ByValueCursorLoader;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import junit.framework.Assert;

import java.math.BigDecimal;
import java.util.ArrayList;

public class InvestmentsActivity extends BaseActivity {

	// shares
	static final String[] shareColumns = new String[] { "name", "current_share_price", "last_change_percent",
		"min_share_price", "max_share_price" };

	/**
	 * View ids paired index by index with shareColumns, so column N of the cursor fills view N of
	 * row_companies; keep both arrays the same length and order.
	 */
	private static final int[] shareViewIds = new int[] { R.id.id_name, R.id.id_price, R.id.id_price_change, R.id.id_price_min, R.id.id_price_max };

	// transactions
	static final String[] transactionColumns = new String[] { "name", "count", "v_price_bought",
		"v_value_bought", "v_current_price", "v_value_current", "change",
		"profit" };
	/**
	 * Paired index by index with transactionColumns; onColumnTouched also indexes
	 * transactionColumns by header position, so the header layout must follow the same order.
	 */
	private static final int[] transactionViewIds = new int[] { R.id.txt_name, R.id.txt_count, R.id.txt_price_bought, R.id.txt_worth_bought, R.id.txt_price_current,
		R.id.txt_worth_current, R.id.txt_change, R.id.txt_gain };

	/** Column names for loan news */
	static final String[] loanColumns = new String[] { "name", "amount", "interest", "remaining_duration",
		"status" };
	/**
	 * Paired index by index with loanColumns for binding and for header-touch sorting.
	 */
	private static final int[] loanViewIds = new int[] { R.id.id_company_name, R.id.id_amount_money, R.id.id_interest_rate, R.id.id_remaining_duration, R.id.id_status };

	TableWithHeaderFragment companiesFragment;
	/**
	 * Each sort column is set only from a header touch and read by the matching loader factory
	 * when the table reloads, so it starts unset until the first touch.
	 */
	String shareSortColumn;
	TableWithHeaderFragment transactionsFragment;
	String transactionSortColumn;
	TableWithHeaderFragment loansFragment;
	String loanSortColumn;
	LineChart chart;

	/**
	 * Chart data keyed by company id cast to int, shared by all three tables, so a company charted
	 * from one table is reused when tapped in another; it lives only as long as this activity.
	 */
	SparseArray<LineData> chartCache = new SparseArray<LineData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_investments);
		initViews();

		final int labelColor = getResources().getColor(R.color.chart_label_color);

		// chart initialization
		chart = (LineChart)findViewById(R.id.chart_share_prices);
		// Every later step uses the chart, so a layout without it fails here rather than at the
		// first tap.
		Assert.assertNotNull(chart);

		chart.setDescription("");
		chart.setDrawGridBackground(false);
		// Resets any zoom or pan so the chart opens at full extent.
		chart.fitScreen();
		chart.setDrawMarkerViews(false);

		chart.setNoDataText(getString(R.string.msg_no_company_selected));
		chart.setDoubleTapToZoomEnabled(false);

		chart.getXAxis().setTextColor(labelColor);
		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

		chart.getAxisLeft().setTextColor(labelColor);
		chart.getAxisLeft().setLabelCount(4, false);
		// Starting the y axis at zero is only the initial mode; the click listener below toggles
		// it.
		chart.getAxisLeft().setStartAtZero(true);

		chart.getAxisRight().setEnabled(false);
		chart.setHighlightPerTapEnabled(false);

		chart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between a zero-based y axis and one fitted to the data range;
				// notifyDataSetChanged makes the chart recompute its axis before invalidate
				// redraws it.
				chart.getAxisLeft().setStartAtZero(!chart.getAxisLeft().isStartAtZeroEnabled());
				chart.notifyDataSetChanged();
				chart.invalidate();
			}
		});

		// list 1 (companies)
		companiesFragment = (TableWithHeaderFragment)getFragmentManager().findFragmentById(R.id.frag_companies);
		Assert.assertNotNull(companiesFragment);
		companiesFragment.setHeaderLayout(R.layout.row_companies);
		companiesFragment.setEmptyMessage(getString(R.string.msg_no_data));
		companiesFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
			@Override
			public void onRowClicked(int position, final long companyId, int columnIndex, boolean isCompact) {
				// chart handling
				LineData chartData = chartCache.get((int)companyId);
				// A cached series is shown at once without touching the database; fitScreen first
				// drops any zoom left from the previous company.
				if (chartData != null) {
					chart.fitScreen();
					chart.setData(chartData);
					chart.invalidate();
				} else {
					// Reading prices runs in doInBackground, off the UI thread; onPostExecute runs
					// back on the UI thread, so the cache and chart are only touched there.
					AsyncTask<String, Void, LineData> task = new AsyncTask<String, Void, LineData>() {
						@Override
						protected LineData doInBackground(String... params) {
							double[] prices = LpmDatabase.getInstance().getSharePrices(params[0]);

							if (prices != null) {
								ArrayList<String> labels = new ArrayList<String>();
								ArrayList<Entry> values = new ArrayList<Entry>();
								// set share prices
								for (int i = 0; i < prices.length; i++) {
									values.add(new Entry((float)prices[i], i));
									// X labels are 1-based while entry x positions are 0-based,
									// e.g. the price at index 0 is plotted at x 0 with label "1".
									labels.add(String.valueOf(i + 1)); // fill label
								}

								ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
								// One line, no point values, no circles, no highlighting and cubic
								// smoothing, so the chart shows only the price curve.
								int lineColor = getResources().getColor(R.color.chart_a_color);

								LineDataSet set1 = new LineDataSet(values, "");
								set1.setColor(lineColor);
								set1.setDrawValues(false);
								set1.setDrawCircles(false);
								set1.setHighlightEnabled(false);
								set1.setDrawCubic(true);
								sets.add(set1);

								// A null price array yields null here, which onPostExecute turns
								// into a cleared chart.
								return new LineData(labels, sets);
							}

							return null;
						}

						@Override
						protected void onPostExecute(LineData data) {
							// A null result is cached too, but get returns null for it, so the
							// next tap on that company loads again.
							chartCache.append((int)companyId, data);
							if (data != null) {
								chart.fitScreen();
								chart.setData(data);
								chart.invalidate();
							} else {
								chart.clear();
							}
						}
					};

					// The id is passed as text because getSharePrices takes a String parameter.
					task.execute(String.valueOf((int)companyId));
				}

				// A compact tap only updates the chart; the buy dialog opens only on a full tap.
				if (isCompact) {
					return;
				}

				// The second argument is the dialog's upper limit, so at most 10000 shares can be
				// bought at once.
				showNumberInputDialog(getString(R.string.msg_enter_shares_volume_to_buy), 10000, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The entered share count arrives in i; zero or less closes the dialog
						// without any change.
						if (i > 0) {
							String msg = null;
							GameEngine eng = GameEngine.getInstance();
							LpmDatabase.CompanyRecord rec = LpmDatabase.getInstance().getCompanyRecord(companyId);

							// Cost is the current price times the count, e.g. a price of 12.50 and
							// 40 shares give 500.00.
							BigDecimal total = rec.sharePrice.multiply(new BigDecimal(i));

							// Without enough money msg stays null, so the error branch below runs
							// and nothing is written.
							if (eng.hasMoney(total)) {
								// Expense, purchase row, news and game save are grouped under one
								// named transaction so they are committed together.
								LpmDatabase.getInstance().beginNamedTransaction("tryBuyCompanyShares");

								eng.addExpense(total, R.string.event_exp_shares_bought);
								ContentValues values = new ContentValues();
								values.put("ref_company_id", companyId);
								// The purchase price is stored in cents via AppUtils.toCents, so
								// later reads of this row see the price at purchase time rather
								// than the current price.
								values.put("price_bought", AppUtils.toCents(rec.sharePrice));
								values.put("count", i);
								LpmDatabase.getInstance().db.insert("transactions", null, values);
								msg = String.format(BaseActivity.getResString(R.string.news_added_bought_shares), rec.name, i,
									AppUtils.formatCurrency(rec.sharePrice), AppUtils.formatCurrency(total));
								NewsManager.getInstance().postBusinessNews(msg);
								eng.save();

								LpmDatabase.getInstance().endNamedTransaction("tryBuyCompanyShares");
							}

							if (msg != null) {
								showMessage(msg);
								// Only the purchases table is reloaded; the company table does not
								// change when shares are bought.
								transactionsFragment.reloadData();
							} else {
								showError(getString(R.string.msg_unable_to_buy_company_shares));
							}
						}
					}
				});
			}

			@Override
			public void onRowLongClicked(View rowView, long _id) {
			}

			@Override
			public void onColumnTouched(int columnNum) {
				// columnNum is the touched header position; it maps to a column name through the
				// same array used to bind the row.
				shareSortColumn = shareColumns[columnNum];
				companiesFragment.reloadData();
			}
		};
		TableWithHeaderFragment.HighlightingCursorAdapter companiesAdapter = new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.row_companies, shareColumns, shareViewIds);
		companiesAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

				// Columns are matched by cursor index here, while the other two binders match by
				// view id; the price columns are read as longs and passed through formatCents.
				if (columnIndex == cursor.getColumnIndex("current_share_price")) {
					((TextView)view).setText(AppUtils.formatCents(cursor.getLong(cursor.getColumnIndex("current_share_price"))));
					return true;
				} else if (columnIndex == cursor.getColumnIndex("last_change_percent")) {
					((TextView)view).setText(AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("last_change_percent"))));
					return true;
				} else if (columnIndex == cursor.getColumnIndex("min_share_price")) {
					((TextView)view).setText(AppUtils.formatCents(cursor.getLong(cursor.getColumnIndex("min_share_price"))));
					return true;
				} else if (columnIndex == cursor.getColumnIndex("max_share_price")) {
					((TextView)view).setText(AppUtils.formatCents(cursor.getLong(cursor.getColumnIndex("max_share_price"))));
					return true;
				}
				// Returning false lets SimpleCursorAdapter bind the name column with its default
				// text binding.
				return false;
			}
		});
		companiesFragment.setTableAdapter(companiesAdapter);
		companiesFragment.loaderFactory = new CursorLoaderFactory() {
			@Override
			public Loader<Cursor> createLoader() {
				// The factory is called on each reload, so the loader always picks up the latest
				// shareSortColumn.
				return new ByNameCursorLoader(getAppContext(), shareSortColumn);
			}
		};
		companiesFragment.reloadData();

		// list 2 (transactions)
		transactionsFragment = (TableWithHeaderFragment)getFragmentManager().findFragmentById(R.id.frag_transactions);
		Assert.assertNotNull(transactionsFragment);
		transactionsFragment.setHeaderLayout(R.layout.row_transactions);
		transactionsFragment.setEmptyMessage(getString(R.string.msg_no_data));
		transactionsFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
			@Override
			public void onRowClicked(int position, final long transactionId, int columnIndex, boolean isCompact) {
				// Purchase rows store only the company reference, so the chart needs this extra
				// lookup before the shared chart logic below.
				long companyId = LpmDatabase.getInstance().getTransactionCompanyId(transactionId);

				// chart handling
				LineData chartData = chartCache.get((int)companyId);

				if (chartData != null) {
					chart.fitScreen();
					chart.setData(chartData);
					chart.invalidate();
				} else {
					AsyncTask<String, Void, LineData> task = new AsyncTask<String, Void, LineData>() {
						@Override
						protected LineData doInBackground(String... params) {
							double[] prices = LpmDatabase.getInstance().getSharePrices(params[0]);

							if (prices != null) {
								ArrayList<String> labels = new ArrayList<String>();
								ArrayList<Entry> values = new ArrayList<Entry>();
								// set share prices
								for (int i = 0; i < prices.length; i++) {
									values.add(new Entry((float)prices[i], i));
									labels.add(String.valueOf(i + 1)); // fill label
								}

								ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
								int lineColor = getResources().getColor(R.color.chart_a_color);

								LineDataSet set1 = new LineDataSet(values, "");
								set1.setColor(lineColor);
								set1.setDrawValues(false);
								set1.setDrawCircles(false);
								set1.setHighlightEnabled(false);
								set1.setDrawCubic(true);
								sets.add(set1);

								return new LineData(labels, sets);
							}

							return null;
						}

						@Override
						protected void onPostExecute(LineData data) {
							chartCache.append((int)companyId, data);
							if (data != null) {
								chart.fitScreen();
								chart.setData(data);
								chart.invalidate();
							} else {
								chart.clear();
							}
						}
					};

					task.execute(String.valueOf((int)companyId));
				}

				// As with companies, a compact tap stops after the chart update.
				if (isCompact) {
					return;
				}

				// load the transaction row from the transactions view
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				String[] projection = { "_id", "name", "count", "v_price_bought", "v_current_price" };
				builder.setTables("view_transactions");
				String[] selectionArgs = { String.valueOf(transactionId) };
				// Only the columns needed for the sale are read from view_transactions, filtered
				// by the tapped row id.
				Cursor cursor = builder.query(LpmDatabase.getInstance().db, projection, "_id=?", selectionArgs, null, null, null);
				final LpmDatabase.TransactionRecord tr;
				// No matching row leaves tr null, which skips the sell dialog below.
				if (!cursor.moveToFirst()) {
					cursor.close();
					tr = null;
				} else {
					tr = new LpmDatabase.TransactionRecord();
					tr.id = cursor.getLong(cursor.getColumnIndex("_id"));
					// TransactionRecord fields are reused: kind holds the owned share count,
					// balance the purchase price and amount the current price.
					tr.kind = cursor.getInt(cursor.getColumnIndex("count"));
					tr.name = cursor.getString(cursor.getColumnIndex("name"));
					tr.balance = AppUtils.doubleToBigDecimal(cursor.getDouble(cursor.getColumnIndex("v_price_bought")));
					tr.amount = AppUtils.doubleToBigDecimal(cursor.getDouble(cursor.getColumnIndex("v_current_price")));
					cursor.close();
				}

				// The dialog opens only if shares are still held.
				if (tr != null && tr.kind > 0) {
					// The owned count is the dialog's upper limit.
					showNumberInputDialog(getString(R.string.msg_enter_shares_volume_to_sell), tr.kind, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							if (i > 0) {
								String msg = null;
								GameEngine eng = GameEngine.getInstance();

								BigDecimal shareValue = tr.amount;
								// Income is the current price times the number sold, e.g. 30
								// shares at 4.20 give 126.00.
								BigDecimal total = shareValue.multiply(new BigDecimal(i));

								// Income, row change, news, save and any achievement unlock share
								// one named transaction.
								LpmDatabase.getInstance().beginNamedTransaction("trySellCompanyShares");

								eng.addIncome(total, R.string.event_inc_company_shares_sold);
								// Selling all or more than held deletes the row; otherwise the row
								// keeps the rest, e.g. 50 held and 20 sold leaves a count of 30.
								if (i >= tr.kind) {
									LpmDatabase.getInstance().db.delete("transactions", "_id=?", new String[] { String.valueOf(tr.id) });
								} else {
									ContentValues values = new ContentValues();
									values.put("count", tr.kind - i);
									LpmDatabase.getInstance().db.update("transactions", values, "_id=?", new String[] { String.valueOf(tr.id) });
								}
								msg = String.format(BaseActivity.getResString(R.string.news_sold_shares), tr.name, i,
									AppUtils.formatCurrency(tr.amount), AppUtils.formatCurrency(total));
								NewsManager.getInstance().postBusinessNews(msg);
								eng.save();
								if (GameEngine.getInstance().isAchievementsEnabled()) {
									// The ratio compares sale value with the full purchase cost,
									// floored at 1.0 to avoid dividing by zero; e.g. 100 bought at
									// 2.00 gives 200, selling all 100 at 3.50 gives 350 and a
									// ratio of 1.75.
									double originalRate = Math.max(tr.kind * tr.balance.doubleValue(), 1.0);
									double realRate = tr.amount.doubleValue() * i;

									double coef = realRate / originalRate;

									// The tiers unlock in order, one per sale at most: a later
									// tier is checked only after the earlier one is unlocked, with
									// thresholds 1.5, 2.0 and 3.0.
									if (!BaseActivity.isAchievementUnlocked(R.string.achievement_stockbroker)) {
										if (coef >= 1.5) {
											BaseActivity.unlockAchievement(R.string.achievement_stockbroker);
										}
									} else {
										if (!BaseActivity.isAchievementUnlocked(R.string.achievement_experienced_investor)) {
											if (coef >= 2.0) {
												BaseActivity.unlockAchievement(R.string.achievement_experienced_investor);
											}
										} else {
											if (!BaseActivity.isAchievementUnlocked(R.string.achievement_shark_investor)) {
												if (coef >= 3.0) {
													BaseActivity.unlockAchievement(R.string.achievement_shark_investor);
												}
											}
										}
									}
								}

								// The transaction is ended only after the achievement step, so
								// that step is inside the same named transaction.
								LpmDatabase.getInstance().endNamedTransaction("trySellCompanyShares");
								if (msg != null) {
									showMessage(msg);
									transactionsFragment.reloadData();
								} else {
									showError(getString(R.string.msg_unable_to_sell_company_shares));
								}
							}
						}
					});
				}
			}

			@Override
			public void onRowLongClicked(View rowView, long _id) {
			}

			@Override
			public void onColumnTouched(int columnNum) {
				// Sets the purchase sort key from the touched header position and reloads with it.
				transactionSortColumn = transactionColumns[columnNum];
				transactionsFragment.reloadData();
			}
		};
		TableWithHeaderFragment.HighlightingCursorAdapter transactionsAdapter = new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.row_transactions, transactionColumns, transactionViewIds);
		transactionsAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Binding is by view id; each price and value is read as a double and passed
				// through formatDecimal, while name and count fall through to the default binding.
				if (view.getId() == R.id.txt_price_bought) {
					((TextView)view).setText(AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("v_price_bought"))));
					return true;
				} else if (view.getId() == R.id.txt_worth_bought) {
					((TextView)view).setText(AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("v_value_bought"))));
					return true;
				} else if (view.getId() == R.id.txt_price_current) {
					((TextView)view).setText(AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("v_current_price"))));
					return true;
				} else if (view.getId() == R.id.txt_worth_current) {
					((TextView)view).setText(AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("v_value_current"))));
					return true;
				} else if (view.getId() == R.id.txt_change) {
					((TextView)view).setText(AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("change"))));
					return true;
				} else if (view.getId() == R.id.txt_gain) {
					((TextView)view).setText(AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("profit"))));
					return true;
				}
				return false;
			}
		});
		transactionsFragment.setTableAdapter(transactionsAdapter);
		transactionsFragment.loaderFactory = new CursorLoaderFactory() {
			@Override
			public Loader<Cursor> createLoader() {
				// Purchases use a label-based loader that reads transactionSortColumn at each
				// reload.
				return new ByLabelCursorLoader(getAppContext(), transactionSortColumn);
			}
		};
		transactionsFragment.reloadData();

		// list 3 (loans)
		loansFragment = (TableWithHeaderFragment)getFragmentManager().findFragmentById(R.id.frag_granted_loans);
		Assert.assertNotNull(loansFragment);
		loansFragment.setHeaderLayout(R.layout.row_news_granted_loans);
		loansFragment.setEmptyMessage(getString(R.string.msg_no_granted_loans));
		loansFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
			@Override
			public void onRowClicked(int position, final long id, int columnIndex, boolean isCompact) {
				// The row id here is a news record id; the company is taken from that record.
				LpmDatabase.NewsRecord rec = LpmDatabase.getInstance().getLoanNews(id);

				// An unknown news id does nothing. Loan rows only update the chart and never open
				// a dialog, even on a full tap.
				if (rec != null) {
					// chart handling
					LineData chartData = chartCache.get((int)rec.companyId);
					if (chartData != null) {
						chart.fitScreen();
						chart.setData(chartData);
						chart.invalidate();
					} else {
						AsyncTask<String, Void, LineData> task = new AsyncTask<String, Void, LineData>() {
							@Override
							protected LineData doInBackground(String... params) {
								double[] prices = LpmDatabase.getInstance().getSharePrices(params[0]);

								if (prices != null) {
									ArrayList<String> labels = new ArrayList<String>();
									ArrayList<Entry> values = new ArrayList<Entry>();
									// set share prices
									for (int i = 0; i < prices.length; i++) {
										values.add(new Entry((float)prices[i], i));
										labels.add(String.valueOf(i + 1)); // fill label
									}

									ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
									int lineColor = getResources().getColor(R.color.chart_a_color);

									LineDataSet set1 = new LineDataSet(values, "");
									set1.setColor(lineColor);
									set1.setDrawValues(false);
									set1.setDrawCircles(false);
									set1.setHighlightEnabled(false);
									set1.setDrawCubic(true);
									sets.add(set1);

									return new LineData(labels, sets);
								}

								return null;
							}

							@Override
							protected void onPostExecute(LineData data) {
								chartCache.append((int)rec.companyId, data);
								if (data != null) {
									chart.fitScreen();
									chart.setData(data);
									chart.invalidate();
								} else {
									chart.clear();
								}
							}
						};

						task.execute(String.valueOf((int)rec.companyId));
					}

				}
			}

			@Override
			public void onRowLongClicked(View rowView, long _id) {
			}

			@Override
			public void onColumnTouched(int columnNum) {
				loanSortColumn = loanColumns[columnNum];
				loansFragment.reloadData();
			}
		};

		// view binder for loan news
		TableWithHeaderFragment.HighlightingCursorAdapter loansAdapter = new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.row_news_granted_loans, loanColumns, loanViewIds);
		loansAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (view.getId() == R.id.id_amount_money) {
					((TextView)view).setText(AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndex("amount"))));
					return true;
				} else if (view.getId() == R.id.id_status) {
					TextView tv = (TextView)view;

					String txt;
					// The stored integer is mapped to a NewsStatus before choosing the label text.
					NewsManager.NewsStatus status = NewsManager.newsStatusOf(cursor.getInt(cursor.getColumnIndex("status")));
					switch (status) {
						case LoanOk:
							txt = BaseActivity.getResString(R.string.lbl_ok);
							break;
						case LoanNotPaid:
							txt = BaseActivity.getResString(R.string.lbl_loan_not_paid);
							break;
						case Ignored:
							txt = "?";
							break;
						default:
							// Any status other than the three handled ones stops binding with an
							// exception rather than showing blank text.
							throw new IllegalArgumentException("Unknown status: " + status);
					}

					tv.setText(txt);
					return true;
				}
				return false;
			}
		});
		loansFragment.setTableAdapter(loansAdapter);
		loansFragment.loaderFactory = new CursorLoaderFactory() {
			@Override
			public Loader<Cursor> createLoader() {
				// Loans use a value-based loader that reads loanSortColumn at each reload.
				return new ByValueCursorLoader(getAppContext(), loanSortColumn);
			}
		};
		// Each table is loaded as soon as its adapter and factory are set, so all three fill when
		// the activity is created.
		loansFragment.reloadData();

	}
}
