package com.zalvilor.android.store.record;

import com.zalvilor.android.hicamera.analytics.FacebookEventLogger;
import com.zalvilor.android.store.bean.StrickerProduct;

import java.util.HashMap;
import java.util.Map;

/** Reports a store purchase (product, Google Play product and order) to the app's event log. */
public class PurchaseRecorder {

    public static void record(StrickerProduct product) {
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", String.valueOf(product.id));
        params.put("gp_product_id", product.gpProductId);
        params.put("order_id", product.orderId);
        FacebookEventLogger.logEventWithParams("st_store_purchase", params);
    }
}
