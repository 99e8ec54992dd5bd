/*
 * Dialog button that sends the typed text as a plain-text share to one app package.
 */
package com.ixdalio.flashlight;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

/**
 * Posts the message as written to the Facebook app; without it the user is told.
 */
class FacebookPostClickListener implements DialogInterface.OnClickListener {

	private final OthersApps activity;
	private final EditText message;

	FacebookPostClickListener(OthersApps activity, EditText message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent post = new Intent(Intent.ACTION_SEND);
		post.setType("text/plain");
		// Restricts the intent to that package; if it is absent, startActivity throws and the
		// catch below shows the toast.
		post.setPackage("com.facebook.katana");
		post.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
		try {
			activity.startActivity(post);
		} catch (Exception e) {
			// Reuses the activity's single toast instead of creating a new one.
			activity.toast.setText("facebook error:");
			activity.toast.show();
		}
	}
}
