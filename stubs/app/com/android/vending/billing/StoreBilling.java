/*
 * STAND-IN for the store's in-app billing service (the store is not rebuilt). There is no real
 * store here, so every purchase ends unpaid and nothing is owned. Only a test's own call to
 * markPaid makes a product's next purchase go through.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StoreBilling {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PRODUCT_ID = "productId";
    public static final String ORDER_ID = "orderId";

    private static final Set<String> paid = new HashSet<String>();
    private static final Map<String, String> owned = new HashMap<String, String>();
    private static int orders;

    /** For tests only: the product's next purchase is paid. */
    public static synchronized void markPaid(String productId) {
        paid.add(productId);
    }

    /** The store's checkout; it finishes with the purchase's result. */
    public static Intent getBuyIntent(Context context, String productId) {
        return new Intent(context, StoreCheckoutActivity.class).putExtra(PRODUCT_ID, productId);
    }

    /** Owned products and their order ids. */
    public static synchronized Map<String, String> getPurchases() {
        return new HashMap<String, String>(owned);
    }

    public static synchronized int consumePurchase(String productId) {
        return owned.remove(productId) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    static synchronized Intent checkout(String productId) {
        Intent result = new Intent().putExtra(PRODUCT_ID, productId);
        if (!paid.remove(productId)) return result.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        String orderId = "ORDER-" + (++orders);
        owned.put(productId, orderId);
        return result.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(ORDER_ID, orderId);
    }
}
