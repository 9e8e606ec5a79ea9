package com.zalvilor.android.hicamera.camera.mask.data.network;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.ApiConfig;
import com.zalvilor.android.base.bean.BaseBean;
import com.zalvilor.android.cameralib.net.ApiClient;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The material server (on the portal, ApiConfig.getPortalUrl): the types of a kind ("chartlet" or
 * "frame") and the materials of one type, which the four managers of this package fetch.
 */
public class MaterialServer {

    interface Api {
        @GET("/api/v1/{kind}/type")
        Call<ListBean<Type>> getTypes(@Path("kind") String kind);

        @GET("/api/v1/{kind}/material/{typeId}")
        Call<ListBean<Material>> getMaterials(@Path("kind") String kind, @Path("typeId") int typeId);
    }

    static class ListBean<T> extends BaseBean {
        ArrayList<T> data;
    }

    /** Blocking. The types of the kind, in the category; null on any failure. */
    public static ArrayList<Type> getTypes(String kind, int category) {
        ArrayList<Type> types = fetch(api().getTypes(kind));
        if (types != null) {
            for (Type type : types) {
                type.category = category;
            }
        }
        return types;
    }

    /** Blocking. The materials of the type, in the category; null on any failure. */
    public static ArrayList<Material> getMaterials(String kind, int category, int typeId) {
        ArrayList<Material> materials = fetch(api().getMaterials(kind, typeId));
        if (materials != null) {
            for (Material material : materials) {
                material.category = category;
                material.typeId = typeId;
            }
        }
        return materials;
    }

    private static Api api() {
        return ApiClient.getInstance(HiApplication.getAppContext(), ApiConfig.getPortalUrl())
                .getRetrofit().create(Api.class);
    }

    private static <T> ArrayList<T> fetch(Call<ListBean<T>> call) {
        try {
            ListBean<T> bean = ApiConfig.checkResponse(call.execute().body());
            return bean != null ? bean.data : null;
        } catch (Exception e) {
            return null;
        }
    }
}
