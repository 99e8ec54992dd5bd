/*
 * Stand-in for the Smaato adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.smaato;

/**
 * The publisher id is kept; nothing is loaded with it.
 */
public class Smaato {

    private static long publisherId;

    public static void setPublisherId(long id) {
        publisherId = id;
    }
}
