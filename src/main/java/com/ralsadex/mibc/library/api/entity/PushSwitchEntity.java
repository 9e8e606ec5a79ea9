/*
 * Builds the JSON body that turns push delivery for one token on or off, from a Builder that
 * collects token, app id, the flag and a Context whose package name is read when build() runs.
 */
package com.ralsadex.mibc.library.api.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body that turns pushes to one token on or off.
 */
public class PushSwitchEntity {

    private final String token;
    private final String appId;
    private final boolean enable;
    private final String packageName;

    private PushSwitchEntity(Builder builder) {
        token = builder.token;
        appId = builder.appId;
        enable = builder.enable;
        // The Builder's context must be set before build(), or this line throws a
        // NullPointerException; only the package name is kept.
        packageName = builder.context.getPackageName();
    }

    public String toJsonString() {
        try {
            // A null token or appId is left out of the JSON, since JSONObject.put with a null
            // value removes the key; an unset enable is written as false.
            return new JSONObject().put("token", token).put("appId", appId).put("enable", enable)
                    .put("packageName", packageName).toString();
        } catch (JSONException e) {
            // The keys are fixed literals and the values strings or a boolean, so put does not
            // fail here; a JSONException is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private String token;
        private String appId;
        private boolean enable;
        private Context context;

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder enable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public PushSwitchEntity build() {
            return new PushSwitchEntity(this);
        }
    }
}
