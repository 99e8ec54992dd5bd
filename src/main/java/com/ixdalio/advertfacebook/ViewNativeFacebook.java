/*
 * Loads a Facebook native ad and binds it into a caller-chosen layout for the native ad system.
 * The factory supplies a config with placement and layout ids, plus a context. setupNativeSpecific
 * starts the load with this object as listener, and onAdLoaded inflates the config layout and
 * fills whichever known child views it contains. getNativeViewSpecific returns that view.
 * destroySpecific releases the ad and clears every reference, so the instance cannot be set up
 * again afterwards.
 */
package com.ixdalio.advertfacebook;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ixdalio.android.advertising.system.native_ads.AbstractNativeView;

class ViewNativeFacebook extends AbstractNativeView implements AdListener {

    protected View adView;
    protected NativeAd facebookNativeAd;
    /**
     * Supplies the placement id at setup and the layout resource at load; it is cleared on
     * destroy.
     */
    private NativeConfigFacebookView configFacebookNativeView;

    TextView nativeAdTitle;
    TextView nativeAdBody;
    ImageView nativeAdIcon;
    MediaView nativeAdMedia;
    AppCompatButton nativeAdCallToAction;

    FrameLayout containerAdChoices;

    Context context;

    public ViewNativeFacebook(NativeConfigFacebookView configFacebookNativeView, Context context) {
        this.configFacebookNativeView = configFacebookNativeView;
        this.context = context;
    }

    @Override
    protected View getNativeViewSpecific() {
        // Null until onAdLoaded has inflated the layout, and null again after destroy.
        return adView;
    }

    @Override
    protected void setupNativeSpecific() {
        AdSettings.addTestDevice("061f31a073e95982845bacbe56516e6d");
        AdSettings.addTestDevice("ae8082d2f797e4845c69eb4b3cdc2a0d");
        AdSettings.addTestDevice("04d5bbfe51086575cd9ac5ead9657a80");
        AdSettings.addTestDevice("e62a2733aa3c968c82d3b91b944b3889");
        AdSettings.addTestDevice("9eb1110051c34e877ea334d955221efb");
        AdSettings.addTestDevice("760fdc3df9ac281294f0748f29c1d001");
        AdSettings.addTestDevice("59846c45d87d678c1830dbfd24ad3d76");
        AdSettings.addTestDevice("3361a32369a93b1e84917be01a31afcd");

        // The context and config must be non-null here, so setup has to run before destroy.
        facebookNativeAd = new NativeAd(context, configFacebookNativeView.getPlacementId());
        facebookNativeAd.setAdListener(this);
        facebookNativeAd.loadAd();
    }

    @Override
    protected void destroySpecific() {
        if( facebookNativeAd != null ) {
            facebookNativeAd.unregisterView();
            facebookNativeAd.setAdListener(null);
            facebookNativeAd.destroy();
        }
        // Dropping the context and views lets them be collected even if the base still holds this
        // object.
        context = null;
        adView = null;
        configFacebookNativeView = null;
        facebookNativeAd = null;
        nativeAdTitle = null;
        nativeAdBody = null;
        nativeAdMedia = null;
        nativeAdCallToAction = null;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Code 1000 produces no callback; any other code reports the failure with true.
        if( adError.getErrorCode() != 1000 ) {
            onNativeFailedToLoad(true);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {

        // Inflated with no parent. Any of the views looked up below may be missing from a custom
        // layout, so every use is null-checked. For example, a layout with only a title and a
        // button gets those two filled and skips AdChoices, body, icon and media.
        adView = LayoutInflater.from(context).inflate(configFacebookNativeView.getLayoutId(), null, false);

        // The casts require each found view to have the expected type: the AdChoices container
        // must be a FrameLayout and the call-to-action an AppCompatButton, or ClassCastException
        // is thrown.
        containerAdChoices = (FrameLayout) adView.findViewById(R.id.ad_choices_container);
        nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        nativeAdCallToAction = (AppCompatButton) adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);

        if( containerAdChoices != null ) {
            AdChoicesView adChoicesView = new AdChoicesView(context, facebookNativeAd, true);
            containerAdChoices.addView(adChoicesView);
        }

        if( nativeAdCallToAction != null )
            nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
        if( nativeAdTitle != null )
            nativeAdTitle.setText(facebookNativeAd.getAdTitle());
        if( nativeAdBody != null )
            nativeAdBody.setText(facebookNativeAd.getAdBody());

        if( nativeAdIcon != null ) {
            NativeAd.Image adIcon = facebookNativeAd.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
        }

        if( nativeAdMedia != null ) {
            // The media view gets the whole ad and autoplays, also on mobile data.
            nativeAdMedia.setNativeAd(facebookNativeAd);
            nativeAdMedia.setAutoplay(true);
            nativeAdMedia.setAutoplayOnMobile(true);
        }

        // Registration happens after binding, so the filled root view handles ad interactions.
        facebookNativeAd.registerViewForInteraction(adView);

        LinearLayout.LayoutParams paramsAds = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(paramsAds);

        // The base receives the view only after it is fully bound.
        onNativeLoaded(adView);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // nothing
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        //nothing
    }
}
