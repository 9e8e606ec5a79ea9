/*
 * Value holder for one token string. Equality, hash and text form all depend on that string alone,
 * so two instances with equal tokens act the same as map or set keys.
 */
package com.google.firebase.internal;

import android.support.annotation.ag;

import com.google.android.gms.common.internal.Objects;

@com.google.android.gms.common.annotation.a_2
public class c {
    private String a;

    @com.google.android.gms.common.annotation.a_2
    public c(@ag String token) {
        this.a = token;
    }

    @com.google.android.gms.common.annotation.a_2
    @ag
    public String a() {
        return this.a;
    }

    @Override
    public int hashCode() {
        // Hashing an array of the token means a null token hashes without error, which agrees with
        // equals treating two null tokens as equal.
        return Objects.hashCode(new Object[] {this.a});
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a null check.
        if (!(obj instanceof c)) {
            return false;
        } else {
            c other = (c) obj;
            return Objects.equal(this.a, other.a);
        }
    }

    @Override
    public String toString() {
        // The output labels the single field as token.
        return Objects.toStringHelper(this).add("token", this.a).toString();
    }
}
