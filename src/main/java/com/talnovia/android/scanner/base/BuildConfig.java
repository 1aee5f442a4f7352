package com.talnovia.android.scanner.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String BUILD_TYPE = "release";
    public final static String APPLICATION_ID = "com.talnovia.android.scanner";
    public final static String FLAVOR = "lite";
    public final static int VERSION_CODE = 10407;
    public final static String VERSION_NAME = "1.7";
}
