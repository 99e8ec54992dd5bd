/*
 * Shows a swipeable set of app promotion pages. onCreate takes store, language, analytics id and
 * app from the launching Intent or, after recreation, from the saved Bundle. It then builds a
 * MoreappsManager, loads a Moreapps for the language from preferences and hands it to a
 * MoreappsPagerAdapter, which also receives the pager's page-change events. onSaveInstanceState
 * writes those four values back for the next onCreate, and onDestroy cancels the manager only when
 * the activity is really finishing.
 */
package com.ixdalio.android.moreapps;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.ixdalio.spikemoreapps.R;

public class MoreappsActivity extends FragmentActivity {

	private ViewPager mPager;
	private MoreappsPagerAdapter mPagerAdapter;
	
	private Moreapps moreapps;
	private MoreappsManager manager;
	
	private int store;
	private String language;
	private String googleAnalyticsId;
	private String app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (MoreappsManager.LOG_MOREAPPS) Log.e("IDMOBILE", "MoreappsActivity.loadInterstitialFromCascade");
		super.onCreate(savedInstanceState);
		
		String valuesFolder = getString(R.string.values_folder);
		if (MoreappsManager.LOG_MOREAPPS) Log.v("IDMOBILE", "MoreappsActivity.loadInterstitialFromCascade: valuesFolder=" + valuesFolder);
		// Portrait is forced only for these four resource folder names; any other folder keeps the
		// default orientation.
		if (valuesFolder.equals("values") || valuesFolder.equals("values-sw360dp") || valuesFolder.equals("values-sw400dp") || valuesFolder.equals("values-sw600dp")) {
			// force portrait for these resource configurations
			if (MoreappsManager.LOG_MOREAPPS) Log.w("IDMOBILE", "MoreappsActivity.loadInterstitialFromCascade: forcing portrait orientation");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		if (savedInstanceState == null) {
			// fresh start
			Intent intent = getIntent();
			// A missing store extra gives 0.
			store = intent.getIntExtra("store", 0);
			language = intent.getStringExtra("language");
			// The Intent key here is "analyticsId", while the saved-state key is
			// "googleAnalyticsId".
			googleAnalyticsId = intent.getStringExtra("analyticsId");
			app = intent.getStringExtra("app");
		} else {
			// restore previous state 
			store = savedInstanceState.getInt("store");
			language = savedInstanceState.getString("language");
			googleAnalyticsId = savedInstanceState.getString("googleAnalyticsId");
			app = savedInstanceState.getString("app");
		}
		
		if (MoreappsManager.LOG_MOREAPPS) Log.d("IDMOBILE", 
				"MoreappsActivity.loadInterstitialFromCascade: " +
				"store="+store +
				" language="+language +
				" googleAnalyticsId="+googleAnalyticsId+
				" app="+app);

		setContentView(R.layout.moreapps_main);
		
		manager = new MoreappsManager(this, store, googleAnalyticsId);
		if (app != null) {
			manager.setApp(app);
		}

		// The language has to be settled before loadFromPreferences, which looks data up by it.
		if (language == null) {
			if (MoreappsManager.LOG_MOREAPPS) Log.w("IDMOBILE", "MoreappsActivity.loadInterstitialFromCascade: language is not given in Intent, using locale from device configuration");
			// Keeps the first two characters of the lower-cased locale, so a device locale of
			// en_US gives "en".
			language = getResources().getConfiguration().locale.toString().toLowerCase().substring(0, 2);
		}
		moreapps = manager.loadFromPreferences(language);

		mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new MoreappsPagerAdapter(mPager, getSupportFragmentManager(), moreapps);
        mPager.setAdapter(mPagerAdapter);
        // The same adapter object serves as both the page source and the page-change listener.
        mPager.setOnPageChangeListener(mPagerAdapter);
        
        mPager.setCurrentItem(0);
        // Keeps three pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(3);
        mPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones the restore branch of onCreate reads.
		outState.putInt("store", store);
		outState.putString("language", language);
		outState.putString("googleAnalyticsId", googleAnalyticsId);
		outState.putString("app", app);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		// isFinishing is false when the activity is only being recreated, for example on rotation,
		// so the manager survives that case.
		if (isFinishing()) {
			if (manager != null) {
				manager.cancel();
			}
		}
		super.onDestroy();
	}

}
