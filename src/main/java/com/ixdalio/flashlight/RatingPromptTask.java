/*
 * Shows a three-button rating dialog and stores the "rating" counter from whichever button is
 * chosen.
 */
package com.ixdalio.flashlight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks for a rating. Rating now or never sets the count past 6 for good; later starts it again.
 */
class RatingPromptTask implements Runnable {

	private final FlashLight light;

	RatingPromptTask(FlashLight light) {
		this.light = light;
	}

	@Override
	public void run() {
		// Builds a dialog, so this must run on the UI thread.
		new AlertDialog.Builder(light).setTitle(R.string.rating_title).setIcon(R.drawable.icon).setMessage(R.string.rating_text)
				.setPositiveButton(R.string.rating_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// commit() writes synchronously, so the counter is stored before the store
						// page opens.
						light.prefs.edit().putInt("rating", 7).commit();
						// The market: URI needs an app store to handle it.
						light.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixdalio.flashlight")));
					}
				}).setNeutralButton(R.string.rating_later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Setting the counter to 1 restarts the count toward the next prompt.
						light.prefs.edit().putInt("rating", 1).commit();
					}
				}).setNegativeButton(R.string.rating_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						light.prefs.edit().putInt("rating", 7).commit();
					}
				}).show();
	}
}
