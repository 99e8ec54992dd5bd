/*
 * Builds a list screen of actions and app promotions for the configured store, after settling the
 * identifier choice and configuring analytics from it. Fixed actions come first: share, rate and
 * report a problem. A separator, a store-named title and the promoted apps follow, two of which
 * appear only for store 0 in certain countries. Each row comes from getItemView, which inflates
 * one item layout and runs the row's Runnable on click. Most rows open a store page built by
 * AppUtil for the same store value.
 */
package com.ixdalio.flashlight.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.social.Sharer;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.bugreport.ActivityReport;
import com.ixdalio.flashlight.R;

public class OthersAppsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherapps);
		
		final int store = getResources().getInteger(R.integer.store);
		
		PrivacyDao privacyDao = new PrivacyDao(this);
		Boolean useIdentifiers = privacyDao.getUseIdentifiers();
		if (AdFactory.LOG) Log.d("IDMOBILE", "OthersAppsActivity.onCreate: useIdentifier=" + useIdentifiers);
		// As in DisclosureActivity, an unset identifier choice is derived as the inverse of the
		// opt-out flag and saved before analytics reads it.
		if (useIdentifiers == null) {
			boolean optOut = privacyDao.getOptOut();
			if (AdFactory.LOG) Log.d("IDMOBILE", "OthersAppsActivity.onCreate: optOut=" + optOut);
			useIdentifiers = !optOut;
			privacyDao.setUseIdentifiers(useIdentifiers);
		}
		Analytics.setAppStore(store);
		// Analytics collection follows the identifier choice. The store, both tracking ids and the
		// page view are registered before any row is built.
		Analytics.setAnalyticsCollectionEnabled(useIdentifiers);
		Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, getString(R.string.ga_tracking_id));
		Analytics.addId(Analytics.AnalyticsNetwork.FACEBOOK, getString(R.string.facebook_app_id));
		Analytics.getInstance(this).onPageView("otherapps");
		
		// The two-letter language code, for example "de". It is logged together with the country.
		String lang = getResources().getConfiguration().locale.getLanguage();
		// Country is the locale's region code. It may be empty, in which case none of the country
		// checks below match.
		String country = getResources().getConfiguration().locale.getCountry();
		if (AdFactory.LOG) Log.d("IDMOBILE", "OthersAppsActivity.onCreate: lang=" + lang + " country=" + country + " store=" + store);
		
		// Récupération du contenu
		final LinearLayout contentView = (LinearLayout) findViewById(R.id.layout_content);
		
		// Partage de l'application
		contentView.addView(getItemView(R.drawable.otherapps_share_black, R.string.otherapps_share_title, null, contentView, new Runnable() {
			@Override
			public void run() {
				// The share row has no subtitle, so getItemView hides its text line. It passes the
				// store on to share.
				share(store);
			}
		}));
		
		// Evaluation de l'application
		contentView.addView(getItemView(R.drawable.otherapps_star, R.string.otherapps_rate_title, R.string.otherapps_rate_text, contentView, new Runnable() {
			@Override
			public void run() {
				// Rating opens this app's own listing in the current store.
				Intent i = AppUtil.getAppIntent(store, "com.ixdalio.flashlight");
				startActivity(i);
			}
		}));

		// Gestion des problèmes
		contentView.addView(getItemView(R.drawable.otherapps_problem, R.string.otherapps_problem_title, R.string.otherapps_problem_text, contentView, new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(OthersAppsActivity.this, ActivityReport.class);
				// The report screen receives an empty JSON object as its usage information.
				i.putExtra("usage_infos", "{}");
				startActivity(i);
			}
		}));
		
		// Ajout barre et "Nos autres applications"
    	int lineHeight = getResources().getDimensionPixelSize(R.dimen.promo_lineview_height);
		// Separator height, margins and title text size all come from dimension resources in
		// pixels.
		int padding = getResources().getDimensionPixelSize(R.dimen.item_otherapps_padding);
		int topPadding = getResources().getDimensionPixelSize(R.dimen.promo_padding);
		
		// Ajout du séparateur avant le titre 
		View separatorView = new View(this);
		LinearLayout.LayoutParams separLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
		separLp.topMargin = topPadding;
		separatorView.setLayoutParams(separLp);
		separatorView.setBackgroundColor(getResources().getColor(R.color.activity_otherapps_line));
		contentView.addView(separatorView);
		
    	// Ajout du titre "Nos autres applications"
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLp.topMargin = topPadding;
		titleLp.bottomMargin = padding;
		TextView titleText = new TextView(this);
		titleText.setLayoutParams(titleLp);
		// The title names the current store through a store-specific string resource.
		titleText.setText(getString(R.string.promo_ourapps_s, getString(AppUtil.getStoreStringResId(store))));
		titleText.setTextColor(Color.BLACK);
		// Size is given in raw pixels to match the pixel dimension read, so it is not scaled a
		// second time.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.promo_title));
		titleText.setTypeface(null, Typeface.BOLD);
		titleText.setGravity(Gravity.CENTER_HORIZONTAL);
		contentView.addView(titleText);
		
		// Mon Horoscope
		contentView.addView(getItemView(R.drawable.ic_app_my_horoscope, R.string.otherapps_horoscope_title,
				R.string.otherapps_horoscope_text, contentView, new Runnable() {
					@Override
					public void run() {
						Intent i = AppUtil.getAppIntent(store, "com.ixdalio.horoscope");
						startActivity(i);
					}
				}));
		
		// Elle Horoscope
		contentView.addView(getItemView(R.drawable.ic_app_ellehoroscope, R.string.otherapps_ellehoroscope_title,
				R.string.otherapps_ellehoroscope_text, contentView, new Runnable() {
			@Override
			public void run() {
				Intent i = AppUtil.getAppIntent(store, "com.ixdalio.ellehoroscope");
				startActivity(i);
			}
		}));
		
		// Meteo
		contentView.addView(getItemView(R.drawable.ic_app_meteo_world, R.string.otherapps_weather_title, null, contentView, new Runnable() {
			@Override
			public void run() {
				// The weather row opens the developer page URL for the store rather than a single
				// app listing.
				Intent i = AppUtil.getUrlIntent(AppUtil.getDeveloperPageUrl(store));
				startActivity(i);
			}
		}));
		
		// Country-specific rows apply only to store 0. The traffic app shows for CH, LI, FR, IT,
		// DE and AT, and the contests app only for CH and LI. So a CH user sees both, while a DE
		// user sees only traffic.
		if (store == 0) {
			if ("CH".equals(country) || "LI".equals(country) || "FR".equals(country) || "IT".equals(country) || "DE".equals(country) || "AT".equals(country)) {
				// Swiss traffic
		        contentView.addView(getItemView(R.drawable.ic_app_swiss_traffic, R.string.otherapps_swisstraffic_title,
			    		R.string.otherapps_swisstraffic_text, contentView, new Runnable() {
		    				@Override
			    			public void run() {
		    					Intent i = AppUtil.getAppIntent(store, "com.ixdalio.mogoroad");
		    					startActivity(i);
			    			}
			    		}));
			}
			
			if ("CH".equals(country) || "LI".equals(country)) {
				// Swiss contests
		        contentView.addView(getItemView(R.drawable.ic_app_swiss_contests, R.string.otherapps_swisscontests_title,
		        	R.string.otherapps_swisscontests_text, contentView, new Runnable() {
		        		@Override
		        		public void run() {
		        			Intent i = AppUtil.getAppIntent(store, "com.ixdalio.contests");
		        			startActivity(i);
		        		}
		        	}));
			}
		}
		
		// This row is added for every store and country, so it always ends the list.
		contentView.addView(getItemView(R.drawable.ic_app_sosasthma, R.string.otherapps_sosasthma_title,
    			R.string.otherapps_sosasthma_text, contentView, new Runnable() {
    				@Override
	    			public void run() {
    					Intent i = AppUtil.getAppIntent(store, "com.ixdalio.sosasthma");
    					startActivity(i);
	    			}
	    		}));
	}

	/**
	 * Inflates against the parent without attaching, so the parent's layout params apply while the
	 * caller adds the view. subtitle is an Integer so that null can mean no subtitle; in that case
	 * the text view is made INVISIBLE, keeping its space, rather than removed. A null onClick
	 * leaves the row without a listener.
	 */
	private View getItemView(int icon, int title, Integer subtitle, ViewGroup parentView, final Runnable onClick) {
		// Récupération du Layout Inflater
		LayoutInflater inflater = LayoutInflater.from(this);
		// Récupération de la vue de l'item
		View result = inflater.inflate(R.layout.item_otherapps, parentView, false);
		// Titre
		((ImageView) result.findViewById(R.id.item_otherapps_icon)).setImageResource(icon);
		((TextView) result.findViewById(R.id.item_otherapps_title)).setText(title);
		if (subtitle != null) {
			result.findViewById(R.id.item_otherapps_text).setVisibility(View.VISIBLE);
			((TextView) result.findViewById(R.id.item_otherapps_text)).setText(subtitle);
		}else{
			result.findViewById(R.id.item_otherapps_text).setVisibility(View.INVISIBLE);
		}
		// Listener
		if (onClick != null) {
			result.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClick.run();
				}
			});
		}
		return result;
	}
	
	/**
	 * Stores 0, 1 and 2 each set a store link and a message prefixed by a store-specific string.
	 * Any other value leaves both null, and they are passed to Sharer that way. The share event is
	 * logged after the Sharer call in every case.
	 */
	private void share(int store) {
    	String url = null;
    	String urlIntent = null;
			
		// Google Play
		if (store == 0) {
			url = "http://market.android.com/details?id=com.ixdalio.flashlight";
			urlIntent = getString(R.string.share_app) + " " + url;
		}
		// Amazon Store
		else if (store == 1) {
			url = "http://www.amazon.com/gp/mas/dl/android?p=com.ixdalio.flashlight";
			urlIntent = getString(R.string.share_app_amazon) + " " + url;
		}
		// Buy Samsung
		else if (store == 2) {
			url = "http://www.samsungapps.com/appquery/appDetail.as?appId=com.ixdalio.flashlight";
			urlIntent = getString(R.string.share_app_samsung) + " " + url;
		}	
		
    	final String fbAppId = getString(R.string.facebook_app_id);
    	final String applicationName = getString(R.string.app_name);
		
		new Sharer().share(this, null, url, urlIntent, applicationName, fbAppId);
		
		Analytics analytics = Analytics.getInstance(this);
		analytics.onEvent("share");
	}
}
