/*
 * STAND-IN for the store's checkout screen: it shows nothing and finishes at once with the
 * purchase's result (unpaid unless a test marked the product paid).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StoreCheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = StoreBilling.checkout(getIntent().getStringExtra(StoreBilling.PRODUCT_ID));
        setResult(result.getIntExtra(StoreBilling.RESPONSE_CODE, 1) == StoreBilling.RESULT_OK ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
