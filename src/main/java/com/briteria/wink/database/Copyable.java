/*
 * Copies an object's values into a given destination of the same type.
 */
package com.briteria.wink.database;

public interface Copyable<T> {
    void copyTo(T destination);
}
