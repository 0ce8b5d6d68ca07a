/*
 * Starts a new game, opens the purchases screen through the side menu, and checks its product
 * table against IapManager's product ids. The checks cover the owned marks, the messages Buy gives
 * for a consumable and for an owned product, and a consumable purchase added to the store by the
 * test. That purchase is credited to the running game's budget when Refresh is pressed. The table
 * is filled later than the screen opens, so every row check waits for its adapter first. The
 * static helpers for opening a screen and tapping a row are also used by other test classes in
 * this package.
 */
package com.pridevan.lpmandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.menu.MenuItem2;
import com.pridevan.lpmandroid.security.Product;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import standin.billing.PlayStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchases screen from the menu of a running game, over the unpaid store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesScreenTest {

    /**
     * Runs after each test, so whatever GameTestSupport built for the game is reset before the
     * next test in this class starts.
     */
    @After
    public void tearDown() throws Exception {
        GameTestSupport.reset();
    }

    /** opens the side menu and taps the item with that title; the started screen is built from its Intent */
    static <T extends Activity> T openFromMenu(BaseActivity from, int titleRes, Class<T> cls) {
        // GameTestSupport.openFromMenu hands back a controller, and get() takes the started
        // activity from it.
        return GameTestSupport.openFromMenu(from, titleRes, cls).get();
    }

    /** scrolls the row into view, then taps it */
    static void clickRow(ListView list, int row) {
        // A ListView only has child views for visible rows, so the row is scrolled into view
        // first.
        list.setSelection(row);
        // Idling the main looper for 100 ms lets the list lay out after the scroll, before its
        // children are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Child views are indexed from the first visible row, so the child is row minus
        // getFirstVisiblePosition(); row 7 with row 5 first visible is child 2.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        // Runs the handlers the click posted, so the product details are shown before the caller
        // reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh row view from the adapter, with no view to reuse, and treats a drawable in
     * the status image as the owned mark.
     */
    private static boolean ownedMark(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((ImageView) view.findViewById(R.id.id_img_status)).getDrawable() != null;
    }

    @Test
    public void storeListOwnedMarksRefusedBuyAndABoughtConsumableAppliedToTheGame() throws Exception {
        HomeActivity home = GameTestSupport.newGame(0, 1); // the feature bought by the test, as any new game needs
        PurchasesActivity screen = openFromMenu(home, R.string.menu_purchases, PurchasesActivity.class);
        TableWithHeaderFragment table = (TableWithHeaderFragment) screen.getFragmentManager().findFragmentById(R.id.frag_products);
        // The product table gets its adapter after the screen opens, so the test polls until it is
        // set.
        GameTestSupport.waitFor(() -> table.listView.getAdapter() != null);
        ListView list = table.listView;
        List<String> ids = IapManager.getAllProductIds();
        // There is one row per product id, in the same order as IapManager.getAllProductIds().
        assertEquals(ids.size(), list.getAdapter().getCount());
        for (int i = 0; i < ids.size(); i++) {
            assertEquals(ids.get(i), ((Product) list.getAdapter().getItem(i)).id);
            // Only the permanent feature shows the owned mark.
            assertEquals(ids.get(i).equals(IapManager.permanentFeatureId), ownedMark(list, i));
        }

        // The small budget increase is the consumable used by the rest of the test.
        int budgetRow = ids.indexOf(IapManager.increaseBudgetSmallId);
        clickRow(list, budgetRow);
        assertEquals(screen.getString(R.string.description_iap_kind_consumable), ((TextView) screen.findViewById(R.id.id_txt_iap_kind)).getText().toString());
        screen.findViewById(R.id.id_btn_buy).performClick();
        // With no purchase made in the test store, Buy on the consumable ends in the general
        // purchasing error toast.
        assertEquals(screen.getString(R.string.msg_error_iap_purchasing), ShadowToast.getTextOfLatestToast());

        clickRow(list, ids.indexOf(IapManager.permanentFeatureId));
        screen.findViewById(R.id.id_btn_buy).performClick();
        // Buy on a product that is already owned is refused with its own message, not the general
        // error.
        assertEquals(screen.getString(R.string.msg_error_iap_purchasing_item_already_owned), ShadowToast.getTextOfLatestToast());

        // the test's own purchase of a consumable reaches the running game on Refresh, and is used up
        GameEngine engine = GameEngine.getInstance();
        // The budget is read before Refresh, because the credited amount is checked as a
        // difference.
        BigDecimal before = engine.getMoney();
        PlayStore.addPurchaseForTest(IapManager.increaseBudgetSmallId);
        screen.findViewById(R.id.id_btn_refresh).performClick();
        GameTestSupport.settle();
        // The credit is 3000000 divided by teamCount in integer division; with 16 teams the budget
        // grows by 187500.
        assertEquals(before.add(BigDecimal.valueOf(3000000 / engine.teamCount)).intValue(), engine.getMoney().intValue());
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.msg_iap_increased_budget)));
        // Exactly one purchase is left in the store list after the consumable has been applied.
        assertEquals(1, PlayStore.getPurchases().size());
        // The consumable no longer counts as purchased once it is used up, while access to the
        // feature stays.
        assertTrue(!IapManager.isPurchased(IapManager.increaseBudgetSmallId) && IapManager.hasFeatureAccess());
    }
}
