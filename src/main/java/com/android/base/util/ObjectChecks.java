/*
 * A null test: true only when the reference is null.
 */
package com.android.base.util;

public class ObjectChecks {

    public static boolean isNull(Object object) {
        return object == null;
    }
}
