/*
 * Shows a web catalogue page of other apps, built from the locale, an optional page extra and
 * another app's installed version code. Link taps are intercepted. Only links carrying the
 * external-link prefix open a view intent and close this screen; all others are ignored.
 */
package com.ixdalio.flashlight.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixdalio.flashlight.R;

public class ListAppsActivity extends Activity {
    
	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreapp);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		mToast.setText(this.getResources().getString(R.string.wait));
		mToast.show();
		
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.BLACK);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("mogo:extlink:")) {
					try {
						int mc = "mogo:extlink:".length();
						String sub = url.substring(mc);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(sub));
						ListAppsActivity.this.startActivity(intent);
						ListAppsActivity.this.finish();
					} catch (Exception e) {
						
					}
				}
				// Returning true for every URL keeps the WebView from following any link itself.
				return true;
			}
		});
		// The two-letter language code, e.g. "fr".
		String lang = getResources().getConfiguration().locale.getLanguage();
		String country = getResources().getConfiguration().locale.getCountry();
		String horoVers = readVersionCode("com.ixdalio.horoscope");
		String page = getIntent().getStringExtra("page");
		// A page extra replaces the default p0 parameter entirely. ver carries the horoscope app's
		// version code as returned by readVersionCode.
		String url = "http://pages.appcatalog.example/multipage?"
				+ (page == null ? "p0=android-moreapps" : page)
				+ "&lang=" + lang 
				+ "&country=" + country
				+ "&app=comidmobileflashlight"
				+ "&ver=" + horoVers
				+ "&dev=android";
		webView.loadUrl(url);
	}
	
	public String readVersionCode(String packagename) {
		PackageManager pm = getPackageManager();
		// Returns this dash when the package info is null and an empty string when the package is
		// not installed.
		String versionname = "-";
		try {
			PackageInfo pi = pm.getPackageInfo(packagename, 0);
			if (pi != null) {
				versionname = String.valueOf(pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			versionname = "";
		}
		return versionname;
	}
	

}
