/*
 * Shows a list of in-app products, one row per Product from row_purchase, with a purchased mark, a
 * product-type icon, a title and a description. The four views are found through ids supplied by
 * the caller. Purchase state and product type are looked up in IapManager by product id each time
 * a row is bound, so a rebound row reflects the current state.
 */
package com.pridevan.lpmandroid.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.security.Product;

public final class PurchaseAdapter extends BaseAdapter implements CursorListAdapter {

    private int selectedPosition = -1;
    private int rowLayout;
    private int[] viewIds;
    private Product[] items;
    private final LayoutInflater inflater;

    public PurchaseAdapter(final Context context, final int[] viewIds, final Product[] items) {
        // The ids are used by position: 0 the purchased image, 1 the type icon, 2 the title text,
        // 3 the description text; any other count is rejected here.
        if (viewIds.length != 4) {
            throw new IllegalArgumentException("Wrong size of the view ids. Expected: 4, found: " + viewIds.length);
        }
        this.rowLayout = R.layout.row_purchase;
        this.viewIds = viewIds;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final void setSelectedPosition(final int position) {
        selectedPosition = position;
    }

    @Override
    public final int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public final Object getItem(final int position) {
        return items != null ? items[position] : null;
    }

    @Override
    public final long getItemId(final int position) {
        // The index is the id.
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        if (convertView == null) {
            view = inflater.inflate(this.rowLayout, parent, false);
        } else {
            view = convertView;
        }

        final ImageView viewPurchased = (ImageView) view.findViewById(viewIds[0]);
        if (IapManager.isPurchased(items[position].id)) {
            viewPurchased.setImageResource(R.drawable.check);
        } else {
            // Cleared explicitly so a reused row does not keep a check mark from another product.
            viewPurchased.setImageDrawable(null);
        }

        final ImageView viewIcon = (ImageView) view.findViewById(viewIds[1]);
        // Subscription is tested first, then permanent, then consumable, so an id matching several
        // gets the first icon; an id matching none leaves the icon empty.
        if (IapManager.isSubscriptionProduct(items[position].id)) {
           viewIcon.setImageResource(R.drawable.icon_iap_subscription);
        } else if (IapManager.isPermanentProduct(items[position].id)) {
            viewIcon.setImageResource(R.drawable.icon_iap_unlock);
        } else if (IapManager.isConsumableProduct(items[position].id)) {
            viewIcon.setImageResource(R.drawable.icon_iap_consumable);
        } else {
            viewIcon.setImageDrawable(null);
        }

        final TextView viewText1 = (TextView) view.findViewById(viewIds[2]);
        viewText1.setText(items[position].title);
        final TextView viewText2 = (TextView) view.findViewById(viewIds[3]);
        viewText2.setText(items[position].description);

        return view;
    }

    @Override
    public final Cursor swapCursor(final Cursor newCursor) {
        return null;
    }
}
