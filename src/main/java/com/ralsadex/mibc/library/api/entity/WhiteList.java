package com.ralsadex.mibc.library.api.entity;

import android.content.Context;

import com.ralsadex.mibc.library.R;
import com.ralsadex.mibc.library.TclPusher;

import java.util.Arrays;

/**
 * Apps whose package is in the push_white_list array get no push, only analytics switched off.
 */
public class WhiteList {

    public static boolean isInWhiteList() {
        Context context = TclPusher.getmContext();
        return context != null && Arrays.asList(context.getResources().getStringArray(R.array.push_white_list))
                .contains(context.getPackageName());
    }
}
