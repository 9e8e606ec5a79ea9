/*
 * Builds one push log entry as a JSON object inside the constructor, from a Builder holding
 * message id, type, status, Context, Firebase key, SDK log text and exception class; toJson only
 * returns its text. The time field is the moment build() ran, not when toJson is called.
 */
package com.ralsadex.mibc.library.report.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push log line: what happened to which message (type and status), for which app, with the
 * SDK's stack trace when it reports an exception.
 */
public class LogRecord {

    private final JSONObject json = new JSONObject();

    private LogRecord(Builder b) {
        try {
            // Unset String fields are left out, since put with a null value removes the key, while
            // unset ints are written as 0. A Context must be set, as getPackageName is called on
            // it.
            json.put("messageId", b.messageId).put("type", b.type).put("status", b.status)
                    .put("packageName", b.context.getPackageName()).put("firebaseKey", b.firebaseKey)
                    .put("sdkLog", b.sdkLog).put("exceptionClass", b.exceptionClass)
                    .put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            // The keys are fixed literals and the values strings, ints or a long, so put does not
            // fail here; a JSONException is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public String toJson() {
        return json.toString();
    }

    public static class Builder {
        private int messageId;
        private String type;
        private int status;
        private Context context;
        private String firebaseKey;
        private String sdkLog;
        private String exceptionClass;

        public Builder setMessageId(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setFirebaseKey(String firebaseKey) {
            this.firebaseKey = firebaseKey;
            return this;
        }

        public Builder setSdkLog(String sdkLog) {
            this.sdkLog = sdkLog;
            return this;
        }

        public Builder setExceptionClass(String exceptionClass) {
            this.exceptionClass = exceptionClass;
            return this;
        }

        public LogRecord build() {
            return new LogRecord(this);
        }
    }
}
