package com.zalvilor.android.hicamera.setting.feedback.data;

import android.content.SharedPreferences;

import com.zalvilor.android.app.HiApplication;

/**
 * What the feedback screen keeps between visits, in the "feedback" preferences. Values are strings;
 * the log choice is "true" unless the user turned it off.
 */
public class FeedbackPreferences {

    private final SharedPreferences prefs =
            HiApplication.getAppContext().getSharedPreferences("feedback", 0);

    public String getSelectedItems() {
        return prefs.getString("selected_items", "");
    }

    public String getImageUris() {
        return prefs.getString("image_uris", "");
    }

    public String getQuestion() {
        return prefs.getString("question", "");
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public String getSendLog() {
        return prefs.getString("send_log", "true");
    }

    public void saveLogAndEmail(String sendLog, String email) {
        prefs.edit().putString("send_log", sendLog).putString("email", email).apply();
    }
}
