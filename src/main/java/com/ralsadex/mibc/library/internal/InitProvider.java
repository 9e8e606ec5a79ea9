/*
 * A content provider that serves no data; the system creates it during application startup, before
 * Application.onCreate, and its onCreate runs the SDK's init. Every query and write method returns
 * null or 0.
 */
package com.ralsadex.mibc.library.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.utils.Logger;

/**
 * 利用 provider 初始化 sdk
 *
 */

public class InitProvider extends ContentProvider {

    private static final String LOG_TAG = "InitProvider";

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);

    }

    @Override
    public boolean onCreate() {
        Logger.debug(LOG_TAG, "start init push sdk");
        // getContext() is available here because attachInfo has already run; init keeps only its
        // application context.
        TclPusher.init(getContext());

        // The return value reports whether the provider loaded; the init work above has already
        // run either way.
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
