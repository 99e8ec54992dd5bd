/*
 * Lists the three ad formats: banner, interstitial and native.
 */
package com.ixdalio.android.ad.common;

public enum AdType {
    BANNER,
    INTERSTITIAL,
    NATIVE
}
