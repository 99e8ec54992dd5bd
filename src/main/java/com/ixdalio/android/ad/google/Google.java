/*
 * Static helpers shared by the Google ad views. They pick the largest standard ad size that fits a
 * space, map size names and error codes to SDK values and text, initialize the SDK, check Play
 * Services and build ad requests. Both request builders follow the same rules: they register test
 * devices, then either ask for non-personalized ads through AdMob adapter extras or attach a
 * location, never both. The banner view uses parse and getAdRequest, and the native view uses
 * getPublisherAdRequest, each passing a flag derived from the stored privacy choice.
 */
package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class Google {

	/**
	 * Request code for google play services error handling
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Lists each fixed size whose width and height both fit the given space, in the order tested
	 * below. Order matters because getBiggestSize keeps the first of two sizes with equal area. A
	 * space smaller than every size, such as 200 by 40, yields an empty array.
	 */
	private static AdSize[] getAllSizes(int width, int height) {

		List<AdSize> l = new ArrayList<>();

		if (width >= 768 && height >= 1024) {
			l.add(new AdSize(768, 1024));
		}
		if (width >= 1024 && height >= 768) {
			l.add(new AdSize(1024, 768));
		}
		if (width >= 1024 && height >= 90) {
			l.add(new AdSize(1024, 90));
		}
		if (width >= 250 && height >= 250) {
			l.add(new AdSize(250, 250));
		}
		if (width >= 300 && height >= 50) {
			l.add(new AdSize(300, 50));
		}
		if (width >= 300 && height >= 250) {
			l.add(new AdSize(300, 250));
		}
		if (width >= 300 && height >= 600) {
			l.add(new AdSize(300, 600));
		}
		if (width >= 480 && height >= 320) {
			l.add(new AdSize(480, 320));
		}
		if (width >= 320 && height >= 480) {
			l.add(new AdSize(320, 480));
		}
		if (width >= 320 && height >= 50) {
			l.add(new AdSize(320, 50));
		}
		if (width >= 336 && height >= 280) {
			l.add(new AdSize(336, 280));
		}
		if (width >= 480 && height >= 60) {
			l.add(new AdSize(480, 60));
		}
		if (width >= 728 && height >= 90) {
			l.add(new AdSize(728, 90));
		}
		if (width >= 768 && height >= 90) {
			l.add(new AdSize(768, 90));
		}
		if (width >= 970 && height >= 90) {
			l.add(new AdSize(970, 90));
		}
		return l.toArray(new AdSize[l.size()]);
	}

	/**
	 * Returns the fitting size with the largest area, or null when none fits. Example: a 320 by
	 * 480 space fits 250x250, 300x50, 300x250, 320x480 and 320x50; 320x480 has the largest area,
	 * 153600, and is returned.
	 */
	public static AdSize getBiggestSize(int width, int height) {
		if (AdFactory.LOG) { Log.i("IDMOBILE", "Google.getBiggestSize: width="+width+" height="+height); }

		int maxSurface = 0;
		int maxIndex = -1;
		AdSize[] sizes = getAllSizes(width, height);
		for (int i = 0; i < sizes.length; i++) {
			int minWidth = sizes[i].getWidth();
			int minHeight = sizes[i].getHeight();
			if (AdFactory.LOG) { Log.d("IDMOBILE", "Google.getBiggestSize: minWidth="+minWidth+" minHeight="+minHeight); }
			// is this size resolved ?
			if (width >= minWidth && height >= minHeight){
				// get the size surface
				int adSize = minWidth * minHeight;
				// Strict comparison keeps the earlier of two equal areas. For a 1024 by 1024
				// space, 768x1024 and 1024x768 both give 786432, and 768x1024 wins because it was
				// listed first.
				if (adSize > maxSurface) {
					maxSurface = adSize;
					maxIndex = i;
				}
			}
		}
		if (maxIndex >= 0) {
			if (AdFactory.LOG) { Log.d("IDMOBILE", "Google.getBiggestSize: returns #"+maxIndex+" "+sizes[maxIndex]); }
			return sizes[maxIndex];
		}

		if (AdFactory.LOG) { Log.e("IDMOBILE", "Google.getBiggestSize: no size resolved for width="+width+" height="+height+", returns null"); }
		return null;
	}

	public static void setAdMobAppId(Context context, String id){
		if (AdFactory.LOG) { Log.w("IDMOBILE", "Google.setAdMobAppId: initializing MobileAds, id="+id); }
		MobileAds.initialize(context, id);
	}

	/**
	 * Maps a size name to an SDK constant. Null or any name other than the three listed falls back
	 * to BANNER and logs an error, so callers always get a size.
	 */
	public static AdSize parse(String size){
		AdSize adSize;
		if ("BANNER".equals(size)) {
			adSize = AdSize.BANNER;
		} else if ("FULL_BANNER".equals(size)){
			adSize = AdSize.FULL_BANNER;
		} else if ("LEADERBOARD".equals(size)) {
			adSize = AdSize.LEADERBOARD;
		} else {
			if (AdFactory.LOG) { Log.e("IDMOBILE", "Google.parse: unsupported AdSize "+size+" "); }
			adSize = AdSize.BANNER;
		}
		return adSize;
	}

	public static AdRequest getAdRequest(Location location, boolean nonPersonalizedAds) {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// One fixed test device is always registered; the devices from AppUtil are added only when
		// test ads are enabled.
		adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		if (AdFactory.TEST_ADS) {
			String[] ids = AppUtil.getTestDeviceIds();
			for (int i = 0; i < ids.length; i++) {
				adRequestBuilder.addTestDevice(ids[i]);
			}
		}
		// Non-personalized requests send the npa extra through the AdMob adapter and drop the
		// location even when one is given. Otherwise a non-null location is attached.
		if(nonPersonalizedAds) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		} else if (location != null) {
			adRequestBuilder.setLocation(location);
		}

		return adRequestBuilder.build();
	}

	/**
	 * Applies the same test-device and personalization rules as getAdRequest, but builds the
	 * publisher request type that the native loader takes.
	 */
	public static PublisherAdRequest  getPublisherAdRequest(Location location, boolean nonPersonalizedAds) {
		PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
		adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		if (AdFactory.TEST_ADS) {
			String[] ids = AppUtil.getTestDeviceIds();
			for (int i = 0; i < ids.length; i++) {
				adRequestBuilder.addTestDevice(ids[i]);
			}
		}

		if(nonPersonalizedAds) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		} else if (location != null) {
			adRequestBuilder.setLocation(location);
		}
		return adRequestBuilder.build();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it isn't available, an error dialog will be displayed to allow
	 * the end user to update or download the APK.
	 *
	 * @return true if PlayServices are supported on current device
	 */
	public static boolean checkPlayServices(Activity act) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(act);
		// Any result other than SUCCESS returns false. The dialog appears only for errors the user
		// can resolve, and it carries the request code back to the activity. An analytics event is
		// recorded in both outcomes.
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(act, result,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}

			Analytics.getInstance(act).onEvent("play-services-unavailable");
			return false;
		}
		Analytics.getInstance(act).onEvent("play-services-available");
		return true;
	}

	/**
	 * Maps the four AdRequest error codes handled here to short lowercase text; any other code
	 * gives "unknown error".
	 */
	public static String getAdmobErrorMessage(int errorCode) {
		String msg;
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				msg = "internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				msg = "invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				msg = "network error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				msg = "no fill";
				break;
			default:
				msg = "unknown error";

		}
		return msg;
	}
}
