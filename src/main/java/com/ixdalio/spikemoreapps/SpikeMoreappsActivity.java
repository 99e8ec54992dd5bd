/*
 * Lets a user enter a language, an app bundle and a numeric store, then builds and loads a
 * MoreappsManager from them. The show button is enabled only once that load reports success, and
 * it asks the same manager to display. The boolean showEnabled is saved in the instance bundle and
 * reapplied to the button after re-creation. A finishing activity cancels the manager.
 */
package com.ixdalio.spikemoreapps;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.moreapps.MoreappsManager;

public class SpikeMoreappsActivity extends Activity {

	public static final boolean LOG_MOREAPPS = true;

	private String googleAnalyticsTrackingID = "UA-00000000-0";
	private MoreappsManager manager;
	private View showButton;
	/**
	 * Reset to false at each onCreate, then overwritten from the bundle on re-creation;
	 * Bundle.getBoolean yields false if the key is absent.
	 */
	private boolean showEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("DEMOAPP", "SpikeMoreappsActivity.loadInterstitialFromCascade");
		super.onCreate(savedInstanceState);

		showEnabled = false;

		if (savedInstanceState == null) {
			Log.e("DEMOAPP",
					"SpikeMoreappsActivity.loadInterstitialFromCascade: new instance");

			setupUi();
		} else {
			Log.e("DEMOAPP",
					"SpikeMoreappsActivity.loadInterstitialFromCascade: re-creation");

			showEnabled = savedInstanceState.getBoolean("showEnabled");
			setupUi();
		}

		// setupUi has run on both branches, so showButton is set before this call.
		showButton.setEnabled(showEnabled);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("DEMOAPP",
				"SpikeMoreappsActivity.onSaveInstanceState: outState="
						+ outState);

		outState.putBoolean("showEnabled", showEnabled);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Cancels only when the activity is really ending, not when it is destroyed for a
		// configuration re-creation.
		if (isFinishing()) {
			if (manager != null) {
				manager.cancel();
			}
		}
		super.onDestroy();
	}

	private void setupUi() {
		Log.i("DEMOAPP", "SpikeMoreappsActivity.setupUi");

		setContentView(R.layout.spike_moreapps);

		showButton = findViewById(R.id.show_button);
	}

	public void loadMoreapps(View v) {
		// Disabled first so the button stays off until this load succeeds or for good if parsing
		// fails below.
		showButton.setEnabled(false);

		String language = ((TextView) findViewById(R.id.language)).getText()
				.toString();

		String app = ((TextView) findViewById(R.id.app_bundle)).getText()
				.toString();

		int store;
		// Empty or non-numeric text such as "abc" throws here and leaves the show button disabled;
		// "3" yields store 3.
		try {
			store = Integer.parseInt(((TextView) findViewById(R.id.store))
					.getText().toString());
		} catch (NumberFormatException e) {
			// No store number: nothing to load.
			return;
		}

		// Each press replaces the manager reference later used by showMoreapps and onDestroy.
		manager = new MoreappsManager(getApplicationContext(), store);
		manager.setApp(app);

		manager.load(language, new TaskListener() {

			@Override
			public void onSucceed(Object result) {
				Log.i("DEMOAPP", "SpikeMoreappsActivity.onSucceed: result="
						+ result);

				showButton.setEnabled(true);
			}
		});
	}

	public void showMoreapps(View v) {
		// Relies on loadMoreapps having assigned manager in this activity instance.
		manager.showMoreapps();
	}

}
