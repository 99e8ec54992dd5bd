/*
 * Shows a native ad by picking networks in a fallback order and hosting the chosen network's
 * native view as its only child, filling the whole area. It does not override load: the
 * constructors store the configuration and call init, which builds the fallback listener and
 * creates the first inner view at once. Each failure reported through that listener advances the
 * shared cascade index and swaps the child for the next network's view. pause, resume and destroy
 * go to the current child, and toString gives the short identity used to prefix log lines.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

public class ComboNativeAdView extends NativeAdView {

    //------------------------------------------------------
    // Variables
    //------------------------------------------------------

    private Integer backgroundColor = null;
    /**
     * Both colors stay null under the first constructor and reach the factory as null; the second
     * constructor boxes the given ints.
     */
    private Integer textColor = null;
    private NativeAdView innerNative = null;
    private Activity activity = null;
    private AdFactory factory = null;
    private List<AdNetwork> cascade = null;
    private Location location = null;
    private String language = null;
    private String countryIso2 = null;
    private String region = null;
    private int currentCascadeIndex = -1;
    private AdListener fallbackListener = null;
    private AdNetwork currentNetwork = null;
    /**
     * Only written to the log; this class never changes them from 0.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    //------------------------------------------------------
    // Constructors
    //------------------------------------------------------

    public ComboNativeAdView(Activity activity, AdFactory factory, List<AdNetwork> cascade, Location location, String language, String countryIso2, String region) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        // Filtered before init runs, so factory must be non-null and the cascade is ready when the
        // first network is picked.
        this.cascade = factory.getImplementedCascade(AdType.NATIVE, cascade);
        if ( AdFactory.LOG ) {
            // this prints through toString below, for example ComboNativeAdView@1b6d3586.
            Log.d("IDMOBILE", this+".new: cascade="+cascade+", implemented cascade="+this.cascade);
        }
        this.location = location;
        this.language = language;
        this.countryIso2 = countryIso2;
        this.region = region;
        setGravity(Gravity.CENTER);
        init();
    }

    public ComboNativeAdView(Activity activity, AdFactory factory, List<AdNetwork> cascade, Location location, String language, String countryIso2, String region, int backgroundColor, int textColor) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        this.cascade = factory.getImplementedCascade(AdType.NATIVE, cascade);
        if ( AdFactory.LOG ) {
            Log.d("IDMOBILE", this+".new: cascade="+cascade+", implemented cascade="+this.cascade);
        }
        this.location = location;
        this.language = language;
        this.countryIso2 = countryIso2;
        this.region = region;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        setGravity(Gravity.CENTER);
        init();
    }

    /**
     * The listener has to exist before setInnerNative passes it to the factory, so it is built
     * first; the first network is then picked and its view created during construction.
     */
    private void init() {
        fallbackListener = new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode, String errorMessage) {

                // Last resort, try next cascade until failing...
                if ( AdFactory.LOG ) {
                    Log.i("IDMOBILE", ComboNativeAdView.this+".onAdFailedToLoad: cascade="+cascade);
                }

                // While a network remains it moves on; at the last index it records the analytics
                // event and stops, without calling the outer listener.
                if ( cascade != null ) {
                    if ( currentCascadeIndex < cascade.size() - 1 ) {
                        currentNetwork = getNextAdNetwork();
                        if ( AdFactory.LOG ) {
                            Log.i("IDMOBILE", ComboNativeAdView.this+".onAdFailedToLoad: setting fallback network "+currentNetwork);
                        }
                        setInnerNative();
                    } else {
                        // Failed on all cascade, log this event
                        if ( AdFactory.LOG ) {
                            Log.i("IDMOBILE", ComboNativeAdView.this+".onAdFailedToLoad: no more network to try listener="+listener);
                        }
                        Analytics analytics = Analytics.getInstance(activity);
                        analytics.onEvent("combo-native-failed");
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Success is only logged; the outer listener is not told.
                if ( AdFactory.LOG ) {
                    Log.i("IDMOBILE", ComboNativeAdView.this+".onAdLoaded: ad="+ad+" listener="+listener+" cascade="+cascade);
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

        if ( currentNetwork == null ) {
            currentNetwork = getNextAdNetwork();
        }

        setInnerNative();
    }


    private AdNetwork getNextAdNetwork() {
        if ( cascade == null || cascade.size() == 0 ) {
            return null;
        }

        // Go to next
        if ( currentCascadeIndex < cascade.size() - 1 ) {
            // Clamped at the last entry: three networks give indexes 0, 1, 2, 2 over four calls.
            currentCascadeIndex++;
        }

        if ( AdFactory.LOG ) {
            Log.d("IDMOBILE", this+".getNextAdNetwork: currentNetwork="+currentNetwork+", returns "+cascade.get(currentCascadeIndex));
        }

        return cascade.get(currentCascadeIndex);
    }

    /**
     * Makes the child match currentNetwork: creates it when absent, replaces it when its network
     * differs, and leaves it alone when it matches. It never calls load on the inner view.
     */
    private void setInnerNative() {
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", this+".setInnerNative: "
                  + "innerNative="+innerNative
                  + " paddingLeft="+paddingLeft
                  + " paddingTop="+paddingTop
                  + " paddingRight="+paddingRight
                  + " paddingBottom="+paddingBottom);
        }

        if ( innerNative == null ) {
            if ( AdFactory.LOG ) {
                Log.v("IDMOBILE", this+".setInnerNative: getting new innerNative");
            }
            innerNative = factory.getNewNativeAdView(activity, currentNetwork, true, language, location, countryIso2, region, backgroundColor, textColor, fallbackListener);
            // A network the factory cannot build for is reported with code 0, and the cascade
            // stops there.
            if ( innerNative == null ) {
                // No native, just send fail
                if ( listener != null ) {
                    listener.onAdFailedToLoad(0, "no native for network "+ currentNetwork);
                }
            } else {
                innerNative.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                addView(innerNative);
            }
        } else {
            // The old child is destroyed and detached before the replacement is added, so there is
            // one child at a time.
            if ( innerNative.getAdNetwork() != currentNetwork ) {
                innerNative.destroy();
                removeAllViews();
                innerNative = factory.getNewNativeAdView(activity, currentNetwork, true, language, location, countryIso2, region, backgroundColor, textColor, fallbackListener);
                innerNative.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                addView(innerNative);
            }
        }

        if ( AdFactory.LOG ) {
            Log.v("IDMOBILE", this+".setInnerNative: calling postInvalidate");
        }

        // Queues a redraw through the view's event loop so the swapped child appears; Android
        // allows postInvalidate off the UI thread.
        postInvalidate();
    }

    @Override
    public AdNetwork getAdNetwork() {
        // COMBO until a child exists, then the child's network.
        if ( innerNative == null ) {
            return AdNetwork.COMBO;
        }
        return innerNative.getAdNetwork();
    }

    @Override
    public void destroy() {
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", this+".destroy: innerNative="+innerNative);
        }
        // Afterwards factory and cascade are null, and no setter restores them, so the instance
        // cannot build another child.
        if ( innerNative != null ) {
            innerNative.destroy();
            removeAllViews();
        }
        innerNative = null;
        activity = null;
        factory = null;
        cascade = null;
        location = null;
        language = null;
        currentCascadeIndex = -1;
        fallbackListener = null;
        currentNetwork = null;
    }

    @Override
    public void resume() {
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", this+".resume: innerNative="+innerNative);
        }
        if ( innerNative != null ) {
            innerNative.resume();
        }
    }

    @Override
    public void pause() {
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", this+".pause: innerNative="+innerNative);
        }
        if ( innerNative != null ) {
            innerNative.pause();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()+"@"+ Integer.toHexString(hashCode());
    }

    /**
     * Only logs the new size, then defers to the superclass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", this+".onSizeChanged: w="+w+" h="+h+" oldw="+oldw+" oldh="+oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Width and height are logged after attachment and may still be 0 if layout has not run.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if ( AdFactory.LOG ) {
            Log.i("IDMOBILE", this+".onAttachedToWindow: width="+getWidth()+" height="+getHeight());
        }
    }

}
