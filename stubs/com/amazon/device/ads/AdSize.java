/*
 * Stand-in for Amazon Mobile Ads (com.amazon.device.ads), which is not served here: only the
 * members the app calls. With an app key registered an ad loads a placeholder naming the network;
 * without one it fails with REQUEST_ERROR. Callbacks come on the main looper.
 */

package com.amazon.device.ads;

public final class AdSize {

    public static final AdSize SIZE_320x50 = new AdSize(320, 50);
    public static final AdSize SIZE_600x90 = new AdSize(600, 90);
    public static final AdSize SIZE_728x90 = new AdSize(728, 90);
    public static final AdSize SIZE_300x250 = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
