package com.zalvilor.android.hicamera.setting.feedback.bean;

/**
 * One feedback category: its id for the server, its name, and whether the user picked it.
 */
public class FeedbackItemBean {
    public int id;
    public String name;
    public boolean selected;

    public FeedbackItemBean(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
