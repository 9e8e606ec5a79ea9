package com.zalvilor.android.hicamera.util;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The collected photo paths. Its string form is the JSON array that PrefsUtils.getList reads back,
 * so the gallery and viewer can store it with putString under "collected_pics".
 */
public class CollectedPicPathArrayList<E> extends ArrayList<E> {

    @Override
    public String toString() {
        return new JSONArray(this).toString();
    }
}
