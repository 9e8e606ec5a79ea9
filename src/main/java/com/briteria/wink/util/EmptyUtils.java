/*
 * Treats a null collection the same as an empty one.
 */
package com.briteria.wink.util;

import java.util.Collection;

public class EmptyUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
