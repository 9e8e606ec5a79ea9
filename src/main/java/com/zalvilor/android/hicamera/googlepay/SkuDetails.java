package com.zalvilor.android.hicamera.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the billing service describes it (JSON); its price is formatted for the user. */
public class SkuDetails {
    private final String price;

    public SkuDetails(String json) throws JSONException {
        price = new JSONObject(json).optString("price");
    }

    public String getPrice() {
        return price;
    }
}
