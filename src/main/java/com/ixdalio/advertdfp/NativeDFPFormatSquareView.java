/*
 * Renders a loaded native content ad as a square card with a call-to-action button.
 * onContentAdLoaded stores the ad for the base class to release later, inflates the square layout,
 * and registers the call-to-action, body, headline and image views with the NativeContentAdView.
 * It then copies the ad's first image, headline, body and call-to-action text into them and passes
 * the view to onNativeLoaded. getNativeViewSpecific returns that view, or null before any ad has
 * loaded.
 */
package com.ixdalio.advertdfp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

class NativeDFPFormatSquareView extends BaseNativeDFPView {

    View viewAdDFP;

    public NativeDFPFormatSquareView(NativeConfigDFPView configDFPNativeView, Context context) {
        super(configDFPNativeView, context);
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        this.nativeContentAd = nativeContentAd;

        // Inflated without a parent, so the layout params handled below start out null.
        viewAdDFP = LayoutInflater.from(context).inflate(R.layout.view_format_square, null, false);
        NativeContentAdView adView = (NativeContentAdView) viewAdDFP.findViewById(R.id.native_dfp_view);
        ImageView adOutlet = (ImageView) viewAdDFP.findViewById(R.id.native_ad_icon);
        TextView headOutlet = (TextView) viewAdDFP.findViewById(R.id.native_ad_title);
        TextView descOutlet = (TextView) viewAdDFP.findViewById(R.id.native_ad_body);
        Button cartouche = (Button) viewAdDFP.findViewById(R.id.native_ad_call_to_action);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewAdDFP.getLayoutParams();
        // a view inflated without a root has no layout params yet
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewAdDFP.setLayoutParams(layoutParams);
        }
        // Forcing full width and wrap height means the card always fills the width of its parent.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        adView.setNativeAd(nativeContentAd);
        // All four asset views are registered, unlike the banner format, which registers only the
        // headline and image.
        adView.setCallToActionView(cartouche);
        adView.setBodyView(descOutlet);
        adView.setHeadlineView(headOutlet);
        adView.setImageView(adOutlet);

        if (nativeContentAd != null) {
            // Only the first image is shown, and a null or empty list leaves the layout's default
            // image.
            if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() >= 1) {
                adOutlet.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
            }
            headOutlet.setText(nativeContentAd.getHeadline());
            adView.setNativeAd(nativeContentAd);

            if (nativeContentAd.getBody() != null) {
                descOutlet.setText(nativeContentAd.getBody());
            }
            // When the ad has no call-to-action, the button keeps the text set in the layout.
            if (nativeContentAd.getCallToAction() != null) {
                cartouche.setText(nativeContentAd.getCallToAction());
            }
        }
        // The base class receives the view at this point, so all assets have to be filled in
        // before this call.
        onNativeLoaded(viewAdDFP);
    }

    @Override
    protected View getNativeViewSpecific() {
        return viewAdDFP;
    }
}
