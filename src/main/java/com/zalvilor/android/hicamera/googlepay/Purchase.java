package com.zalvilor.android.hicamera.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service reports it (its purchase data, JSON). */
public class Purchase {
    private final String orderId;
    private final String token;

    public Purchase(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        orderId = object.optString("orderId", null);
        token = object.optString("purchaseToken", object.optString("token", null));
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }
}
