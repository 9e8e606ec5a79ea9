/*
 * Static helpers that forward their arguments unchanged to an instance method of the given
 * FirebaseApp and return what that method returns. The class holds no state, so the helpers can be
 * called in any order.
 */
package com.google.firebase.internal;

import com.google.android.gms.tasks.k;
import com.google.firebase.FirebaseApiNotAvailableException;
import com.google.firebase.FirebaseApp;

@Deprecated
@com.google.android.gms.common.annotation.a_2
public class a_2 {

    @com.google.android.gms.common.annotation.a_2
    public static k<com.google.firebase.auth.a_2> a(FirebaseApp firebaseApp, boolean forceRefresh) {
        // The forceRefresh flag is passed through as given, so any refresh decision is left to
        // FirebaseApp.
        return firebaseApp.a(forceRefresh);
    }

    @com.google.android.gms.common.annotation.a_2
    public static void a(FirebaseApp firebaseApp,
            FirebaseApp.b idTokenListener) {
        firebaseApp.a(idTokenListener);
    }

    @com.google.android.gms.common.annotation.a_2
    public static void b(FirebaseApp firebaseApp,
            FirebaseApp.b idTokenListener) {
        firebaseApp.b(idTokenListener);
    }

    @com.google.android.gms.common.annotation.a_2
    public static String a(FirebaseApp firebaseApp) throws
            FirebaseApiNotAvailableException {
        // FirebaseApiNotAvailableException comes from the forwarded call and is not caught here.
        return firebaseApp.d();
    }
}
