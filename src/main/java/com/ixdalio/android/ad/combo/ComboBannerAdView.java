/*
 * Shows a banner ad by trying ad networks in a fallback order. It keeps one inner banner from the
 * current network as its only child, and when that banner fails to load it swaps in the next
 * network's banner. Configuration comes either from the setters (factory before cascade) or from
 * setup, and load starts the first attempt. The fallback listener built in load is handed to every
 * inner banner, so failures come back here, advance the shared cascade index and rebuild the
 * child. pause, resume and destroy are forwarded to whichever inner banner exists.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

public class ComboBannerAdView extends BannerAdView {


    //------------------------------------------------------
    // Variables
    //------------------------------------------------------

    private AdFactory factory = null;
    /**
     * Networks the factory reports as implemented for banners, in the order they are tried; null
     * until setCascade or setup runs.
     */
    private List<AdNetwork> cascade = null;
    private Activity activity = null;
    private BannerAdView innerBanner = null;
    private AdNetwork currentNetwork = null;
    /**
     * Index of the network last handed out; -1 means none yet, so the first getNextAdNetwork call
     * moves it to 0. load never resets it; only destroy does.
     */
    private int currentCascadeIndex = -1;
    private Location location = null;
    private String language = null;
    private String adSize = null;
    /**
     * Rebuilt on each load and given to every inner banner the factory creates; its failure
     * callback drives the cascade.
     */
    private AdListener fallbackListener = null;

    //------------------------------------------------------
    // Constructors
    //------------------------------------------------------

    public ComboBannerAdView(Context context) {
        super(context);
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", "ComboBannerAdView.new: context="+context);
        }
        init(context);
    }

    /**
     * Inflation constructor: init picks up an Activity context, but factory and cascade must still
     * be set in code before load.
     */
    public ComboBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", "ComboBannerAdView.new: context="+context+" attrs="+attrs);
        }
        init(context);
    }

    public ComboBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr only goes to the log; the superclass receives context and attrs alone.
        super(context, attrs);
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", "ComboBannerAdView.new: context="+context+" attrs="+attrs+" defStyleAttr="+defStyleAttr);
        }
        init(context);
    }

    public ComboBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", "ComboBannerAdView.new: context="+context+" attrs="+attrs+" defStyleAttr="+defStyleAttr+" defStyleRes="+defStyleRes);
        }
        init(context);
    }

    @Deprecated
    public ComboBannerAdView(Activity activity, AdFactory factory, List<AdNetwork> cascade, String adSize, Location location, String language) {
        super(activity);
        setup(activity, factory, cascade, adSize, location, language);
    }

    //------------------------------------------------------
    // Init
    //------------------------------------------------------

    private void init(Context context) {
        setGravity(Gravity.CENTER_HORIZONTAL);
        // A view inflated from an Activity's layout gets its activity here; other contexts need
        // setActivity, because the factory receives this field.
        if ( context instanceof Activity ) {
            setActivity((Activity) context);
        }
    }

    //------------------------------------------------------
    // Setup
    //------------------------------------------------------

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAdFactory(AdFactory factory) {
        this.factory = factory;
    }

    public void setCascade(List<AdNetwork> cascade) {
        // The list is filtered through the factory when it is set, so the factory must already be
        // present; the wrong order throws instead of storing an unfiltered list.
        if ( factory == null ) {
            throw new IllegalStateException("Do set AdFactory before Cascade");
        }
        this.cascade = factory.getImplementedCascade(AdType.BANNER, cascade);
        if ( AdFactory.LOG ) {
            Log.d("IDMOBILE", "ComboBannerAdView.setCascade: implemented cascade="+this.cascade);
        }
    }

    public void setAdSize(String adSize) {
        if ( AdFactory.LOG ) {
            Log.d("IDMOBILE", "ComboBannerAdView.setAdSize: adSize="+adSize);
        }
        this.adSize = adSize;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * A null factory fails with a NullPointerException when the cascade is filtered, and
     * currentCascadeIndex is kept, so calling setup after a load does not restart the cascade.
     */
    public void setup(Activity activity, AdFactory factory, List<AdNetwork> cascade, String adSize, Location location, String language) {
        this.activity = activity;
        this.factory = factory;
        this.cascade = factory.getImplementedCascade(AdType.BANNER, cascade);
        if ( AdFactory.LOG ) {
            Log.d("IDMOBILE", "ComboBannerAdView.setup: implemented cascade="+this.cascade);
        }
        this.location = location;
        this.language = language;
        this.adSize = adSize;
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
            // Clamped at the last entry, so once the end is reached every call returns the last
            // network again: three networks give indexes 0, 1, 2, 2.
            currentCascadeIndex++;
        }

        if ( AdFactory.LOG ) {
            Log.d("IDMOBILE", "ComboBannerAdView.getNextAdNetwork: currentNetwork="+currentNetwork+", returns "+cascade.get(currentCascadeIndex));
        }

        return cascade.get(currentCascadeIndex);
    }


    @Override
    public void load() {

        // Older inner banners keep the listener they were built with, but every instance reads the
        // same fields of this view, so they behave alike.
        fallbackListener = new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode, String errorMessage) {

                if ( AdFactory.LOG ) {
                    Log.i("IDMOBILE", "ComboBannerAdView.onAdFailedToLoad: code=" + errorCode + " message=" + errorMessage);
                }

                // Last resort, try next cascade until failing...
                if ( AdFactory.LOG ) {
                    Log.d("IDMOBILE", "ComboBannerAdView.onAdFailedToLoad: cascade="+cascade+" currentCascadeIndex="+ currentCascadeIndex);
                }

                // While a network remains it advances: with three networks at index 1 it switches
                // to index 2. A failure at index 2 only records the analytics event; the outer
                // listener is not called.
                if ( cascade != null ) {
                    if ( currentCascadeIndex < cascade.size() - 1 ) {
                        currentNetwork = getNextAdNetwork();
                        setNewInnerBanner();
                    } else {
                        // Failed on all cascade, log this event
                        Analytics analytics = Analytics.getInstance(getContext());
                        analytics.onEvent("combo-banner-failed");
                    }
                }
            }

            // Successes are not forwarded; this class calls the outer listener only when the
            // factory returns no banner.
            @Override
            public void onAdLoaded(Ad ad) {
                //do nothing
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

        // Only the first load picks a network; later loads reuse whatever network the cascade last
        // reached.
        if ( currentNetwork == null ) {
            currentNetwork = getNextAdNetwork();
        }

        setNewInnerBanner();
    }

    /**
     * Makes the child match currentNetwork: creates it when absent, reloads it when it already
     * belongs to that network, and otherwise destroys and replaces it.
     */
    private void setNewInnerBanner() {
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: innerBanner="+innerBanner+" factory="+factory);
        }

        if ( innerBanner == null ) {
            innerBanner = factory.getNewBannerAdView(activity, currentNetwork, true, adSize, location, language, fallbackListener);
            // A network the factory cannot build for is reported with code 0, and the cascade does
            // not move past it.
            if ( innerBanner == null ) {
                // No banner for this network, just send fail
                if ( listener != null ) {
                    listener.onAdFailedToLoad(0, "no native for network "+ currentNetwork);
                }
            } else {
                addView(innerBanner);
                innerBanner.load();
            }
        } else {
            if ( AdFactory.LOG ) {
                Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: currentNetwork="+currentNetwork+" innerBanner.getAdNetwork="+innerBanner.getAdNetwork());
            }
            if ( innerBanner.getAdNetwork() == currentNetwork ) {
                // Only ask to reload
                if ( AdFactory.LOG ) {
                    Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: just loading");
                }
                innerBanner.load();
            } else {
                // Destroy old and build new
                if ( AdFactory.LOG ) {
                    Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: destroying");
                }
                // The old banner is destroyed and detached before its replacement is added, so
                // there is only ever one child.
                innerBanner.destroy();
                if ( AdFactory.LOG ) {
                    Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: removeAllViews");
                }
                removeAllViews(); // Clean out view
                innerBanner = factory.getNewBannerAdView(activity, currentNetwork, true, adSize, location, language, fallbackListener);
                if ( AdFactory.LOG ) {
                    Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: innerBanner="+innerBanner);
                }
                if ( innerBanner == null ) {
                    // No banner for this network, just send fail
                    if ( listener != null ) {
                        listener.onAdFailedToLoad(0, "no banner for network "+ currentNetwork);
                    }
                } else {
                    addView(innerBanner);
                    innerBanner.load();
                }
            }
        }

    }

    /**
     * COMBO until an inner banner exists, then the inner banner's network, which changes as the
     * cascade advances.
     */
    @Override
    public AdNetwork getAdNetwork() {
        if ( innerBanner == null ) {
            return AdNetwork.COMBO;
        }
        return innerBanner.getAdNetwork();
    }

    @Override
    public void destroy() {
        // Afterwards factory and cascade are null, so setAdFactory and setCascade, or setup, must
        // run again before another load.
        if ( innerBanner != null ) {
            innerBanner.destroy();
            removeAllViews();
        }
        factory = null;
        cascade = null;
        activity = null;
        innerBanner = null;
        currentNetwork = null;
        currentCascadeIndex = -1;
        location = null;
        fallbackListener = null;
    }

    @Override
    public void resume() {
        if ( innerBanner != null ) {
            innerBanner.resume();
        }
    }

    @Override
    public void pause() {
        if ( innerBanner != null ) {
            innerBanner.pause();
        }
    }

    @Override
    public String getAdId() {
        return "combo";
    }

}
