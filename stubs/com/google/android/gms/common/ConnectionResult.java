/*
 * Stand-in for Google Play services base, which is not served here: only the members the app
 * calls. Google Play services are reported missing.
 */

package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
