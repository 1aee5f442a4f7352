/*
 * Exposes the app's custom messaging permission name as a nested constant.
 */
package com.talnovia.android.scanner.base;

public final class Manifest {
    public static final class permission {
        /**
         * Permission Used for C2D Messaging
         */
        public static final String C2D_MESSAGE="com.talnovia.android.scanner.permission.C2D_MESSAGE";
    }
}
