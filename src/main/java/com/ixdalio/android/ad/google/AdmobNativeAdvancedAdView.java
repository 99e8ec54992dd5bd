/*
 * Shows an AdMob native advanced ad inside this container. On the first size change, setup builds
 * an AdLoader for app-install ads; content ads are switched off by a constant, and video starts
 * muted. It then builds the request from the stored location and privacy settings and starts the
 * load. When an ad arrives, the configured layout is inflated, filled by populateAppInstallAdView,
 * and put in place of any current children. The AdListener records analytics events and reports
 * load and failure to the shared listener. setAdUnitId and setLocation must run before the first
 * size change, because setup reads them once; the layout ids are read only when an ad arrives.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

import java.util.List;
import java.util.Locale;

/**
 * Native ad view backed by AdMob native advanced ads; loads once the view gets its size.
 */
public class AdmobNativeAdvancedAdView extends NativeAdView {

	/**
	 * Flag determining whether ads with video assets are configured with video options.
	 */
	private static final boolean DISPLAY_VIDEO_ADS = true;

	/**
	 * Flag determining whether app install ads are requested.
	 */
	private static final boolean REQUEST_APP_INSTALL_ADS = true;

	/**
	 * Flag determining whether content ads are requested.
	 */
	private static final boolean REQUEST_CONTENT_ADS = false;

	/**
	 * Flag determining whether videos should play muted by default.
	 */
	private static final boolean START_VIDEO_MUTED = true;

	/**
	 * The unit ID for the native advanced ad.
	 */
	private String adUnitId;

	/**
	 * This stays null until setup starts a load and is the only guard against loading twice;
	 * destroy resets it to null.
	 */
	private AdRequest adRequest;

	/**
	 * This is passed to Google.getAdRequest and stays null if setLocation is never called.
	 */
	private Location location;

	/**
	 * A replacement layout must hold the ids that the populate methods look up, with matching
	 * widget types, or the casts and calls there fail. Only the app-install star rating view may
	 * be missing.
	 */
	private int appInstallResId = R.layout.view_admob_app_install;
	private int contentResId = R.layout.view_admob_content;

	/**
	 * All four constructors call the matching superclass constructor and then init, so the view
	 * works both when built in code and when inflated from XML.
	 */
	public AdmobNativeAdvancedAdView(Context context) {
		super(context);

		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: context only");

		init();

	}

	public AdmobNativeAdvancedAdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: context and attributes");

