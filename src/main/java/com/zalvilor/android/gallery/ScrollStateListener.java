/*
 * A RecyclerView scroll listener whose state-change callback is empty, so scroll state changes do
 * nothing.
 */
package com.zalvilor.android.gallery;

import android.support.v7.widget.RecyclerView;

public class ScrollStateListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }
}
