package com.ixdalio.android.ad.common;

/**
 * An ad of any format. Formats without a step of their own (a banner is shown once loaded, a
 * native loads itself, an interstitial has no timers) keep the empty default.
 */
public interface Ad {

    void setAdListener(AdListener listener);

    default void load() {
    }

    default void show() {
    }

    void destroy();

    default void pause() {
    }

    default void resume() {
    }

    AdNetwork getAdNetwork();
}
