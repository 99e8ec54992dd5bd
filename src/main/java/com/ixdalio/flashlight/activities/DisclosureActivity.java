/*
 * Launch screen that records privacy consent and the identifier choice, then hands over to the
 * flashlight activity and finishes. If consent already exists, it only fills in a missing
 * identifier choice. Otherwise store 0 shows a fullscreen disclosure page, while other stores
 * record consent without asking. On that page the OK button records consent and, unless
 * identifiers are already enabled, asks through a dialog that also switches analytics collection
 * on or off.
 */
package com.ixdalio.flashlight.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.flashlight.R;
import com.ixdalio.flashlight.flash_light.FlashLightActivity;

import java.io.IOException;
import java.io.InputStream;

public class DisclosureActivity extends Activity {
	
	private PrivacyDao privacyDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// Adds fullscreen to the existing flags with a bitwise OR so they are not replaced, and
		// window animations are turned off.
		attributes.flags = attributes.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attributes);
		getWindow().setWindowAnimations(0);
		
		privacyDao = new PrivacyDao(this);
		
		boolean privacyAccepted = privacyDao.getAcceptPrivacy();
		if (privacyAccepted) {
			Boolean useIdentifiers = privacyDao.getUseIdentifiers();
			if (useIdentifiers == null) {
				// derive the identifiers choice from the stored opt-out
				boolean optOut = privacyDao.getOptOut();
				// An unset choice follows the stored opt-out flag: opted out gives false,
				// otherwise true, and the result is saved.
				useIdentifiers = !optOut;
				privacyDao.setUseIdentifiers(useIdentifiers);
			}
			
			// continue to main activity
			startFlashlightActivity();
		} else {
			final int store = getResources().getInteger(R.integer.store);
			// Only store 0 shows the disclosure page. Any other store value records consent and
			// enables identifiers without showing anything.
			if (store == 0) {
				showDisclosureScreen();
			} else {
				Boolean useIdentifiers = privacyDao.getUseIdentifiers();
				if (!privacyAccepted || useIdentifiers == null) {
					privacyDao.saveAcceptPrivacy(true);
					privacyDao.setUseIdentifiers(true);
				}
				startFlashlightActivity();
			}
		}
	}

	private void showDisclosureScreen() {
		// Passage en mode portrait uniquement
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Affichage du contenu
		setContentView(R.layout.activity_disclosure);
		final View contentView = findViewById(R.id.privacy_root);
		// Icône chargée depuis les assets
		try {
			InputStream assetStream = getAssets().open("flashlight_512.png");
	        Bitmap bmp = BitmapFactory.decodeStream(assetStream);
	        ImageView iconView = (ImageView) findViewById(R.id.privacy_icon);
	        iconView.setImageBitmap(bmp);
	        // If the asset cannot be opened, the exception is ignored and the icon keeps whatever
	        // the layout gives it.
	        assetStream.close();
		} catch (IOException e) {}
		// Bouton OK pour accepter
		Button okButton = (Button) contentView.findViewById(R.id.privacy_button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				privacyDao.saveAcceptPrivacy(true);
				
				Boolean useIdentifiers = privacyDao.getUseIdentifiers();
				// A null choice and an explicit false both lead to the dialog, so only an already
				// enabled choice skips it.
				if (useIdentifiers == null || !useIdentifiers) {
					showPrivacyDeviceDialog();
				} else {
					startFlashlightActivity();
				}
			}
		});
		// Configuration de la WebView
		WebView privacyWebView = ((WebView) contentView.findViewById(R.id.privacy_text));
		privacyWebView.setBackgroundColor(Color.TRANSPARENT);
		privacyWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = null;
				// Every link is handled here, and returning true stops the WebView from navigating
				// itself. app:privacy opens the in-app privacy screen, app:legal opens the
				// privacy_url string, and anything else goes through AppUtil.getUrlIntent.
				if (url.equals("app:privacy")) {
					i = new Intent(DisclosureActivity.this, PrivacyActivity.class);
				} else if (url.equals("app:legal")) {
					i = AppUtil.getUrlIntent(getString(R.string.privacy_url));
				} else {
					i = AppUtil.getUrlIntent(url);
				}
		        startActivity(i);
		        return true;
			}
		});
		// Mesure de la taille du texte en DP
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		final float density = dm.density;
		final int textSizePx = getResources().getDimensionPixelSize(R.dimen.privacy_text);
    	// Converts the pixel dimension back to dp for the WebView font setting: 32 px at density
    	// 2.0 gives 16.
    	final int textSize = Math.round(textSizePx / density);
    	// Affichage du texte HTML
		WebSettings webSettings = privacyWebView.getSettings(); 
	    webSettings.setDefaultFontSize(textSize);
    	// The HTML string resource takes the app name as its format argument.
    	String info = getString(R.string.privacy_html, getString(R.string.app_name));
    	privacyWebView.loadData(info, "text/html; charset=UTF-8", null);
	}
	
	/**
	 * The dialog is built on a light device-default theme wrapper. Each button saves its choice,
	 * sets analytics collection to match, and continues to the flashlight activity.
	 */
	private void showPrivacyDeviceDialog() {
		// Construction du dialog
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_DarkActionBar));
		String appName = getString(R.string.app_name);
		dialogBuilder.setTitle(getString(R.string.privacy_device_title, appName));
		dialogBuilder.setMessage(getString(R.string.privacy_device_text, appName));
		dialogBuilder.setNegativeButton(R.string.privacy_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				privacyDao.setUseIdentifiers(false);
				Analytics.setAnalyticsCollectionEnabled(false);
				
				startFlashlightActivity();
			}
		});
		dialogBuilder.setPositiveButton(R.string.privacy_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				privacyDao.setUseIdentifiers(true);
				Analytics.setAnalyticsCollectionEnabled(true);
				
				startFlashlightActivity();
			}
		});
		dialogBuilder.show();
	}
	
	private void startFlashlightActivity() {
		Intent i = new Intent(this, FlashLightActivity.class);
		startActivity(i);
		// finish removes this screen, so back from the flashlight activity does not return here.
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // Back is consumed and does nothing, so this screen is left through the consent buttons.
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        return true; 
	    } 
	    return super.onKeyDown(keyCode, event); 
	}
}
