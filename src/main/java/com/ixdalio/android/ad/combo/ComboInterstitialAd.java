package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

public class ComboInterstitialAd extends InterstitialAd {


    //------------------------------------------------------
    // Variables
    //------------------------------------------------------

    private InterstitialAd innerInterstitialAd = null;
    private Activity activity = null;
    private AdFactory factory = null;
    private List<AdNetwork> cascade = null;
    private Location location = null;
    private String language = null;
    private int currentCascadeIndex = -1;
    private AdListener fallbackListener = null;
    private AdNetwork currentNetwork = null;
    /**
     * Set by show and cleared by load; tells the fallback listener whether a loaded ad is shown at
     * once or reported to the outer listener.
     */
    private boolean doShow = false;
    /**
     * Set when an inner ad is shown and cleared on any failure; in this class it is only read for
     * logging.
     */
    private boolean shown = false;

    //------------------------------------------------------
    // Constructors
    //------------------------------------------------------

    public ComboInterstitialAd(Activity activity, AdFactory factory, List<AdNetwork> cascade, Location location, String language) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        // Keeps, in order, only the networks the factory implements for interstitials; factory
        // must be non-null.
        this.cascade = factory.getImplementedCascade(AdType.INTERSTITIAL, cascade);
        if ( AdFactory.LOG ) {
            Log.d("IDMOBILE", "ComboInterstitialAd.new: implemented cascade="+this.cascade);
        }
        this.location = location;
        this.language = language;
    }


    /*********************************************************
     ** Methods
     *********************************************************/

    private AdNetwork getNextAdNetwork() {
        if ( cascade == null || cascade.size() == 0 ) {
            return null;
        }

        // Go to next
        if ( currentCascadeIndex < cascade.size() - 1 ) {
            // Clamped at the last index: with two networks successive calls return indexes 0, 1,
            // 1.
            currentCascadeIndex++;
        }

        if ( AdFactory.LOG ) {
            Log.d("IDMOBILE", "ComboInterstitialAd.getNextAdNetwork: currentNetwork="+currentNetwork+", returns "+cascade.get(currentCascadeIndex));
        }

        return cascade.get(currentCascadeIndex);
    }

    @Override
    public AdNetwork getAdNetwork() {
        if ( innerInterstitialAd == null ) {
            return AdNetwork.COMBO;
        }
        return innerInterstitialAd.getAdNetwork();
    }

    @Override
    public void load() {

        // A new load is shown only once show() is called for it.
        doShow = false;

        fallbackListener = new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode, String errorMessage) {

                if ( AdFactory.LOG ) {
                    Log.e("IDMOBILE", "ComboInterstitialAd.onAdFailedToLoad: doShow="+doShow+" shown="+shown);
                }

                shown = false;

                // Last resort, try next cascade until failing...
                if ( cascade != null ) {
                    // While a network remains it moves on; at the last index it only records the
                    // analytics event, and the outer listener is not told.
                    if ( currentCascadeIndex < cascade.size() - 1 ) {
                        currentNetwork = getNextAdNetwork();
                        setInnerInterstitial();
                    } else {
                        // Failed on all cascade, log this event
                        if ( AdFactory.LOG ) {
                            Log.e("IDMOBILE", "ComboInterstitialAd.onAdFailedToLoad: no more network to try");
                        }
                        Analytics analytics = Analytics.getInstance(activity);
                        analytics.onEvent("combo-interstitial-failed");
                    }

                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                if ( AdFactory.LOG ) {
                    Log.i("IDMOBILE", "ComboInterstitialAd.onAdLoaded: doShow="+doShow+" shown="+shown);
                }

                // show came before this load finished, for example while a fallback network was
                // loading, so the ad is shown here and the outer listener gets no onAdLoaded.
                if ( doShow ) {
                    shown = true;
                    if ( innerInterstitialAd == null ) {
                        if ( AdFactory.LOG ) {
                            Log.e("IDMOBILE", "ComboInterstitialAd.onAdLoaded: innerInterstitialAd is null, cascade="+cascade+" currentCascadeIndex="+currentCascadeIndex);
                        }
                    } else {
                        innerInterstitialAd.show();
                    }
                } else {
                    if ( listener != null ) {
                        if ( AdFactory.LOG ) {
                            Log.i("IDMOBILE", "ComboInterstitialAd.onAdLoaded: triggering listener");
                        }
                        listener.onAdLoaded(ad);
                    }
                }
            }

            @Override
            public void onAdEnded(Ad ad) {
                //do nothing
            }

            @Override
            public void onAdSkipped(Ad ad) {
                //do nothing
            }
        };

        // Later loads keep the network the cascade last reached instead of restarting at the
        // first.
        if ( currentNetwork == null ) {
            currentNetwork = getNextAdNetwork();
        }

        setInnerInterstitial();
    }

    private void setInnerInterstitial() {
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", "ComboInterstitialAd.setInnerInterstitial: currentNetwork="+currentNetwork);
        }

        // A missing inner ad is created and one from another network is replaced; one from the
        // same network is kept and simply loaded again.
        if ( innerInterstitialAd == null ) {
            innerInterstitialAd = factory.getNewInterstitial(activity, currentNetwork, true, location, language, fallbackListener);
        } else {
            if ( innerInterstitialAd.getAdNetwork() != currentNetwork ) {
                // Destroy and get new
                innerInterstitialAd.destroy();
                innerInterstitialAd = factory.getNewInterstitial(activity, currentNetwork, true, location, language, fallbackListener);
            }
        }

        // Code 0 goes to the outer listener without advancing the cascade.
        if ( innerInterstitialAd == null ) {
            if (listener != null) {
                listener.onAdFailedToLoad(0, "no interstitial");
            }
        } else {
            innerInterstitialAd.load();
        }
    }

    @Override
    public void show() {
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", "ComboInterstitialAd.show: innerInterstitialAd="+innerInterstitialAd+" doShow="+doShow+" shown="+shown);
        }
        // Stays set until the next load, so an inner ad that finishes loading later, including a
        // fallback, is shown from onAdLoaded.
        doShow = true;
        if ( innerInterstitialAd != null ) {
            shown = true;
            innerInterstitialAd.show();
        }
    }

    /**
     * No setter restores factory or cascade, so a destroyed instance cannot load again.
     */
    @Override
    public void destroy() {
        if ( innerInterstitialAd != null ) {
            innerInterstitialAd.destroy();
        }
        innerInterstitialAd = null;
        activity = null;
        factory = null;
        cascade = null;
        location = null;
        language = null;
        currentCascadeIndex = -1;
        fallbackListener = null;
        currentNetwork = null;
    }

}
