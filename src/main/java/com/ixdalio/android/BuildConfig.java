package com.ixdalio.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixdalio.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "aapi15";
    public static final int VERSION_CODE = 45;
    public static final String VERSION_NAME = "2.2.23";
}
