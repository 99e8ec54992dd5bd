package com.ixdalio.android.ad.common;

/**
 * Told of an ad's outcome by its network's SDK callbacks.
 */
public interface AdListener {

    void onAdLoaded(Ad ad);

    void onAdFailedToLoad(int errorCode, String errorMessage);

    void onAdEnded(Ad ad);

    void onAdSkipped(Ad ad);
}
