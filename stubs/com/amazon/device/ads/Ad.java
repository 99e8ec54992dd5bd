/*
 * Stand-in for Amazon Mobile Ads (com.amazon.device.ads), which is not served here: only the
 * members the app calls. With an app key registered an ad loads a placeholder naming the network;
 * without one it fails with REQUEST_ERROR. Callbacks come on the main looper.
 */

package com.amazon.device.ads;

public interface Ad {
}