		init();
	}

	public AdmobNativeAdvancedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: context, attributes and style");

		init();
	}

	public AdmobNativeAdvancedAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: context, attributes and complete style");

		init();
	}

	/**
	 * This only centres the children; no ad work happens until onSizeChanged.
	 */
	private void init() {

		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".init");

		this.setGravity(Gravity.CENTER);

	}

	private void setup() {

		if (AdFactory.LOG)
			Log.i("IDMOBILE", this + ".setup: adUnitId=" + adUnitId + " location=" + location + " adRequest=" + adRequest);

		// Repeats the guard from onSizeChanged, so setup does nothing once a request exists.
		if (adRequest == null) {

			// The builder takes the ad unit id as it is now, so a later setAdUnitId does not
			// affect this loader.
			AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getContext(), adUnitId);

			if (REQUEST_APP_INSTALL_ADS) {

				adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
					@Override
					public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
						if (AdFactory.LOG)
							Log.i("IDMOBILE", AdmobNativeAdvancedAdView.this + ".onAppInstallAdLoaded: ad=" + ad);
						// Show the app install ad.
						NativeAppInstallAdView adView = (NativeAppInstallAdView) ((LayoutInflater) getContext()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(appInstallResId, null);
						// The layout is inflated with no parent, so its root layout attributes are
						// not applied. It is filled with the ad's assets before being attached.
						populateAppInstallAdView(ad, adView);

						// Removing the current children first makes a newly delivered ad replace
						// the one shown instead of stacking beside it.
						AdmobNativeAdvancedAdView.this.removeAllViews();
						AdmobNativeAdvancedAdView.this.addView(adView);
						Analytics.getInstance(getContext()).onEvent("admob-native-loaded");
					}
				});

			}
			// This runs only when REQUEST_CONTENT_ADS is true. It follows the app-install path,
			// using contentResId and populateContentAdView.
			if (REQUEST_CONTENT_ADS) {
				adLoaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
					@Override
					public void onContentAdLoaded(NativeContentAd ad) {
						if (AdFactory.LOG) Log.i("IDMOBILE", AdmobNativeAdvancedAdView.this + ".onContentAdLoaded");
						// Show the content ad.
						NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) getContext()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(contentResId, null);
						populateContentAdView(ad, adView);

						AdmobNativeAdvancedAdView.this.removeAllViews();
						AdmobNativeAdvancedAdView.this.addView(adView);
						Analytics.getInstance(getContext()).onEvent("admob-native-loaded");
					}
				});
			}

			// These options apply to every native format requested through this builder, so any
			// video asset starts muted.
			if (DISPLAY_VIDEO_ADS) {
				VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(START_VIDEO_MUTED).build();
				adLoaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
			}

			// This listener receives load-level events for the whole loader. Only failure, click
			// and load are recorded in analytics, and the shared listener sees only failure and
			// load.
			AdLoader adLoader = adLoaderBuilder.withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {

					if (AdFactory.LOG)
						Log.i("IDMOBILE", AdmobNativeAdvancedAdView.this + ".onAdFailedToLoad: errorCode=" + errorCode
								+ " adUnitId=" + adUnitId);

					Analytics.getInstance(getContext()).onEvent("admob-native-failed");
					if (listener != null) {
						// Only the AdMob error code is passed; the message argument is null.
						listener.onAdFailedToLoad(errorCode, null);
					}
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdClicked() {

					if (AdFactory.LOG) Log.i("IDMOBILE", AdmobNativeAdvancedAdView.this + ".onAdClicked");

					Analytics.getInstance(getContext()).onEvent("admob-native-clicked");

					super.onAdClicked();
				}

				@Override
				public void onAdClosed() {

					if (AdFactory.LOG) Log.i("IDMOBILE", AdmobNativeAdvancedAdView.this + ".onAdClosed");

					super.onAdClosed();
				}

				@Override
				public void onAdImpression() {

					if (AdFactory.LOG) Log.i("IDMOBILE", AdmobNativeAdvancedAdView.this + ".onAdImpression");

					super.onAdImpression();
				}

				@Override
				public void onAdLeftApplication() {

					if (AdFactory.LOG) Log.i("IDMOBILE", AdmobNativeAdvancedAdView.this + ".onAdLeftApplication");

					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {

					if (AdFactory.LOG) Log.i("IDMOBILE", AdmobNativeAdvancedAdView.this + ".onAdLoaded");

					Analytics.getInstance(getContext()).onEvent("admob-native-loaded");
					if (listener != null) {
						// The listener receives null here rather than this view.
						listener.onAdLoaded(null);
					}
					super.onAdLoaded();
				}

				@Override
				public void onAdOpened() {

					if (AdFactory.LOG) Log.i("IDMOBILE", AdmobNativeAdvancedAdView.this + ".onAdOpened");

					super.onAdOpened();
				}
			}).build();

			// When no choice is stored, this falls back to the inverse of the opt-out flag, and
			// the request is built with the inverse of useLocation.
			PrivacyDao privacyDao = new PrivacyDao(getContext());
			Boolean useLocation = privacyDao.getUseLocation();
			if (useLocation == null) {
				useLocation = !privacyDao.getOptOut();
			}
			// adRequest is set before loadAd, so any later size change finds it non-null and skips
			// setup.
			adRequest = Google.getAdRequest(location, !useLocation);

			adLoader.loadAd(adRequest);

			// Logs the current size in dp through getSizeString.
			if (AdFactory.LOG) Log.d("IDMOBILE", this + ".setup: dpi=" + getSizeString());

			Analytics.getInstance(getContext()).onEvent("admob-native-loading");

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (AdFactory.LOG)
			Log.i("IDMOBILE", this + ".onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);

		super.onSizeChanged(w, h, oldw, oldh);

		// There is no check for zero width or height here, so the first size change of any size
		// starts the load.
		if (adRequest == null) {
			setup();
		}

	}

	private String getSizeString() {
		return getSizeString(getWidth(), getHeight());
	}

	/**
	 * Converts pixels to dp, rounded down; for example, 1080x750 px at density 3.0 gives
	 * "360x250".
	 */
	private String getSizeString(int w, int h) {
		double density = this.getResources().getDisplayMetrics().density;
		int mh = (int) Math.floor(h / density);
		int mw = (int) Math.floor(w / density);
		return "" + mw + "x" + mh;
	}

	/**
	 * Stops the underlying AdMob view. Always call this when your activity is destroyed.
	 */
	@Override
	public void destroy() {

		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".destroy");

		// Removing the children detaches the ad that is shown. Clearing adRequest lets a later
		// size change run setup again. Clearing listener stops later loader callbacks from
		// reaching the caller, because both forwarding callbacks check it for null.
		removeAllViews();
		adRequest = null;
		location = null;
		listener = null;

	}

	@Override
	public void resume() {

		// This only logs; the native ad views are neither paused nor resumed.
		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".resume");
		
	}

	@Override
	public void pause() {

		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".pause");

	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADMOB;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * The ids are read only when an ad arrives, not in setup, so a change applies to any ad
	 * delivered afterwards.
	 */
	public void setLayoutResourceIds(int appInstallResId, int contentResId) {
		this.appInstallResId = appInstallResId;
		this.contentResId = contentResId;
	}

	//
	// //////////////////
	// AppInstall
	// //////////////////
	//

	/**
	 * Populates a {@link NativeAppInstallAdView} object with data from a given
	 * {@link NativeAppInstallAd}.
	 *
	 * @param nativeAppInstallAd the object containing the ad's assets
	 * @param adView the view to be populated
	 */
	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
			NativeAppInstallAdView adView) {

		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".populateAppInstallAdView");

		// These callbacks are set on the ad's video controller whether or not it has video;
		// onVideoEnd only logs.
		VideoController vc = nativeAppInstallAd.getVideoController();
		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				if (AdFactory.LOG) Log.i("IDMOBILE", AdmobNativeAdvancedAdView.this + ".onVideoEnd");
				super.onVideoEnd();
			}
		});

		// Register the asset views.
		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		// Each asset view is found by id in the inflated layout and registered with the native ad
		// view before its content is set.
		adView.setBodyView(adView.findViewById(R.id.appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
		adView.setPriceView(adView.findViewById(R.id.appinstall_price));
		adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
		adView.setStoreView(adView.findViewById(R.id.appinstall_store));

		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon()
				.getDrawable());

		MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
		ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

		// Apps can check the VideoController's hasVideoContent property to determine if the
		// NativeAppInstallAd has a video asset.
		if (vc.hasVideoContent()) {
			// With video, the media view is registered and the static image is removed with GONE.
			// Without video, the first image is shown and the media view is removed instead, so
			// only one of the two takes space.
			adView.setMediaView(mediaView);
			mainImageView.setVisibility(View.GONE);
			if (AdFactory.LOG) Log.d("IDMOBILE", this + ".populateAppInstallAdView: "
					+ String.format(Locale.getDefault(), "ad contains a %.2f:1 video asset.", vc.getAspectRatio()));
		} else {
			adView.setImageView(mainImageView);
			mediaView.setVisibility(View.GONE);
			// At least one image is guaranteed.
			List<NativeAd.Image> images = nativeAppInstallAd.getImages();
			mainImageView.setImageDrawable(images.get(0).getDrawable());
		}

		// These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
		// check before trying to display them.
		if (nativeAppInstallAd.getPrice() == null) {
			// INVISIBLE rather than GONE keeps the space for the price, so the layout does not
			// shift between ads with and without one.
			adView.getPriceView().setVisibility(View.INVISIBLE);
		} else {
			adView.getPriceView().setVisibility(View.VISIBLE);
			((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
		}

		if (nativeAppInstallAd.getStore() == null) {
			adView.getStoreView().setVisibility(View.INVISIBLE);
		} else {
			adView.getStoreView().setVisibility(View.VISIBLE);
			((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
		}

		// The star rating view is the only asset view checked for null, so a layout may leave it
		// out. A missing rating hides the view but keeps its space.
		if (adView.getStarRatingView() != null) {
			if (nativeAppInstallAd.getStarRating() == null) {
				adView.getStarRatingView().setVisibility(View.INVISIBLE);
			} else {
				((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd
						.getStarRating().floatValue());
				adView.getStarRatingView().setVisibility(View.VISIBLE);
			}
		}

		// Assign native ad object to the native view.
		adView.setNativeAd(nativeAppInstallAd);

	}

	//
	// //////////////////
	// Content
	// //////////////////
	//

	/**
	 * Populates a {@link NativeContentAdView} object with data from a given
	 * {@link NativeContentAd}.
	 *
	 * @param nativeContentAd the object containing the ad's assets
	 * @param adView the view to be populated
	 */
	private void populateContentAdView(NativeContentAd nativeContentAd,
			NativeContentAdView adView) {

		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".populateContentAdView");

		// Register the asset views.
		adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
		// This path has no video handling: the image view is registered directly and never swapped
		// for a media view.
		adView.setImageView(adView.findViewById(R.id.contentad_image));
		adView.setBodyView(adView.findViewById(R.id.contentad_body));
		adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
		adView.setLogoView(adView.findViewById(R.id.contentad_logo));
		adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

		((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
		((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
		((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

		List<NativeAd.Image> images = nativeContentAd.getImages();

		// With no images, the image view keeps whatever the layout gave it.
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
		}

		// The logo may be missing and is checked.
		NativeAd.Image logoImage = nativeContentAd.getLogo();

		// A missing logo hides the logo view but keeps its space.
		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.INVISIBLE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		// Assign native ad object to the native view.
		adView.setNativeAd(nativeContentAd);

	}

	@Override
	public String toString() {
		// Returns the simple class name plus the hash code in hex. Every log line here starts with
		// it, so messages from different instances can be told apart.
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}

}
