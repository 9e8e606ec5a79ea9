/*
 * Contract for an object that yields a k of the auth a_2 type for a forceRefresh flag, and a
 * String from a.
 */
package com.google.firebase.internal;

import android.support.annotation.ag;

import com.google.android.gms.tasks.k;

@Deprecated
@com.google.android.gms.common.annotation.a_2
public interface b {
    @com.google.android.gms.common.annotation.a_2
    k<com.google.firebase.auth.a_2> a(boolean forceRefresh);

    @ag
    @com.google.android.gms.common.annotation.a_2
    String a();
}
