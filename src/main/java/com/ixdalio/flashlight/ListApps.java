/*
 * Shows a wait toast and loads a remote "more apps" page into a WebView with a black background.
 * The query string is built from the "page" extra (default p0=android-moreapps), the device
 * language and country, and the version code of another package.
 */
package com.ixdalio.flashlight;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

public class ListApps extends Activity {

	private Toast toast;
	
	
    /**
     * Returns the package's versionCode as text. It returns an empty string when the package is
     * not installed, and "-" only when getPackageInfo returns null.
     */
    private String getVersionCode(String apl) {
		String code="-";
		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo(apl, 0);
			if (pi != null)
				code=pi.versionCode+"";
		} catch (PackageManager.NameNotFoundException e) {
			code="";
		}
		return code;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreapp);
        toast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toast.setText(getResources().getString(R.string.wait)); 
		toast.show();
        WebView webView=((WebView)findViewById(R.id.webview));
       	webView.setBackgroundColor(Color.BLACK);
       	webView.setWebViewClient(new MoreAppsWebClient(this));
        String lang = getResources().getConfiguration().locale.getLanguage();
        String country=getResources().getConfiguration().locale.getCountry();
		// ver is empty when that package is not installed, so the page gets an empty ver
		// parameter.
		String ver=getVersionCode("com.ixdalio.horoscope");
		String page=getIntent().getStringExtra("page");
		if(page==null)
			page="p0=android-moreapps";
		webView.loadUrl("http://apppages.example/multipage?"+page+"&lang="+lang+"&country="+country+"&app=comidmobileflashlight&ver="+ver+"&dev=android");
  
    }

    
}
