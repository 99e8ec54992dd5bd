/*
 * Fills the screen with a solid colour from the "col" extra (white by default) at full window
 * brightness. It can also size a spacer to the "adheight" extra. The colour is kept in HSV with
 * value forced to 1 and is saved as "screencol" in the default preferences on every onStop.
 * Touches go to the normal views first, then to a GestureDetector driven by
 * ScreenLightGestureListener.
 */
package com.ixdalio.flashlight;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

public class ScreenLightActivity extends Activity {

	int screenWidth;
	int screenHeight;
	RelativeLayout rootLayout;
	float hsvColor[]=new float[3];
	MediaPlayer clickOffPlayer;
	boolean soundEnabled;
	long timestamp;
	LinearLayout spacer;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The super call runs first so the views still get every touch; its result is discarded in
		// favour of the detector's result.
		super.dispatchTouchEvent(ev);
		// Returns false until onCreate has built the detector.
		return gestureDetector == null ? false : gestureDetector.onTouchEvent(ev);
	}

	private GestureDetector gestureDetector;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_light);
		int col=getIntent().getIntExtra("col", Color.WHITE);
		// -1 means the extra is absent, and the spacer keeps its layout from the XML.
		int adh=getIntent().getIntExtra("adheight", -1);
	
		spacer=(LinearLayout)findViewById(R.id.spacer);
		
		if(adh!=-1) {
			// TableLayout.LayoutParams extends LinearLayout.LayoutParams, giving a full-width
			// spacer exactly adh pixels tall.
			LinearLayout.LayoutParams layParam=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,adh);
			spacer.setLayoutParams(layParam);
		}
		rootLayout=(RelativeLayout)findViewById(R.id.LayoutScreenLight);
		
		rootLayout.setBackgroundColor(col);
		spacer.setBackgroundColor(col);
		
		clickOffPlayer = MediaPlayer.create(this,R.raw.click_off);
		
		soundEnabled=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sound", true);
		
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// A screenBrightness of 1 sets full brightness for this window only, not the system
		// setting.
		attributes.screenBrightness = 1;
		getWindow().setAttributes(attributes);
		
		((ImageView)findViewById(R.id.ivBtonOffScreen)).setOnClickListener(new ScreenOffClickListener(this));
		
		setResult(RESULT_OK);
		hsvColor[1]=hsvColor[2]=1.0f;
		Color.RGBToHSV(Color.red(col), Color.green(col), Color.blue(col), hsvColor);
		// The value is forced to full, so the saved colour is always at full brightness. For
		// example, grey 128,128,128 gives saturation 0 and value about 0.5, which is raised to 1,
		// so white is saved.
		hsvColor[2]=1.0f;
		gestureDetector = new GestureDetector( gestureListener);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases only the player this activity created.
		if (clickOffPlayer != null) {
			clickOffPlayer.release();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// commit writes the preference synchronously, and any failure is ignored.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
			.putInt("screencol", Color.HSVToColor(hsvColor)).commit();
		} catch (Exception e) {
			//do nothing
		}
	}
	
	/**
	 * Field initializers run at construction, before onCreate, so the listener exists when the
	 * detector is built.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new ScreenLightGestureListener(this);
}
