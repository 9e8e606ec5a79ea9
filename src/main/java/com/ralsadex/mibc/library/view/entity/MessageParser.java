package com.ralsadex.mibc.library.view.entity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;

/**
 * Reads a push message from the JSON the server sends under "data".
 */
public class MessageParser {

    /**
     * @throws JSONException when "id" is missing
     * @throws IllegalArgumentException when the message has no title, an unknown action, no url
     *         for a url action, or an "intent" that is not an intent URI
     */
    public static Message parse(Context context, JSONObject json) throws JSONException {
        Message message = new Message();
        message.id = json.getInt("id");
        message.title = json.optString("title");
        message.content = json.optString("content");
        message.action = json.optInt("action", 1);
        message.url = json.optString("url");
        message.nonWifiConfirm = json.optBoolean("nonWifiConfirm");
        message.showTime = json.optLong("showTime");
        message.dismissTime = json.optLong("dismissTime");
        if (TextUtils.isEmpty(message.title)) {
            throw new IllegalArgumentException("message " + message.id + " has no title");
        }
        switch (message.action) {
            case 1:
                try {
                    message.startActivityIntent = json.has("intent") ? Intent.parseUri(json.getString("intent"), 0)
                            : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                } catch (URISyntaxException e) {
                    throw new IllegalArgumentException(e);
                }
                break;
            case 2:
            case 5:
                if (TextUtils.isEmpty(message.url)) {
                    throw new IllegalArgumentException("message " + message.id + " has no url");
                }
                break;
            default:
                throw new IllegalArgumentException("unknown action " + message.action);
        }
        return message;
    }
}
