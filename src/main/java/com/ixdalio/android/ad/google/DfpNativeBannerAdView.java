/*
 * Loads one native ad from Google's ad loader into this banner container. The ad can be either an
 * app-install ad or a content ad, and it is shown by inflating the matching layout and filling it
 * with the ad's assets. load() builds one listener per format, registers both with an AdLoader and
 * sends a publisher request whose personalization follows the stored privacy choice. The listener
 * that fires swaps its inflated view in and notifies the inherited listener. The inflated views
 * and listeners are kept in fields so destroy() can drop the listeners and release whichever view
 * was created, while pause() and resume() do nothing.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

import java.util.List;

public class DfpNativeBannerAdView extends BannerAdView {

	/**
	 * Ad unit read by load(); it stays null unless the constructor taking an id or setAdUnitId
	 * supplied one.
	 */
	private String adUnitId;
	/**
	 * Set only when an app-install ad arrives, and released in destroy() if present.
	 */
	private NativeAppInstallAdView appInstallAdView;
	/**
	 * Kept in a field, rather than only handed to the loader, so destroy() can clear the
	 * reference.
	 */
	private NativeAppInstallAd.OnAppInstallAdLoadedListener onAppInstallAdLoadedListener;
	/**
	 * Set only when a content ad arrives, and released in destroy() if present.
	 */
	private NativeContentAdView contentAdView;
	private NativeContentAd.OnContentAdLoadedListener onContentAdLoadedListener;

	public DfpNativeBannerAdView(Context context, String adUnitId) {
		super(context);
		if (AdFactory.LOG) { Log.i("IDMOBILE", this+".new: context and adUnitId, adUnitId="+adUnitId); }
		this.adUnitId = adUnitId;
	}

	public DfpNativeBannerAdView(Context context) {
		super(context);
		if (AdFactory.LOG) { Log.i("IDMOBILE", this+".new: context only"); }
	}

	public DfpNativeBannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (AdFactory.LOG) { Log.i("IDMOBILE", this+".new: context and attributes"); }
	}

	public DfpNativeBannerAdView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		if (AdFactory.LOG) { Log.i("IDMOBILE", this+".new: context, attributes and style"); }
	}

	private void setAdUnitId(String id){
		if (AdFactory.LOG) { Log.i("IDMOBILE", this+".setAdUnitId: id="+id); }
		this.adUnitId = id;
	}

	@Override
	public void load() {
		if (AdFactory.LOG) { Log.i("IDMOBILE", this+".init"); }

		// Centres whichever inflated ad view is added as this container's child.
		setGravity(Gravity.CENTER);

		// Both native formats are registered below, and the loader calls whichever listener
		// matches the format served. Each inflates its own layout, shows it in this view and keeps
		// it so destroy() can release it.
		onAppInstallAdLoadedListener = new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				if (AdFactory.LOG) { Log.i("IDMOBILE", DfpNativeBannerAdView.this+".onAppInstallAdLoaded"); }
				appInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(getContext())
						.inflate(R.layout.view_dfp_appinstall_native_banner, null);
				populateAppInstallAdView(ad, appInstallAdView);
				// Clears any earlier ad first, so a later load replaces the shown ad instead of
				// stacking a second one.
				removeAllViews();
				addView(appInstallAdView);
				if (listener != null) {
					listener.onAdLoaded(DfpNativeBannerAdView.this);
					Analytics.getInstance(getContext()).onEvent("dfp-banner-loaded");
				}
			}
		};
		onContentAdLoadedListener = new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd ad) {
				if (AdFactory.LOG) { Log.i("IDMOBILE", DfpNativeBannerAdView.this+".onContentAdLoaded"); }
				// Inflating against this container without attaching gives the layout root
				// LayoutParams, which populateContentAdView reads and widens before the view is
				// added.
				contentAdView = (NativeContentAdView) LayoutInflater.from(getContext())
						.inflate(R.layout.view_dfp_content_native_banner, DfpNativeBannerAdView.this, false);
				populateContentAdView(ad, contentAdView);
				removeAllViews();
				addView(contentAdView);
				if (listener != null) {
					listener.onAdLoaded(DfpNativeBannerAdView.this);
				}
				Analytics.getInstance(getContext()).onEvent("dfp-banner-loaded");
			}
		};

		// Registering both formats lets one request be answered with either kind of native ad.
		// NativeAdOptions is built with its defaults.
		AdLoader adLoader = new AdLoader.Builder(getContext(), adUnitId)
				.forContentAd(onContentAdLoadedListener)
				.forAppInstallAd(onAppInstallAdLoadedListener)
				.withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						if (listener != null) {
							// Failures reach the listener with only the numeric code; the message
							// argument is null here.
							listener.onAdFailedToLoad(errorCode, null);
						}
						Analytics.getInstance(getContext()).onEvent("dfp-banner-failed");
					}
				})
				.withNativeAdOptions(new NativeAdOptions.Builder()
						.build())
				.build();

		// An explicit stored location choice wins. When none is stored, not having opted out
		// counts as consent: with no choice and opt-out true, useLocation becomes false and the
		// request below is non-personalized.
		PrivacyDao dao = new PrivacyDao(getContext());
		Boolean useLocation = dao.getUseLocation();
		if (useLocation == null) {
			useLocation = !dao.getOptOut();
		}

		// No location is passed, so the privacy choice only decides whether the non-personalized
		// flag is sent.
		adLoader.loadAd(Google.getPublisherAdRequest(null, !useLocation));
		Analytics.getInstance(getContext()).onEvent("dfp-banner-loading");
	}


	/**
	 * Registers the headline and image views with the ad view, then fills the headline, the
	 * optional body and the call-to-action text. It binds the ad with setNativeAd only after every
	 * asset is in place.
	 */
	private void populateContentAdView(NativeContentAd ad, NativeContentAdView view) {
		if (AdFactory.LOG) { Log.i("IDMOBILE", this+".populateAppInstallAdView"); }
		ImageView icon = (ImageView) view.findViewById(R.id.native_ad_icon);
		TextView headline = (TextView) view.findViewById(R.id.native_ad_title);
		TextView body = (TextView) view.findViewById(R.id.native_ad_body);

		// These params exist because the view was inflated against this container; the ad fills
		// the width and wraps its height.
		ViewGroup.LayoutParams p = view.getLayoutParams();
		p.width = ViewGroup.LayoutParams.MATCH_PARENT;
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		view.setHeadlineView(headline);
		view.setImageView(icon);

		List<NativeAd.Image> images = ad.getImages();
		// Only the first image is used, shown as the icon; with no images the icon keeps whatever
		// the layout defines.
		if (images != null && images.size() >= 1) {
			icon.setImageDrawable(images.get(0).getDrawable());
		}

		headline.setText(ad.getHeadline());
		// A null body leaves the layout's own text untouched instead of clearing it.
		if (ad.getBody() != null) {
			body.setText(ad.getBody());
		}

		// The call-to-action view is looked up and registered here, then read back through the ad
		// view to set its text.
		view.setCallToActionView(view.findViewById(R.id.native_ad_call_to_action));
		((TextView) view.getCallToActionView()).setText(ad.getCallToAction());

		// This method tells the Google Mobile Ads SDK that you have finished populating your
		// native ad view with this native ad.
		view.setNativeAd(ad);
	}

	/**
	 * Populates a {@link NativeAppInstallAdView} object with data from a given
	 * {@link NativeAppInstallAd}.
	 *
	 * @param nativeAppInstallAd the object containing the ad's assets
	 * @param adView             the view to be populated
	 */
	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
		if (AdFactory.LOG) { Log.i("IDMOBILE", this+".populateAppInstallAdView"); }
		// Some assets are guaranteed to be in every NativeAppInstallAd.
		adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
		adView.setBodyView(adView.findViewById(R.id.native_ad_body));
		adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));
		// Each asset view is registered with the ad view before its text or drawable is set, so
		// the getters below return these same views.
		adView.setIconView(adView.findViewById(R.id.native_ad_icon));

		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(
				nativeAppInstallAd.getIcon().getDrawable());

		// Assign native ad object to the native view.
		adView.setNativeAd(nativeAppInstallAd);
	}


	@Override
	public void destroy() {
		// Clearing the inherited listener keeps loader callbacks that arrive later from reporting
		// to the owner. Only views that were actually inflated are destroyed.
		listener = null;
		onAppInstallAdLoadedListener = null;
		onContentAdLoadedListener = null;
		if (contentAdView != null) { contentAdView.destroy(); }
		if (appInstallAdView != null) { appInstallAdView.destroy(); }
	}

	@Override
	public void resume(){
		// not applicable
	}

	@Override
	public void pause(){
		// not applicable
	}


	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.DFP;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Simple class name plus hex identity hash; it prefixes every log line so instances can be
		// told apart.
		sb.append(this.getClass().getSimpleName()).append("@").append(Integer.toHexString(hashCode()));
		return sb.toString();
	}

	@Override
	public String getAdId() {
		// Returns the configured ad unit, which is null if none was ever given.
		return adUnitId;
	}

}
