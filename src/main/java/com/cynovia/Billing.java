package com.cynovia;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StoreBilling;
import com.cynovia.bubble.bubblebird;
import com.cynovia.kakao.Natives;

/**
 * In-app purchases through the store's billing service. Results go to native code on the GL
 * thread: Natives.onBuy and onConsume get result 0 on success or 1, the store's response code,
 * the product id and the order id ("" when there is none).
 */
public class Billing {
	public static final int REQUEST_BUY = 10001;

	private Activity activity;
	private String buyingProductId = "";

	public void onCreate(Activity activity) {
		this.activity = activity;
	}

	/** Opens the store's checkout; its result comes back through onActivityResult. */
	public void buy(String sku) {
		buyingProductId = sku;
		activity.startActivityForResult(StoreBilling.getBuyIntent(activity, sku), REQUEST_BUY);
	}

	public void consume(final String sku) {
		String orderId = StoreBilling.getPurchases().get(sku);
		final int response = StoreBilling.consumePurchase(sku);
		final String order = orderId == null ? "" : orderId;
		bubblebird.getInstance().runOnGLThread(new Runnable() {
			public void run() {
				Natives.onConsume(response == StoreBilling.RESULT_OK ? 0 : 1, response, sku, order);
			}
		});
	}

	public boolean hasPurchase(String sku) {
		return StoreBilling.getPurchases().containsKey(sku);
	}

	/**
	 * True when the result was the checkout's; it is then reported through Natives.onBuy.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_BUY) return false;
		if (data == null) data = new Intent();
		final int response = data.getIntExtra(StoreBilling.RESPONSE_CODE, StoreBilling.RESULT_USER_CANCELED);
		final String productId = buyingProductId;
		final String orderId = data.hasExtra(StoreBilling.ORDER_ID) ? data.getStringExtra(StoreBilling.ORDER_ID) : "";
		final boolean paid = resultCode == Activity.RESULT_OK && response == StoreBilling.RESULT_OK;
		bubblebird.getInstance().runOnGLThread(new Runnable() {
			public void run() {
				Natives.onBuy(paid ? 0 : 1, response, productId, orderId);
			}
		});
		return true;
	}

	public void onDestroy() {
		activity = null;
	}
}
