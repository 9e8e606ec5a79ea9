package com.android.vending.billing;

import android.os.Bundle;

/**
 * Stand-in for Google Play's in-app billing service (reached on a phone by binding to the Play
 * Store). No Play Store runs here: every request is answered BILLING_UNAVAILABLE, so no product has
 * details or a price, nothing is owned and every purchase comes back unpaid.
 */
public class InAppBillingService {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static final InAppBillingService instance = new InAppBillingService();

    public static InAppBillingService getInstance() {
        return instance;
    }

    /** Answers "DETAILS_LIST" (JSON strings) with RESULT_OK on a store; here unavailable. */
    public Bundle getSkuDetails(String packageName, String type, String sku) {
        return unavailable();
    }

    /** Answers "INAPP_PURCHASE_DATA_LIST" (JSON strings) with RESULT_OK on a store; here unavailable. */
    public Bundle getPurchases(String packageName, String type) {
        return unavailable();
    }

    /** Answers "BUY_INTENT" (a PendingIntent of the store's payment page) on a store; here unavailable. */
    public Bundle getBuyIntent(String packageName, String sku, String type) {
        return unavailable();
    }

    private static Bundle unavailable() {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }
}
