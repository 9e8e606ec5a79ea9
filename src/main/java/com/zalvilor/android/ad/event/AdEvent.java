package com.zalvilor.android.ad.event;

/** What happened to the rewarded video, on the event bus: ad_load, ad_show, ad_complete or ad_close. */
public class AdEvent {
    public String action;

    public AdEvent(String action) {
        this.action = action;
    }
}
