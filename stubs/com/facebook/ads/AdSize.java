/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), whose own dependencies are not served
 * here: only the members the app calls. A placement id loads a placeholder naming the network; an
 * empty one fails with AdError.INTERNAL_ERROR. Callbacks come on the main looper.
 */

package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize BANNER_320_50 = new AdSize(320, 50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);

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
