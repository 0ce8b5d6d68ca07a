/*
 * Checks IapManager's purchase rules against the PlayStore test store. loadInventory queries the
 * store through BillingHelper and hands the inventory to IapManager.loadProducts. A purchase
 * counts only when its payload was encrypted for the account whose salted hash AppSettings holds.
 * Purchases once seen are also kept encrypted in AppSettings and come back only under the same
 * account, and GameTestSupport.reset runs before and after each test so accounts and purchases do
 * not carry over.
 */
package com.pridevan.lpmandroid.engine;

import android.os.Looper;

import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.security.BillingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.billing.PlayStore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What counts as bought: a store purchase for the linked account, kept encrypted for that account only. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {
    private static final String FEATURE = IapManager.permanentFeatureId;

    @Before
    @After
    public void setUp() throws Exception {
        GameTestSupport.reset();
    }

    /** the store's inventory reaches IapManager as on the purchases screen */
    private static void loadInventory() {
        new BillingHelper(RuntimeEnvironment.getApplication()).queryInventory(IapManager.getAllProductIds(),
                (result, inventory) -> IapManager.loadProducts(inventory, "", null));
        // Idling the main looper lets any callback queued there run before loadInventory returns,
        // so IapManager sees the inventory at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void linkStoreAccount(String account) {
        // Only the salted hash of the account name is stored.
        AppSettings.setUserIapHashedAccountName(IapManager.hashWithSalt(account));
    }

    /**
     * checkPurchase reports a refusal by throwing IllegalStateException; this helper turns that
     * into a boolean.
     */
    private static boolean checkPasses() {
        try {
            IapManager.checkPurchase();
            return true;
        } catch (IllegalStateException refused) {
            return false;
        }
    }

    @Test
    public void checkPurchaseNeedsTheFeatureBoughtForTheLinkedAccount() {
        linkStoreAccount(PlayStore.LOCAL_ACCOUNT);
        loadInventory();
        assertFalse("unpaid", checkPasses());

        // A purchase whose payload is not encryptForUser's output for this account is refused.
        PlayStore.addPurchaseForTest(FEATURE, "made-for-another-account");
        loadInventory();
        assertFalse("another account's purchase", checkPasses());

        PlayStore.clearForTest();
        PlayStore.addPurchaseForTest(FEATURE, IapManager.encryptForUser(FEATURE));
        loadInventory();
        assertTrue(checkPasses());
        assertTrue(IapManager.isOwnedByUser(FEATURE));

        // With no linked account, even the valid purchase is refused.
        AppSettings.setUserIapHashedAccountName(null);
        loadInventory();
        assertFalse("no store account linked", checkPasses());
    }

    @Test
    public void keptPurchasesComeBackForTheSameAccountOnly() {
        linkStoreAccount(PlayStore.LOCAL_ACCOUNT);
        PlayStore.addPurchaseForTest(FEATURE);
        loadInventory();
        String kept = AppSettings.getIapEncryptedPurchases();
        assertNotNull(kept);
        // The kept purchases do not show the feature id as plain text.
        assertFalse(kept.contains(FEATURE));

        PlayStore.clearForTest();
        loadInventory(); // the store no longer lists it
        // Once the store stops listing it, the feature counts as not purchased until
        // loadEncryptedPurchases restores it from AppSettings.
        assertFalse(IapManager.isPurchased(FEATURE));
        assertTrue(IapManager.loadEncryptedPurchases());
        assertTrue(IapManager.isPurchased(FEATURE));

        loadInventory();
        // The kept string is put back under another account, where it neither loads nor lets
        // checkPurchase pass.
        AppSettings.setIapEncryptedPurchases(kept);
        linkStoreAccount("someone.else@localhost");
        assertFalse(IapManager.loadEncryptedPurchases());
        assertFalse(IapManager.isPurchased(FEATURE));
        try {
            IapManager.checkPurchase();
            fail("passed without a purchase");
        } catch (IllegalStateException expected) {
            // refused
        }
    }
}
