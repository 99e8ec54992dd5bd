/*
 * Activity with no layout or behaviour beyond the default creation.
 */
package com.ixdalio.flashlight.activities;

import android.app.Activity;
import android.os.Bundle;

public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
