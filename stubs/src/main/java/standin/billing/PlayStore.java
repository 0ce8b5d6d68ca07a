package standin.billing;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Google Play store's in-app billing service (the store is not rebuilt here).
 * It answers as for an unpaid user: it lists the products it is asked about, owns nothing and
 * refuses every purchase. Only a test's own call, {@link #addPurchaseForTest}, adds an owned
 * purchase; the app then finds it through its ordinary inventory query. Answers are the JSON texts
 * the billing service gives (product details and purchase data).
 */
public final class PlayStore {
    /** the store account of this device */
    public static final String LOCAL_ACCOUNT = "player@localhost";

    /** owned purchases: product id -> purchase JSON */
    private static final Map<String, String> purchases = new LinkedHashMap<String, String>();
    private static int orderCount;

    private PlayStore() {
    }

    public static String getAccountName() {
        return LOCAL_ACCOUNT;
    }

    /** product details JSON for each id asked about */
    public static List<String> getSkuDetails(List<String> productIds) {
        List<String> details = new ArrayList<String>();
        for (int i = 0; i < productIds.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("productId", productIds.get(i));
            o.addProperty("price", "0.99 USD");
            o.addProperty("title", "Store item " + (i + 1));
            o.addProperty("description", "An in-app item of this game");
            details.add(o.toString());
        }
        return details;
    }

    /** purchase JSON of every owned product */
    public static synchronized List<String> getPurchases() {
        return new ArrayList<String>(purchases.values());
    }

    /** a purchase request: refused (returns null), nobody pays here */
    public static String buy(String productId, String itemType, String developerPayload) {
        return null;
    }

    /** consume an owned purchase, so it is no longer owned */
    public static synchronized void consumePurchase(String purchaseToken) {
        for (Map.Entry<String, String> e : purchases.entrySet()) {
            if (e.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                purchases.remove(e.getKey());
                return;
            }
        }
    }

    /** for tests only: the store now reports the product as owned (empty developer payload) */
    public static void addPurchaseForTest(String productId) {
        addPurchaseForTest(productId, "");
    }

    /** for tests only: the store now reports the product as owned with this developer payload */
    public static synchronized void addPurchaseForTest(String productId, String developerPayload) {
        orderCount++;
        JsonObject o = new JsonObject();
        o.addProperty("productId", productId);
        o.addProperty("developerPayload", developerPayload);
        o.addProperty("purchaseToken", "token." + orderCount);
        purchases.put(productId, o.toString());
    }

    /** for tests only: forget every purchase */
    public static synchronized void clearForTest() {
        purchases.clear();
    }
}
