package com.ixdalio.flashlight;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links of the more-apps page marked "mogo:extlink:" open outside the app, which then closes the
 * page; no link loads inside it.
 */
class MoreAppsWebClient extends WebViewClient {

	static final String EXTERNAL_LINK = "mogo:extlink:";

	private final ListApps activity;

	MoreAppsWebClient(ListApps activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.contains(EXTERNAL_LINK)) {
			openOutside(activity, url);
			activity.finish();
		}
		return true;
	}

	static void openOutside(android.app.Activity activity, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(url.indexOf(EXTERNAL_LINK) + EXTERNAL_LINK.length())));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e) {
			// no application for this link
		}
	}
}
