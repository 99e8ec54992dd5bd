/*
 * Wraps android.util.Log with one method per level, each logging only when DEBUG is true.
 * Overloads without a tag use DEFAULT_TAG. Since DEBUG starts false and this class never changes
 * it, every call is a no-op.
 */
package com.ixdalio.flashlightlibrepair.light_manager;

/**
 * class LogC for Logcat.
 *
 */

public class LogC
{
    /**
     * Not final, yet nothing in this class assigns it; logging stays off unless this value is
     * changed.
     */
    private static boolean DEBUG=false;
    private static String DEFAULT_TAG = "FlashLight";

    public static void d(String tag,String message){
        if (DEBUG)
            android.util.Log.d(tag, message);
    }
    public static void e(String tag,String message){
        if (DEBUG)
            android.util.Log.e(tag, message);
    }
    public static void w(String tag,String message){
        if (DEBUG)
            android.util.Log.w(tag, message);
    }

    public static void i(String tag,String message){
        if (DEBUG)
            android.util.Log.i(tag, message);
    }
    /**
     * Callers build the message string before this check runs, so the concatenation cost remains
     * even with logging off.
     */
    public static void d(String message){
        if (DEBUG)
            android.util.Log.d(DEFAULT_TAG, message);
    }
    public static void e(String message){
        if (DEBUG)
            android.util.Log.e(DEFAULT_TAG, message);
    }
    public static void w(String message){
        if (DEBUG)
            android.util.Log.w(DEFAULT_TAG, message);
    }
    public static void i(String message){
        if (DEBUG)
            android.util.Log.i(DEFAULT_TAG, message);
    }

}
