/*
 * Holds the sticker detail screen's state as three LiveData values: the product, its Google Play
 * SKU details and the user's purchase of it. Both kinds of load run one at a time on a single
 * background thread, which is shut down when the view model is cleared. The product reaches its
 * LiveData through a Handler the caller gives, and the SKU details and purchase through postValue.
 * A failed product load still produces a value, so observers can tell a failure apart from a load
 * still under way.
 */
package com.zalvilor.android.store.detail;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Handler;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.ApiConfig;
import com.zalvilor.android.base.bean.BaseBean;
import com.zalvilor.android.cameralib.net.ApiClient;
import com.zalvilor.android.hicamera.googlepay.Purchase;
import com.zalvilor.android.hicamera.googlepay.SkuDetails;
import com.zalvilor.android.store.bean.StrickerProduct;
import com.zalvilor.android.store.pay.PayManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The detail screen's data: the product from the content server (GET /api/v1/store/sticker/{id} on the
 * portal; a product with networkError when it can't be had), and its Google Play price and purchase.
 */
public class StickerDetailViewModel extends ViewModel {
    private final MutableLiveData<StrickerProduct> product = new MutableLiveData<>();
    private final MutableLiveData<SkuDetails> skuDetails = new MutableLiveData<>();
    private final MutableLiveData<Purchase> purchase = new MutableLiveData<>();
    /**
     * With one thread, product loads and SKU queries run in the order they were asked and never
     * overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    interface Api {
        @GET("/api/v1/store/sticker/{id}")
        Call<ProductBean> getProduct(@Path("id") int id);
    }

    static class ProductBean extends BaseBean {
        StrickerProduct data;
    }

    public LiveData<StrickerProduct> getProduct() {
        return product;
    }

    public LiveData<SkuDetails> getSkuDetails() {
        return skuDetails;
    }

    public LiveData<Purchase> getPurchase() {
        return purchase;
    }

    /** Loads the product off the main thread and hands it on through the handler. */
    public void loadProduct(final Handler handler, final int id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An exception, a null body and a body without data all leave result null, which
                // is handled below.
                StrickerProduct result = null;
                try {
                    ProductBean bean = ApiConfig.checkResponse(ApiClient.getInstance(HiApplication.getAppContext(),
                            ApiConfig.getPortalUrl()).getRetrofit().create(Api.class).getProduct(id).execute().body());
                    result = bean != null ? bean.data : null;
                } catch (Exception ignored) {
                }
                if (result == null) {
                    result = new StrickerProduct();
                    result.networkError = true;
                }
                final StrickerProduct loaded = result;
                // setValue must run on the main thread, so the handler has to belong to that
                // thread; StickerDetailObserver creates it there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        product.setValue(loaded);
                    }
                });
            }
        });
    }

    /** Asks Google Play for the product's price and the user's purchase of it. */
    public void querySkuDetails(final String sku) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Both queries block. The SKU details are posted before the purchase query starts,
                // so observers may see the two values at different times.
                skuDetails.postValue(PayManager.getInstance().querySkuDetails(sku));
                purchase.postValue(PayManager.getInstance().queryPurchase(sku));
            }
        });
    }

    @Override
    protected void onCleared() {
        // Tasks already queued still run, but no new ones are accepted.
        executor.shutdown();
    }
}
