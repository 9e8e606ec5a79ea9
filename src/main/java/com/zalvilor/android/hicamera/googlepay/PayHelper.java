/*
 * Wraps InAppBillingService calls for managed "inapp" products under the app's package name. Both
 * queries run synchronously and read their lists through answer, which checks the bundle's
 * response code first. A purchase takes two steps: launchPurchaseFlow stores the request code and
 * listener, and the host activity must pass its onActivityResult arguments to
 * handleActivityResult, which reports to that listener once and then clears it. Only one purchase
 * can be pending; a new launch replaces the stored listener.
 */
package com.zalvilor.android.hicamera.googlepay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Google Play in-app billing for managed products: details, owned purchases and the purchase flow
 * (the store's payment page, answered in handleActivityResult). Here the billing service is a
 * stand-in that answers BILLING_UNAVAILABLE, so every purchase ends unpaid.
 */
public class PayHelper {
    public static final int RESULT_OK = InAppBillingService.RESULT_OK;
    private static final String TYPE = "inapp";
    private final Context context;
    private final InAppBillingService service = InAppBillingService.getInstance();
    /**
     * -1 until a purchase page is launched; handleActivityResult uses it, together with
     * pendingListener, to match an answer to its request.
     */
    private int pendingRequest = -1;
    private OnPurchaseFinishedListener pendingListener;

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(PayResult result, Purchase info);
    }

    public PayHelper(Context context) {
        // The helper holds the application context, not the activity that created it.
        this.context = context.getApplicationContext();
    }

    /** Blocking; null when the store has no details for the product. */
    public SkuDetails querySkuDetails(String sku) {
        ArrayList<String> list = answer(service.getSkuDetails(context.getPackageName(), TYPE, sku), "DETAILS_LIST");
        try {
            // Only the first entry of the details list is read; malformed JSON gives null, just as
            // an empty list does.
            return list != null && !list.isEmpty() ? new SkuDetails(list.get(0)) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Blocking; the owned purchase of the product, else null. */
    public Purchase queryPurchase(String sku) {
        ArrayList<String> list = answer(service.getPurchases(context.getPackageName(), TYPE), "INAPP_PURCHASE_DATA_LIST");
        if (list != null) {
            for (String json : list) {
                // The product id is matched as a quoted string anywhere in the entry's text, not
                // as a parsed field; the first match that parses is returned.
                if (json.contains("\"" + sku + "\"")) {
                    try {
                        return new Purchase(json);
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        return null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        Bundle buy = service.getBuyIntent(context.getPackageName(), sku, TYPE);
        int response = buy.getInt(InAppBillingService.RESPONSE_CODE);
        PendingIntent intent = buy.getParcelable("BUY_INTENT");
        // A non-OK code or a missing intent is reported at once, with the service's code and no
        // purchase, and nothing is left pending.
        if (response != RESULT_OK || intent == null) {
            listener.onPurchaseFinished(new PayResult(response, "Unable to buy " + sku), null);
            return;
        }
        try {
            // Stored before the page starts so that handleActivityResult can recognise the answer.
            pendingRequest = requestCode;
            pendingListener = listener;
            activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // pendingRequest is left as it is; with the listener cleared, handleActivityResult
            // ignores the request.
            pendingListener = null;
            listener.onPurchaseFinished(new PayResult(-1, "Payment page failed"), null);
        }
    }

    /** The store's payment page answered: true when it was the pending purchase's answer. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Answers to other request codes, or answers that arrive when nothing is pending, are left
        // to the caller.
        if (requestCode != pendingRequest || pendingListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = pendingListener;
        // Cleared before the listener is called, so the same answer cannot be delivered twice.
        pendingListener = null;
        int response = data != null ? data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) : -1;
        String json = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
        Purchase purchase = null;
        try {
            // A purchase is built only when the page returned RESULT_OK, the response code extra
            // is OK and purchase data is present; a missing code extra reads as -1.
            purchase = resultCode == Activity.RESULT_OK && response == RESULT_OK && json != null ? new Purchase(json) : null;
        } catch (JSONException ignored) {
        }
        // The code is RESULT_OK whenever a purchase was parsed; otherwise the store's response
        // code is passed on, which is -1 when data was null.
        listener.onPurchaseFinished(new PayResult(purchase != null ? RESULT_OK : response, "Purchase"), purchase);
        return true;
    }

    private static ArrayList<String> answer(Bundle bundle, String key) {
        // Any code other than RESULT_OK gives null, so the callers treat a failed request like an
        // empty answer.
        return bundle.getInt(InAppBillingService.RESPONSE_CODE) == RESULT_OK ? bundle.getStringArrayList(key) : null;
    }
}
