/*
 * Builds the token registration body as a JSON object when build() runs: token and app id always,
 * and, when a Context was passed to extra, the package name, version code, default locale language
 * and country, and default time zone id. toJsonString returns the text of that object.
 */
package com.ralsadex.mibc.library.stat;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Token registration body: the token, its Firebase app id, and the app and locale it belongs to
 * (extra). Its JSON's hash tells whether a registration was already sent.
 */
public class FcmRegisterEntity {

    private final JSONObject json = new JSONObject();

    private FcmRegisterEntity(Builder builder) {
        try {
            json.put("token", builder.token).put("appId", builder.appId);
            Context context = builder.context;
            // Without extra(context), only token and appId are written; locale and time zone are
            // read once, at build time, so later changes do not reach this body.
            if (context != null) {
                json.put("packageName", context.getPackageName())
                        .put("versionCode", versionCode(context))
                        .put("language", Locale.getDefault().getLanguage())
                        .put("country", Locale.getDefault().getCountry())
                        .put("timeZone", TimeZone.getDefault().getID());
            }
        } catch (JSONException e) {
            // The keys are fixed literals and the values strings or an int, so put does not fail
            // here; a JSONException is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static int versionCode(Context context) {
        try {
            // A package that cannot be found gives version code 0 instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String toJsonString() {
        return json.toString();
    }

    public static class Builder {
        private String token;
        private String appId;
        private Context context;

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder extra(Context context) {
            this.context = context;
            return this;
        }

        public FcmRegisterEntity build() {
            return new FcmRegisterEntity(this);
        }
    }
}
