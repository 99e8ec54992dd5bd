package com.ixdalio.flashlight;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links of the other-apps page: "mogo:extlink:" ones open outside the app; a Facebook one lets
 * the user pick where to share the app, and a Facebook choice comes back to post it there.
 */
class FacebookWebClient extends WebViewClient {

	private final OthersApps activity;

	FacebookWebClient(OthersApps activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.contains(MoreAppsWebClient.EXTERNAL_LINK)) {
			MoreAppsWebClient.openOutside(activity, url);
		} else if (url.contains("facebook")) {
			Intent share = new Intent(activity, Launcher.class);
			share.putExtra("title", activity.getString(R.string.app_name));
			share.putExtra("text", activity.getString(R.string.share_app) + " http://market.android.com/details?id=com.ixdalio.flashlight");
			activity.startActivityForResult(share, 1);
		}
		return true;
	}
}
