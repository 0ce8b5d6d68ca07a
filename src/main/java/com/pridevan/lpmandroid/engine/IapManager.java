/*
 * Tracks which in-app products the user owns and turns purchases into game effects. loadProducts
 * takes a billing Inventory, strips the account name from product titles, orders the products by
 * their position in allProductIds, then has refreshPurchases rebuild the shared
 * purchasesByProductId map and saveEncryptedPurchases store it encrypted in AppSettings.
 * loadEncryptedPurchases restores that map from the same setting. Ownership checks compare a
 * purchase's payload with an MD5 hash built from the hashed account name and the product id.
 * Consumable purchases found while a game is running go to the activity, and applyPurchaseEffect
 * changes the club budget or runs planned transfers.
 */
package com.pridevan.lpmandroid.engine;

import com.google.gson.Gson;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.format.CipherUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.security.Inventory;
import com.pridevan.lpmandroid.security.Product;
import com.pridevan.lpmandroid.security.ProductDetails;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members; the product ids, type labels, key and empty purchase map are set in the
 * static block at the end of the class, which runs before first use.
 */
public final class IapManager {
    private static final String unlistedPermanentId;
    public static final String publicPermanentId;
    public static final String permanentFeatureId;
    public static final String resetBudgetId;
    public static final String executeTransfersId;
    public static final String increaseBudgetSmallId;
    public static final String increaseBudgetMediumId;
    public static final String increaseBudgetLargeId;
    private static final String featureSubscriptionId;
    private static final String bonusSubscriptionSmallId;
    private static final String bonusSubscriptionMediumId;
    private static final String bonusSubscriptionLargeId;
    public static final String subscriptionFullId;
    /**
     * Holds nine ids whose order sets the sort order in loadProducts; unlistedPermanentId,
     * publicPermanentId, featureSubscriptionId and subscriptionFullId are not in it, so
     * isKnownProduct returns false for them.
     */
    private static final String[] allProductIds;
    private static final String typeConsumable;
    private static final String typeSubscription;
    private static final String typePermanent;
    public static final String billingItemType;
    public static final String billingRecurringType;
    /**
     * Passed with the hashed account name to CipherUtils.deriveKey, so saved purchases can only be
     * read back under the same account name.
     */
    private static byte[] encryptionKey;
    /**
     * Stays null until loadProducts runs, so getProducts returns null before then.
     */
    private static Product[] products;
    /**
     * Keyed by product id; refreshPurchases clears and rebuilds it, loadEncryptedPurchases may
     * replace it, and isPurchased and the bonus checks read it.
     */
    private static Map<String, ProductDetails> purchasesByProductId;
    /**
     * Returns a new list on each call, so callers may change it without touching the id array.
     */
    public static ArrayList<String> getAllProductIds() {
        return new ArrayList<String>(Arrays.asList(IapManager.allProductIds));
    }
    /**
     * Calls equals on productId, so a null id throws NullPointerException; the same holds for the
     * two checks below.
     */
    public static boolean isPermanentProduct(final String productId) {
        return productId.equals(IapManager.unlistedPermanentId) || productId.equals(IapManager.publicPermanentId) || productId.equals(IapManager.permanentFeatureId);
    }
    public static boolean isSubscriptionProduct(final String productId) {
        return productId.equals(IapManager.bonusSubscriptionSmallId) || productId.equals(IapManager.bonusSubscriptionMediumId) || productId.equals(IapManager.bonusSubscriptionLargeId) || productId.equals(IapManager.featureSubscriptionId) || productId.equals(IapManager.subscriptionFullId);
    }
    public static boolean isConsumableProduct(final String productId) {
        return productId.equals(IapManager.resetBudgetId) || productId.equals(IapManager.executeTransfersId) || productId.equals(IapManager.increaseBudgetSmallId) || productId.equals(IapManager.increaseBudgetMediumId) || productId.equals(IapManager.increaseBudgetLargeId);
    }
    /**
     * Tests the consumable group first, then subscription, then permanent; an id in none of them
     * gives "Unknown".
     */
    public static String getProductType(final String productId) {
        return isConsumableProduct(productId) ? IapManager.typeConsumable : (isSubscriptionProduct(productId) ? IapManager.typeSubscription : (isPermanentProduct(productId) ? IapManager.typePermanent : "Unknown"));
    }
    public static Product[] getProducts() {
        return products;
    }
    /**
     * The products array must be set before refreshPurchases runs, because refreshPurchases only
     * looks at purchases for products in that array.
     */
    public static void loadProducts(final Inventory inventory, final String accountName, final BaseActivity proxyActivity) {
        final List<Product> list = new ArrayList<Product>(inventory.products.values());
        for (final Product product : list) {
            // Changes each Product in place, removing every occurrence of the account name; a null
            // accountName makes String.replace throw.
            product.title = product.title.replace(accountName, "");
        }
        // Ids missing from allProductIds get index -1 and sort ahead of all listed ids;
        // Collections.sort is stable, so equal indices keep their inventory order.
        Collections.sort(list, (Comparator<? super Product>) new Comparator<Product>() {
            @Override
            public final int compare(final Product product1, final Product product2) {
                int id = -1;
                for (int i = 0; i < IapManager.allProductIds.length; ++i) {
                    if (IapManager.allProductIds[i].equals(product1.id)) {
                        id = i;
                        break;
                    }
                }
                int id2 = -1;
                for (int i = 0; i < IapManager.allProductIds.length; ++i) {
                    if (IapManager.allProductIds[i].equals(product2.id)) {
                        id2 = i;
                        break;
                    }
                }
                // Example: ids at indices 1 and 6 give -1, so the first product sorts earlier.
                return (id < id2) ? -1 : ((id > id2) ? 1 : 0);
            }
        });
        IapManager.products = list.toArray(new Product[0]);
        refreshPurchases(inventory, proxyActivity);
        // Only writes when at least one purchase was kept, so an empty result leaves any earlier
        // saved value in AppSettings.
        saveEncryptedPurchases();
    }
    /**
     * Keeps only purchases whose payload matches the current hashed account; a null account name
     * makes matchesAccount return false, so nothing is kept.
     */
    private static void refreshPurchases(final Inventory inventory, final BaseActivity proxyActivity) {
        IapManager.purchasesByProductId.clear();
        final String userIapHashedAccountName = AppSettings.getUserIapHashedAccountName();
        for (final Product product : IapManager.products) {
            final String productId = product.id;
            final ProductDetails purchase = inventory.purchases.get(productId);
            if (purchase != null && matchesAccount(purchase, userIapHashedAccountName)) {
                // A consumable bought during a running game goes to the activity to be applied and
                // is left out of the map, so isPurchased stays false for it.
                if (isConsumableProduct(product.id) && GameEngine.hasOngoingGame()) {
                    proxyActivity.onProductLoaded(purchase);
                }
                else {
                    IapManager.purchasesByProductId.put(purchase.productId, purchase);
                }
            }
        }
    }
    /**
     * Presence in the map is the whole test; the payload is not checked again here.
     */
    public static boolean isPurchased(final String productId) {
        return IapManager.purchasesByProductId.containsKey(productId);
    }
    /**
     * Returns 0 for every other id, meaning no message resource.
     */
    public static int getFullSubscriptionMessageRes(final String productId) {
        if (productId.equals(IapManager.subscriptionFullId)) {
            return R.string.msg_iap_subscription_full_3m;
        }
        return 0;
    }
    /**
     * Linear scan over allProductIds with exact, case-sensitive matching.
     */
    public static boolean isKnownProduct(final String productId) {
        boolean isKnown = false;
        for (final String _productId : IapManager.allProductIds) {
            if (productId.equals(_productId)) {
                isKnown = true;
                break;
            }
        }
        return isKnown;
    }
    /**
     * Returns the MD5 hex of the account name with a fixed salt appended; if hashing throws, the
     * plain account name is returned.
     */
    public static String hashWithSalt(final String accountName) {
        final String salt = "SALT_PLACEHOLDER";
        try {
            return AppUtils.md5Hex(accountName + salt);
        }
        catch (Exception ex) {
            return accountName;
        }
    }
    /**
     * An id with no stored purchase gives null, which matchesAccount treats as not owned.
     */
    public static boolean isOwnedByUser(final String productId) {
        return isOwnedByUser(IapManager.purchasesByProductId.get(productId));
    }
    public static boolean isOwnedByUser(final ProductDetails purchase) {
        return matchesAccount(purchase, AppSettings.getUserIapHashedAccountName());
    }
    /**
     * Hashes the account name and product id joined by a bar; a payload that is null or empty also
     * counts as a match.
     */
    private static boolean matchesAccount(final ProductDetails purchase, final String accountName) {
        if (purchase == null || accountName == null) {
            return false;
        }
        final String hash = encryptWithKey(purchase.productId, accountName);
        final String payload = purchase.payload;
        return payload == null || payload.length() <= 0 || hash.equals(payload);
    }
    /**
     * Each owned tier adds its amount divided by teamCount, and the sum is truncated to int.
     * Example: with the small and medium tiers and 20 teams, 25000 + 50000 = 75000.
     */
    public static int calculateBudgetBonus(final int teamCount) {
        double value = 0.0;
        if (isPurchased(IapManager.bonusSubscriptionSmallId)) {
            value += 500000.0 / teamCount;
        }
        if (isPurchased(IapManager.bonusSubscriptionMediumId)) {
            value += 1000000.0 / teamCount;
        }
        // The large tier and the full subscription share one branch, so owning both adds the
        // amount only once.
        if (isPurchased(IapManager.bonusSubscriptionLargeId) || isPurchased(IapManager.subscriptionFullId)) {
            value += 1500000.0 / teamCount;
        }
        return (int)value;
    }
    /**
     * Returns a string resource id for the result message, or 0 when nothing was applied,
     * including any product id not handled below.
     */
    public static int applyPurchaseEffect(final ProductDetails purchase) {
        int messageId = 0;
        if (!GameEngine.hasOngoingGame()) {
            messageId = R.string.msg_iap_error_no_ongoing_game;
        }
        else if (purchase.productId.equals(IapManager.resetBudgetId)) {
            final GameEngine engine = GameEngine.getInstance();
            // The old budget is read before it is zeroed so the toast can show how much was
            // cleared.
            final int oldBudget = engine.clubBudget.intValue();
            engine.clubBudget = BigDecimal.ZERO;
            // The history row is written after zeroing, so it records the money as it stands after
            // the reset.
            LpmDatabase.getInstance().insertMoneyHistory(engine.getMoney());
            BaseActivity.showFormattedToast(R.string.event_inc_iap_reset_budget, oldBudget);
            engine.save();
            final BigDecimal clubBudget = engine.clubBudget;
            messageId = R.string.msg_iap_club_budget_reset;
        }
        else if (purchase.productId.equals(IapManager.increaseBudgetSmallId) || purchase.productId.equals(IapManager.increaseBudgetMediumId) || purchase.productId.equals(IapManager.increaseBudgetLargeId)) {
            final String productId = purchase.productId;
            // Example: 20 teams and the large product give 18000000 / 20 = 900000; with zero teams
            // the guard keeps amount at 0 and no message is set.
            final int numTeams = GameEngine.getInstance().teamCount;
            int amount = 0;
            if (numTeams > 0) {
                if (productId.equals(IapManager.increaseBudgetSmallId)) {
                    amount = (int)(3000000.0 / numTeams);
                }
                else if (productId.equals(IapManager.increaseBudgetMediumId)) {
                    amount = (int)(7000000.0 / numTeams);
                }
                else if (productId.equals(IapManager.increaseBudgetLargeId)) {
                    amount = (int)(18000000.0 / numTeams);
                }
            }
            if (amount > 0) {
                GameEngine.getInstance().addIncome(amount, R.string.event_inc_iap_club_budget);
                messageId = R.string.msg_iap_increased_budget;
            }
        }
        else if (purchase.productId.equals(IapManager.executeTransfersId)) {
            // Runs the planned club changes right away through the database; there is no
            // team-count check on this path.
            LpmDatabase.getInstance().processPlannedClubChanges();
            messageId = R.string.msg_iap_executed_player_transfers;
        }
        return messageId;
    }
    /**
     * Returns false with no account name, an empty map, or any exception; otherwise serializes the
     * map to JSON, encrypts it with the account-derived key and stores the text.
     */
    private static boolean saveEncryptedPurchases() {
        try {
            final String accountName = AppSettings.getUserIapHashedAccountName();
            if (accountName == null || IapManager.purchasesByProductId == null || IapManager.purchasesByProductId.size() <= 0) {
                return false;
            }
            final Gson gson = new Gson();
            // Uses the map's runtime class as the type for serialization.
            final String json = gson.toJson(IapManager.purchasesByProductId, IapManager.purchasesByProductId.getClass());
            final CipherUtils.Ciphertext ciphertext = CipherUtils.encrypt(json, CipherUtils.deriveKey(accountName, IapManager.encryptionKey));
            final String ciphertextStr = ciphertext.toString();
            AppSettings.setIapEncryptedPurchases(ciphertextStr);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    /**
     * Returns false with no account name, no stored text, or any exception while parsing,
     * decrypting or reading JSON.
     */
    public static boolean loadEncryptedPurchases() {
        try {
            final String accountName = AppSettings.getUserIapHashedAccountName();
            if (accountName == null) {
                return false;
            }
            final String ciphertextStr = AppSettings.getIapEncryptedPurchases();
            if (ciphertextStr == null) {
                return false;
            }
            final CipherUtils.Ciphertext ciphertext = new CipherUtils.Ciphertext(ciphertextStr);
            final String json = CipherUtils.decrypt(ciphertext, CipherUtils.deriveKey(accountName, IapManager.encryptionKey));
            final Gson gson = new Gson();
            // The parameterized TypeToken lets Gson build ProductDetails values instead of generic
            // maps.
            final Map<String, ProductDetails> purchases = gson.fromJson(json, com.google.gson.reflect.TypeToken.getParameterized(HashMap.class, String.class, ProductDetails.class).getType());
            // A null result keeps the current map, yet the method still returns true.
            if (purchases != null) {
                IapManager.purchasesByProductId = purchases;
            }
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    /**
     * Always returns true.
     */
    public static boolean isRestoreSupported() {
        return true;
    }
    /**
     * Always returns true.
     */
    public static boolean isPurchaseEnabled() {
        return true;
    }
    /**
     * Any of the permanent feature product, the feature subscription or the full subscription
     * gives access.
     */
    public static boolean hasFeatureAccess() {
        return isPurchased(IapManager.permanentFeatureId) || isPurchased(IapManager.featureSubscriptionId) || isPurchased(IapManager.subscriptionFullId);
    }
    /**
     * Throws IllegalStateException when hasFeatureAccess is false, so callers can use it as a
     * guard.
     */
    public static void checkPurchase() {
        if (!hasFeatureAccess()) {
            throw new IllegalStateException("This data set needs a purchase");
        }
    }
    public static String encryptForUser(final String value) {
        return encryptWithKey(value, AppSettings.getUserIapHashedAccountName());
    }
    /**
     * Returns the MD5 hex of the account name and value joined by a bar, or null when the account
     * name is null or hashing throws.
     */
    private static String encryptWithKey(final String value, final String accountName) {
        String hash = null;
        try {
            hash = ((accountName != null) ? AppUtils.md5Hex(accountName + "|" + value) : null);
        }
        catch (Exception ex) {}
        return hash;
    }
    static {
        // Each id is decoded from bytes with the platform default charset.
        unlistedPermanentId = new String(new byte[] { 117, 110, 108, 111, 99, 107, 95, 108, 111, 97, 100, 95, 115, 97, 118, 101, 95, 103, 97, 109, 101 });
        publicPermanentId = new String(new byte[] { 117, 110, 108, 111, 99, 107, 95, 114, 101, 116, 114, 105, 101, 118, 101, 95, 102, 114, 111, 109, 95, 99, 108, 111, 117, 100 });
        permanentFeatureId = new String(new byte[] { 117, 110, 108, 111, 99, 107, 95, 97, 108, 108, 95, 99, 104, 101, 97, 116, 115 });
        resetBudgetId = new String(new byte[] { 99, 111, 110, 115, 117, 109, 97, 98, 108, 101, 95, 114, 101, 115, 101, 116, 95, 98, 117, 100, 103, 101, 116, 95, 100, 101, 102, 105, 99, 105, 116 });
        executeTransfersId = new String(new byte[] { 99, 111, 110, 115, 117, 109, 97, 98, 108, 101, 95, 101, 120, 101, 99, 117, 116, 101, 95, 116, 114, 97, 110, 115, 102, 101, 114, 95, 119, 105, 110, 100, 111, 119 });
        increaseBudgetSmallId = new String(new byte[] { 99, 111, 110, 115, 117, 109, 97, 98, 108, 101, 95, 97, 100, 100, 95, 109, 111, 110, 101, 121, 95, 108, 101, 118, 101, 108, 95, 49 });
        increaseBudgetMediumId = new String(new byte[] { 99, 111, 110, 115, 117, 109, 97, 98, 108, 101, 95, 97, 100, 100, 95, 109, 111, 110, 101, 121, 95, 108, 101, 118, 101, 108, 95, 50 });
        increaseBudgetLargeId = new String(new byte[] { 99, 111, 110, 115, 117, 109, 97, 98, 108, 101, 95, 97, 100, 100, 95, 109, 111, 110, 101, 121, 95, 108, 101, 118, 101, 108, 95, 51 });
        featureSubscriptionId = new String(new byte[] { 115, 117, 98, 115, 99, 114, 105, 112, 116, 105, 111, 110, 95, 99, 104, 101, 97, 116, 115, 95, 97, 108, 108, 95, 49, 109 });
        bonusSubscriptionSmallId = new String(new byte[] { 115, 117, 98, 115, 99, 114, 105, 112, 116, 105, 111, 110, 95, 115, 112, 111, 110, 115, 111, 114, 95, 115, 105, 108, 118, 101, 114, 95, 49, 109 });
        bonusSubscriptionMediumId = new String(new byte[] { 115, 117, 98, 115, 99, 114, 105, 112, 116, 105, 111, 110, 95, 115, 112, 111, 110, 115, 111, 114, 95, 103, 111, 108, 100, 95, 49, 109 });
        bonusSubscriptionLargeId = new String(new byte[] { 115, 117, 98, 115, 99, 114, 105, 112, 116, 105, 111, 110, 95, 115, 112, 111, 110, 115, 111, 114, 95, 112, 108, 97, 116, 105, 110, 117, 109, 95, 49, 109 });
        subscriptionFullId = new String(new byte[] { 115, 117, 98, 115, 99, 114, 105, 112, 116, 105, 111, 110, 95, 102, 117, 108, 108, 95, 51, 109 });
        // Must come after the id assignments above, since it reads those fields.
        allProductIds = new String[] { IapManager.permanentFeatureId, IapManager.resetBudgetId, IapManager.executeTransfersId, IapManager.increaseBudgetSmallId, IapManager.increaseBudgetMediumId, IapManager.increaseBudgetLargeId, IapManager.bonusSubscriptionSmallId, IapManager.bonusSubscriptionMediumId, IapManager.bonusSubscriptionLargeId };
        typeConsumable = new String(new byte[] { 67, 111, 110, 115, 117, 109, 97, 98, 108, 101 });
        typeSubscription = new String(new byte[] { 83, 117, 98, 115, 99, 114, 105, 112, 116, 105, 111, 110 });
        typePermanent = new String(new byte[] { 85, 110, 108, 111, 99, 107, 97, 98, 108, 101 });
        billingItemType = new String(new byte[] { 105, 110, 97, 112, 112 });
        billingRecurringType = new String(new byte[] { 115, 117, 98, 115 });
        // Starts empty, so every isPurchased check is false until purchases are loaded.
        IapManager.purchasesByProductId = (Map<String, ProductDetails>)new HashMap();
        // Encoded with the platform default charset.
        IapManager.encryptionKey = "ENCRYPTION_KEY_PLACEHOLDER".getBytes();
    }
}
