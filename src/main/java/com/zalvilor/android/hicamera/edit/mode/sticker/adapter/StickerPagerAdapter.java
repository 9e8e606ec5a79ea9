package com.zalvilor.android.hicamera.edit.mode.sticker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The sticker editor's pages, one material fragment per tab; the tabs draw their own icons.
 */
public class StickerPagerAdapter extends TabPagerAdapter {

    public StickerPagerAdapter(FragmentManager manager, List<? extends Fragment> pages) {
        super(manager, null, pages.toArray(new Fragment[0]));
    }
}
