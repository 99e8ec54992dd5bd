/*
 * Loads an Audience Network native ad and renders it into a layout inflated inside this view, as
 * the app's NativeAdView. The constructor starts the load, and onAdLoaded downloads media only for
 * the ad object this view still holds. The ad is then rendered either in onMediaDownloaded or,
 * once the view has a nonzero size, in onSizeChanged; adView being null is the guard that makes
 * rendering happen once. Rendering binds text, colors and the options view, then registers
 * clickable views with the SDK, which pause(), resume() and destroy() unregister or re-register.
 * Colors set before rendering are held in fields and applied when the layout is inflated.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdView extends NativeAdView {

    private String placementId;

    /**
     * Layout inflated by showAd(); it must contain every id showAd() looks up, and a change takes
     * effect only if made before rendering.
     */
    private int layoutResId = R.layout.view_facebook_native_ad;

    /**
     * Null means not set, and in that case showAd() and setAdViewTextColor() leave the layout's
     * own colors in place.
     */
    private Integer backgroundColor = null;
    private Integer textColor = null;

    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private ViewGroup adView;
    private AdIconView nativeAdIcon;
    private TextView nativeAdTitle;
    private MediaView nativeAdMedia;
    private Button nativeAdCallToAction;
    /**
     * Set by onMediaDownloaded; onSizeChanged renders only once this is true.
     */
    private boolean mediaDownloaded = false;

    public FacebookNativeAdView(Context context, String placementId) {
        super(context);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".new: placementId=" + placementId);
        }
        this.placementId = placementId;
        init();
    }

    private void init() {

        // Initialize Facebook Ads
        Facebook.initialize(getContext());

        if (AdFactory.TEST_ADS) {
            Facebook.registerFacebookTestDevices();
        }

        nativeAd = new NativeAd(getContext(), placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", FacebookNativeAdView.this + ".onMediaDownloaded: ad=" + ad);
                }

                // Set first so that a size change after this callback can see that the media is
                // ready.
                mediaDownloaded = true;

                // Renders now unless an earlier call already inflated adView; this path does not
                // wait for a nonzero size.
                if (adView == null) {
                    showAd();
                }

                // The listener hears of success only after the media download, not at onAdLoaded.
                if (listener != null) {
                    listener.onAdLoaded(FacebookNativeAdView.this);
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", FacebookNativeAdView.this + ".onError: errorCode=" + error.getErrorCode() + " errorMessage=" + error.getErrorMessage());
                }
                Analytics.getInstance(getContext()).onEvent("facebook-native-failed");
                if (listener != null) {
                    listener.onAdFailedToLoad(error.getErrorCode(), error.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(final Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", FacebookNativeAdView.this + ".onAdLoaded: nativeAd=" + nativeAd + " adView=" + adView + " width=" + getWidth() + " height=" + getHeight());
                }

                Analytics.getInstance(getContext()).onEvent("facebook-native-loaded");

                // The loaded ad is not the current one
                if (nativeAd == null || nativeAd != ad) {
                    Analytics.getInstance(getContext()).onEvent("facebook-native-different");
                } else {
                    if (AdFactory.LOG) {
                        Log.i("IDMOBILE", FacebookNativeAdView.this + ".onAdLoaded: calling nativeAd.downloadMedia()");
                    }
                    // A completed download arrives in onMediaDownloaded, which renders the ad.
                    nativeAd.downloadMedia();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", FacebookNativeAdView.this + ".onAdClicked: ad=" + ad);
                }
                Analytics.getInstance(getContext()).onEvent("facebook-native-clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Nothing to do yet
            }
        });
        // Loading starts from the constructor, so callbacks can arrive before this view is
        // attached or sized.
        nativeAd.loadAd();
    }

    private void showAd() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".showAd: android.os.Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT + " width=" + getWidth() + " height=" + getHeight());
        }

        // Drops any earlier registration before the SDK ad is bound to the newly inflated views.
        nativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot false, inflate returns the layout's own root instead of this view, and
        // the root is then colored and added explicitly.
        adView = (ViewGroup) inflater.inflate(layoutResId, this, false);
        if (backgroundColor != null) {
            adView.setBackgroundColor(backgroundColor);
        }

        addView(adView);

        nativeAdLayout = (NativeAdLayout)adView.findViewById(R.id.native_ad_container);
        LinearLayout adChoicesContainer = (LinearLayout)adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
        // Removes whatever the container already holds, then puts the SDK options view in first
        // position.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        nativeAdIcon = (AdIconView)adView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = (TextView)adView.findViewById(R.id.native_ad_title);
        nativeAdMedia = (MediaView)adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView)adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView)adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView)adView.findViewById(R.id.native_ad_sponsored_label);
        nativeAdCallToAction = (Button)adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Must follow the lookups above, because it writes directly to nativeAdTitle and
        // nativeAdCallToAction.
        setAdViewTextColor();

        registerViewsForInteraction();

        Analytics.getInstance(getContext()).onEvent("facebook-native-shown");

    }

    private void registerViewsForInteraction() {

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".registerViewsForInteraction: nativeAd=" + nativeAd + " adView=" + adView);
        }

        // Does nothing until showAd() has created adView, so calls made before rendering are
        // no-ops.
        if (nativeAd != null && adView != null) {

            if (AdFactory.LOG) {
                Log.i("IDMOBILE", this + ".registerViewsForInteraction: registering");
            }

            // Views that react to clicks
            List<View> clickableViews = new ArrayList<>();
            // Only the title and the call-to-action button react to clicks; the media and icon
            // views are passed to the SDK separately.
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);

            nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        }
    }

    /**
     * Has no effect on an ad already rendered, because showAd() inflates only while adView is
     * null.
     */
    public void setLayoutResourceId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public void setBackgroundColor(int color) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".setBackgroundColor: color=" + color + " adView=" + adView);
        }
        super.setBackgroundColor(color);
        // Stored so that an ad rendered later gets the color; the super call colors this container
        // itself.
        backgroundColor = color;
        if (adView != null) {
            adView.setBackgroundColor(color);
        }
    }

    @Override
    public void setTextColor(int color) {
        // Stored for a later showAd() and applied now only if the layout exists, because
        // setAdViewTextColor() dereferences adView.
        this.textColor = color;
        if (adView != null) {
            setAdViewTextColor();
        }
    }

    private void setAdViewTextColor() {
        if (textColor != null) {
            nativeAdTitle.setTextColor(textColor);

            // Body, social context and sponsored label are not kept in fields, so each is looked
            // up again in adView.
            TextView nativeAdBody = (TextView)adView.findViewById(R.id.native_ad_body);
            nativeAdBody.setTextColor(textColor);

            TextView nativeAdSocialContext = (TextView)adView.findViewById(R.id.native_ad_social_context);
            nativeAdSocialContext.setTextColor(textColor);

            nativeAdCallToAction.setTextColor(textColor);

            TextView sponsoredLabel = (TextView)adView.findViewById(R.id.native_ad_sponsored_label);
            sponsoredLabel.setTextColor(textColor);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".onSizeChanged: mediaDownloaded=" + mediaDownloaded + " nativeAd=" + nativeAd + " adView=" + adView);
        }

        super.onSizeChanged(w, h, oldw, oldh);

        // Renders only when the new size is nonzero, the media is downloaded and nothing is
        // rendered yet. For example, a resize from 0x0 to 320x250 renders here only if
        // mediaDownloaded is true and adView is still null.
        if (h > 0 && w > 0 && adView == null && nativeAd != null && mediaDownloaded) {
            showAd();
        }
    }

    @Override
    public void destroy() {

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".destroy: nativeAd=" + nativeAd);
        }

        if (nativeAd != null) {
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", this + ".destroy: unregistering");
            }
            // Only unregisters the views; the NativeAd object and the inflated layout stay in
            // place.
            nativeAd.unregisterView();
        }
    }

    @Override
    public void resume() {
        // Re-registers only after rendering, undoing the unregisterView() done by pause().
        if (adView != null) {
            registerViewsForInteraction();
        }
    }

    @Override
    public void pause() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }

    @Override
    public String toString() {
        // Class simple name plus hex hash code, used as the prefix of every log line in this
        // class.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
