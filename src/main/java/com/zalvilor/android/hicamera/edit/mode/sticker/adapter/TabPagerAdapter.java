/*
 * Hands a FragmentPagerAdapter a fixed array of fragments by position, with the page count equal
 * to the array's length. When a titles array is given, it is indexed by the same position, so it
 * needs at least as many entries as there are fragments.
 */
package com.zalvilor.android.hicamera.edit.mode.sticker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of fixed fragments, each with its tab title (null titles give untitled tabs).
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private final Fragment[] fragments;

    public TabPagerAdapter(FragmentManager manager, String[] titles, Fragment[] fragments) {
        super(manager);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without a titles array, every page's title is null.
        return titles == null ? null : titles[position];
    }
}
