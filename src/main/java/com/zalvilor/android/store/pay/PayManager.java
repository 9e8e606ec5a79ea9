/*
 * Wraps one PayHelper, built on the application context, in a lazily created singleton. Purchases,
 * activity results and the blocking SKU and purchase queries pass straight through to that helper.
 * It also reads the name of the device's first Google account.
 */
package com.zalvilor.android.store.pay;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.googlepay.PayHelper;
import com.zalvilor.android.hicamera.googlepay.Purchase;
import com.zalvilor.android.hicamera.googlepay.SkuDetails;

/** The sticker store's purchases through Google Play billing, for the user's Google account. */
public class PayManager {
    private static PayManager instance;
    private final PayHelper helper = new PayHelper(HiApplication.getAppContext());

    /**
     * Synchronized so that two threads can't each create an instance, and with it a second
     * PayHelper.
     */
    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /** The Google account's name, or null without one (or without the accounts permission). */
    public String getAccountName() {
        try {
            Account[] accounts = AccountManager.get(HiApplication.getAppContext()).getAccountsByType("com.google");
            // When there are several Google accounts, the first one the AccountManager returns is
            // used.
            return accounts.length > 0 ? accounts[0].name : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public void purchase(Activity activity, String sku, int requestCode, PayHelper.OnPurchaseFinishedListener listener) {
        helper.launchPurchaseFlow(activity, sku, requestCode, listener);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    /** Blocking. */
    public SkuDetails querySkuDetails(String sku) {
        // Runs on the calling thread; StickerDetailViewModel calls it from its background
        // executor.
        return helper.querySkuDetails(sku);
    }

    /** Blocking. */
    public Purchase queryPurchase(String sku) {
        return helper.queryPurchase(sku);
    }
}
