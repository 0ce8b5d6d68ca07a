/*
 * Wraps PlayStore's in-app billing calls behind listener callbacks posted to a main-looper
 * Handler. startSetup and queryInventory do all their work inside a posted Runnable, so their
 * results arrive on a later main-thread turn even when called from the main thread.
 * launchPurchaseFlow calls the store synchronously and posts only the callback. Store answers are
 * JSON strings parsed with Gson into Product and ProductDetails; consume and getAccountName pass
 * straight through to PlayStore.
 */
package com.pridevan.lpmandroid.security;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import standin.billing.PlayStore;

/**
 * The connection to the store's in-app billing service. Answers reach the listeners on the main
 * thread. The service itself is the stand-in {@link PlayStore}.
 */
public class BillingHelper {

    public interface InventoryListener {
        void onInventoryLoaded(BillingResult result, Inventory inventory);
    }

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, ProductDetails purchase);
    }

    /**
     * Bound to the main looper, so every posted callback runs on the UI thread whatever thread the
     * caller is on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingHelper(Context context) {
    }

    /** connect to the store; always ends in listener.onSetupFinished(result) */
    public void startSetup(final SetupListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The result is always RESPONSE_OK; no store call is made here.
                listener.onSetupFinished(new BillingResult(BillingResult.RESPONSE_OK, "Setup successful."));
            }
        });
    }

    /** async query of the products and the owned purchases; false = query not started */
    public boolean queryInventory(final List<String> productIds, final InventoryListener listener) {
        // The store reads and JSON parsing run on the main thread when this Runnable fires, not on
        // the caller's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                // Products are keyed by productId, so a duplicate id keeps the later entry; an
                // object lacking one of the four fields makes o.get return null, getAsString then
                // throws and the listener is not called.
                for (String json : PlayStore.getSkuDetails(productIds)) {
                    JsonObject o = JsonParser.parseString(json).getAsJsonObject();
                    Product product = new Product();
                    product.id = o.get("productId").getAsString();
                    product.title = o.get("title").getAsString();
                    product.description = o.get("description").getAsString();
                    product.price = o.get("price").getAsString();
                    inventory.products.put(product.id, product);
                }
                for (String json : PlayStore.getPurchases()) {
                    ProductDetails purchase = parsePurchase(json);
                    // Also keyed by productId, so two purchases of one product leave only the
                    // last.
                    inventory.purchases.put(purchase.productId, purchase);
                }
                listener.onInventoryLoaded(new BillingResult(BillingResult.RESPONSE_OK, "Inventory refresh successful."), inventory);
            }
        });
        // Returns true at once; the outcome arrives only through the listener.
        return true;
    }

    /** start a purchase; false = the store did not take it */
    public boolean launchPurchaseFlow(Activity activity, String productId, String itemType,
                                      String developerPayload, final PurchaseListener listener) {
        // Synchronous store call on the caller's thread; a null answer means no purchase, and then
        // the listener is never called.
        final String json = PlayStore.buy(productId, itemType, developerPayload);
        if (json == null) {
            return false;
        }
        // Parsed before posting, so malformed JSON throws to the caller here rather than later on
        // the main thread.
        final ProductDetails purchase = parsePurchase(json);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(new BillingResult(BillingResult.RESPONSE_OK, "Purchase successful."), purchase);
            }
        });
        return true;
    }

    /** consume an owned consumable at the store */
    public void consume(ProductDetails purchase) {
        PlayStore.consumePurchase(purchase.purchaseToken);
    }

    /** the store account name; null when none */
    public String getAccountName() {
        return PlayStore.getAccountName();
    }

    /**
     * Shared by the inventory and purchase paths so both yield ProductDetails with the same three
     * fields, each of which must be present in the JSON.
     */
    private static ProductDetails parsePurchase(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        ProductDetails purchase = new ProductDetails();
        purchase.productId = o.get("productId").getAsString();
        purchase.payload = o.get("developerPayload").getAsString();
        purchase.purchaseToken = o.get("purchaseToken").getAsString();
        return purchase;
    }
}
