/*
 * Drives a PopupManager through its callbacks. onCreate builds it with fixed arguments, sets the
 * app from the app_bundle field and hands it two Runnables: one reports the interstitial as loaded
 * at once, the other shows an AlertDialog. The start and load buttons reload the manager and send
 * notifyStart or notifyLoad only after that load succeeds, while the action button notifies
 * straight away. When the activity finishes, whichever of onPause and onDestroy sees the manager
 * first aborts it and drops the reference.
 */
package com.ixdalio.spikemoreapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.popup.PopupManager;

public class SpikePopupActivity extends Activity {

	public static final boolean LOG_POPUPS = true;

	private String googleAnalyticsTrackingID = "UA-00000000-0";

	/**
	 * Null after cleanup; the null check in cleanup keeps a second call from aborting twice.
	 */
	private PopupManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The manager is built and wired for a new instance and on re-creation alike; only a new
		// instance counts as a start.
		if (savedInstanceState == null) {
			Log.e("DEMOAPP",
					"SpikePopupActivity.loadInterstitialFromCascade: new instance");

			MoreappsManager.LOG_MOREAPPS = true;
		} else {
			Log.e("DEMOAPP",
					"SpikePopupActivity.loadInterstitialFromCascade: re-creation");
		}
		
		setupUi();

		manager = new PopupManager(this, 0, "fr",
				false);

		String app = ((TextView) findViewById(R.id.app_bundle)).getText()
				.toString();
		manager.setApp(app);

		manager.setLoadInterstitial(new Runnable() {

			@Override
			public void run() {
				loadInterstitial();
			}
		});

		manager.setShowInterstitial(new Runnable() {

			@Override
			public void run() {
				showInterstitial();
			}
		});

		if (savedInstanceState == null) {
			manager.notifyStart();
		}
	}

	@Override
	protected void onPause() {
		// Aborting on a finishing pause stops the manager early; the null reference left by
		// cleanup makes the later onDestroy call a no-op.
		if (isFinishing()) {
			cleanup();
		}

		super.onPause();
	};

	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			cleanup();
		}

		super.onDestroy();
	}

	private void cleanup() {
		if (manager != null) {
			manager.abort();
			manager = null;
		}
	}

	private void showInterstitial() {
		Log.i("DEMOAPP", "SpikePopupActivity.showInterstitial");

		AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle("Interstitial")
				.setIcon(R.drawable.ic_idmobile)
				.setMessage("Interstitial shown")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Dismissing is the only action; the manager is told nothing when
								// the dialog closes.
								dialog.dismiss();
							}
						}).create();
		ad.show();
	}

	private void loadInterstitial() {
		Log.i("DEMOAPP", "SpikePopupActivity.loadInterstitial");
		// No real ad is fetched: the manager is told right away that its interstitial is loaded.
		manager.onInterstitialLoaded();
	}

	private void setupUi() {
		setContentView(R.layout.spike_popup);
	}

	public void onClickOnStart(View v) {
		String app = ((TextView) findViewById(R.id.app_bundle)).getText()
				.toString();
		manager.setApp(app);
		// notifyStart waits for the load callback, so it fires only on success.
		manager.load(false, new TaskListener() {

			@Override
			public void onSucceed(Object result) {
				manager.notifyStart();
			}
		});
	}

	public void onClickOnLoad(View v) {
		String app = ((TextView) findViewById(R.id.app_bundle)).getText()
				.toString();
		manager.setApp(app);
		manager.load(false, new TaskListener() {

			@Override
			public void onSucceed(Object result) {
				manager.notifyLoad();
			}
		});
	}

	/**
	 * Unlike start and load, an action is sent without reloading first, using the app text read at
	 * click time.
	 */
	public void onClickOnAction(View v) {
		String app = ((TextView) findViewById(R.id.app_bundle)).getText()
				.toString();
		manager.setApp(app);
		manager.notifyAction();
	}
}
