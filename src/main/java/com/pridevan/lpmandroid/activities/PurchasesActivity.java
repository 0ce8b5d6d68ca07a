/*
 * Shows the store's in-app products in a table, lets the player select one to see its title,
 * description, kind and price, and starts a purchase after a chain of checks. onCreate starts
 * billing setup. When setup ends, onSetupFinished calls reloadProducts, which queries the
 * inventory in the background, passes it to IapManager and fills the table from
 * IapManager.getProducts(). The selected product id is state shared by the row, bonus-icon and buy
 * handlers, and resetSelection clears it. The news timer is stopped on entry and restarted on back
 * press, in both cases only while the game engine is running.
 */
package com.pridevan.lpmandroid.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.adapters.PurchaseAdapter;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.security.BillingHelper.InventoryListener;
import com.pridevan.lpmandroid.security.BillingResult;
import com.pridevan.lpmandroid.security.Inventory;
import com.pridevan.lpmandroid.security.Product;

import junit.framework.Assert;

public class PurchasesActivity extends BaseActivity
{
	private TableWithHeaderFragment productsFragment;
	/**
	 * Id of the product shown in the detail views; null means nothing is selected, so the
	 * bonus-icon handler returns early and the buy handler warns.
	 */
	private String selectedProductId = null;
	TextView nameView, descriptionView, kindView, priceView;
	ImageView bonusIconView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchases);

		// pause news
		if (GameEngine.isRunning()) NewsManager.getInstance().stopNewsTimer();

		// setup google play store
		startBillingSetup(false);

		// Each detail view is looked up and asserted non-null here, before resetSelection at the
		// end of onCreate writes to them.
		nameView = (TextView)findViewById(R.id.id_txt_name);
		Assert.assertNotNull(nameView);

		descriptionView = (TextView)findViewById(R.id.id_txt_description);
		Assert.assertNotNull(descriptionView);

		kindView = (TextView)findViewById(R.id.id_txt_iap_kind);
		Assert.assertNotNull(kindView);

		priceView = (TextView)findViewById(R.id.id_txt_price);
		Assert.assertNotNull(priceView);

		bonusIconView = (ImageView)findViewById(R.id.id_icon_bonus);
		Assert.assertNotNull(bonusIconView);
		// Only products for which IapManager returns a positive message resource show the help
		// text, and the product is marked as seen before the toast; onRowClicked hides the icon
		// for other products.
		bonusIconView.setOnClickListener(new View.OnClickListener()
		{
			@Override public final void onClick(View v) {
				if (selectedProductId == null) return;

				int		res = IapManager.getFullSubscriptionMessageRes(selectedProductId);
				if (res > 0) {
					// remember that the help message was shown
					markHelpSeen(selectedProductId);

					String	msg	= getString(res);
					showMessage(MessageType.HELP, msg, Toast.LENGTH_LONG);
				}
			}
		});

		// The fragment starts with a loading text, which is later replaced by the no-connection or
		// loading-error text, or by the product adapter once the inventory arrives.
		productsFragment = (TableWithHeaderFragment)getFragmentManager().findFragmentById(R.id.frag_products);
		Assert.assertNotNull(productsFragment);

		productsFragment.setHeaderLayout(R.layout.row_purchase);
		productsFragment.setEmptyMessage(getString(R.string.msg_loading_data));
		productsFragment.setTitle(getString(R.string.title_all_products));
		productsFragment.tableListener = new TableWithHeaderFragment.TableRowListener()
		{
			@Override public final void onRowClicked(final int position_, final long rowID_, final int columnID_, final boolean isInLongPressMode_) {
				// The row position indexes the array from IapManager.getProducts(), the same array
				// the adapter was built from in reloadProducts, so a row maps to the product it
				// displays.
				Product[] products1	= IapManager.getProducts();
				if (products1 == null || position_ > products1.length) return;
				Product product	= products1[position_];
				if (product == null) return;
				selectedProductId	= product.id;
				setSelectedProduct(selectedProductId, IapManager.getProductType(selectedProductId));
				nameView.setText(product.title);
				descriptionView.setText(product.description);
				// Kind defaults to the unlockable text; consumable is checked before subscription,
				// so a product that IapManager reports as both is shown as consumable.
				int kindResId = R.string.description_iap_kind_unlockalbe;
				if (IapManager.isConsumableProduct(product.id)) kindResId = R.string.description_iap_kind_consumable;
				else if (IapManager.isSubscriptionProduct(product.id)) kindResId = R.string.description_iap_kind_subscription;
				kindView.setText(getString(kindResId));
				priceView.setText(product.price);
				bonusIconView.setVisibility(IapManager.getFullSubscriptionMessageRes(selectedProductId) > 0 ? View.VISIBLE : View.GONE);
			}

			@Override public final void onRowLongClicked(final View view_, final long rowID_) { }

			@Override public final void onColumnTouched(final int columnID_) { }
		};

		// Refresh repeats the whole inventory query, clearing the current selection first.
		Button btnRefresh = (Button)findViewById(R.id.id_btn_refresh);
		Assert.assertNotNull(btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override public final void onClick(View v) {
				reloadProducts();
			}
		});

		Button btnBuy = (Button)findViewById(R.id.id_btn_buy);
		Assert.assertNotNull(btnBuy);
		btnBuy.setOnClickListener(new View.OnClickListener()
		{
			// The checks run in order and the first failing one shows a toast and returns: no
			// selection, no store connection, unknown product, consumable without a running game,
			// already owned or subscribed, then the rules for the budget reset and transfer
			// execution products.
			@Override public final void onClick(View v) {
				if (selectedProductId == null) {
					String	msg	= getString(R.string.msg_no_iap_product_selected2);
					PurchasesActivity.super.showMessage(MessageType.WARNING, msg, Toast.LENGTH_SHORT);
					return;
				}

				if (!isStoreConnected()) {
					String	msg	= getString(R.string.msg_no_connection_to_store);
					PurchasesActivity.super.showMessage(MessageType.ERROR, msg, Toast.LENGTH_SHORT);
					return;
				}

				if (!IapManager.isKnownProduct(selectedProductId)) {
					String	msg	= getString(R.string.msg_iap_product_not_supported);
					PurchasesActivity.super.showMessage(MessageType.WARNING, msg, Toast.LENGTH_SHORT);
					return;
				}

				if (IapManager.isConsumableProduct(selectedProductId)) {
					if (!AppSettings.isGameInProgress() || !GameEngine.isRunning()) {
						// such consumable items cannot be purchased outside game
						String	msg	= getString(R.string.msg_iap_no_active_game_to_buy_consumable_product);
						PurchasesActivity.super.showMessage(MessageType.WARNING, msg, Toast.LENGTH_SHORT);
						return;
					}
				}
				if (IapManager.isPurchased(selectedProductId)) {
					// A purchased product is refused only if the user owns it or it is a
					// subscription; any other purchased product goes on to the next checks.
					if (IapManager.isOwnedByUser(selectedProductId) || IapManager.isSubscriptionProduct(selectedProductId)) {
						String	msg	= getString(R.string.msg_error_iap_purchasing_item_already_owned);
						PurchasesActivity.super.showMessage(MessageType.WARNING, msg, Toast.LENGTH_SHORT);
						return;
					}
				}

				if (selectedProductId.equals(IapManager.resetBudgetId)) {
					// A budget reset is only allowed while money is negative; for example -500
					// passes, while 0 or 1200 is refused.
					if (GameEngine.getInstance().getMoney().intValue() >= 0) {
						// if the team has no deficit we don't allow a reset
						String	msg	= getString(R.string.msg_iap_no_deficit_in_team);
						PurchasesActivity.super.showMessage(MessageType.WARNING, msg, Toast.LENGTH_SHORT);
						return;
					}
				} else if (selectedProductId.equals(IapManager.executeTransfersId)) {
					// isn't there any player to be transfered right now
					LpmDatabase db = LpmDatabase.getInstance();
					// Counts news rows of the planned club-change kind whose is_executed column is
					// 0; if there are none, the transfer product is refused.
					String sql = String.format("SELECT COUNT(*) FROM %1$s WHERE %2$s == ? AND %3$s == ?",
							"news", "kind", "is_executed");
					String [] args = new String[] {
							String.valueOf(NewsManager.NewsKind.TeamPlayerClubChangePlanned.ordinal()),
							"0",
					};
					Cursor c = db.db.rawQuery(sql, args);
					int count = 0;
					// On an empty result the cursor is closed and count stays 0, which the check
					// below treats as no player waiting.
					if (!c.moveToFirst()) c.close();
					else {
						count = c.getInt(0);
						c.close();
					}
					if (count <= 0) {
						String	msg	= getString(R.string.msg_iap_no_players_waiting_for_transfer);
						PurchasesActivity.super.showMessage(MessageType.WARNING, msg, Toast.LENGTH_SHORT);
						return;
					}
				}

				// Only a false return from purchaseProduct is handled here, with an error toast.
				if (!purchaseProduct(selectedProductId)) {
					String	msg	= getString(R.string.msg_error_iap_purchasing);
					PurchasesActivity.super.showMessage(MessageType.ERROR, msg, Toast.LENGTH_LONG);
				}
			}
		});

		// reset selection
		resetSelection();
	}

	/**
	 * Restarts the news timer stopped in onCreate, but only if the game engine is still running.
	 */
	@Override public void onBackPressed() {
		super.onBackPressed();

		if (GameEngine.isRunning()) NewsManager.getInstance().startNewsTimer();
	}

	@Override
	protected final void onSetupFinished(com.pridevan.lpmandroid.security.BillingResult result_) {
		super.onSetupFinished(result_);
		if (!result_.isSuccess()) {
			this.productsFragment.setEmptyMessage(getString(R.string.msg_no_connection_to_store));
		} else {
			reloadProducts();
		}
	}

	/**
	 * Reload products from Google Play Store
	 */
	private void reloadProducts() {
		// The selection is cleared first so the detail views never show a product from the table
		// being replaced.
		resetSelection();

		// check if we have connection to billing server
		if (!isStoreConnected()) {
			this.productsFragment.setEmptyMessage(getString(R.string.msg_no_connection_to_store));
			return;
		}

		this.productsFragment.setEmptyMessage(getString(R.string.msg_loading_data));

		// show info message
		String msg = getString(R.string.msg_iap_downloading_info);
		showMessage(MessageType.INFO, msg, Toast.LENGTH_SHORT);

		// The table is filled later in onInventoryLoaded; a false return sets the loading-error
		// text below.
		boolean	result1	= super.queryInventory(
			new InventoryListener()
			{
				@Override public final void onInventoryLoaded(final BillingResult result_, final Inventory inv_) {
					// check if we are still active if not than do not execute
					if (!isActive()) return;

					// On failure only the empty-table text changes to the loading error and
					// IapManager's products are not reloaded.
					if (result_.isFailure()) {
						String	msg	= "Failed to query inventory: " + result_;
						productsFragment.setEmptyMessage(getString(R.string.msg_error_loading_data));
						return;
					}
					// update
					IapManager.loadProducts(inv_, getString(R.string.iap_postfix_to_remove), PurchasesActivity.this);
					// loadProducts stores the products in IapManager, and the adapter wraps the
					// same array that the row click handler indexes by position.
					Product[] products1	= IapManager.getProducts();
					PurchaseAdapter productsAdapter = new PurchaseAdapter(PurchasesActivity.this, PurchasesActivity.rowViewIds, products1);
					productsFragment.setTableAdapter(productsAdapter);
					showMessage(getString(R.string.msg_prodct_list_refreshed));
				}
			}
		);
		if (!result1) productsFragment.setEmptyMessage(getString(R.string.msg_error_loading_data));
	}

	/**
	 * View ids handed to PurchaseAdapter for each row: the status and kind images, then the price
	 * and name texts.
	 */
	private static final int[]	rowViewIds	=
		new int[]	{	R.id.id_img_status
					,	R.id.id_img_kind
					,	R.id.id_txt_price
					,	R.id.id_txt_name
		};

	/**
	 * Clears the selection and the detail views; the description shows the no-product text and the
	 * bonus icon stays hidden until a row with a bonus message is clicked.
	 */
	private void resetSelection() {
		selectedProductId = null;
		nameView.setText("");
		descriptionView.setText(getString(R.string.msg_no_product_selected));
		kindView.setText("");
		priceView.setText("");
		bonusIconView.setVisibility(View.GONE);
	}
}
