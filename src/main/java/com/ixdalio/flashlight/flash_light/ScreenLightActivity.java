/*
 * Turns the whole screen into a light. The background and a spacer are painted with the color
 * passed in the launching intent, window brightness is forced to maximum, and a clock runs on the
 * same layout. After the finger has been down for 300 ms, dragging picks a new color: horizontal
 * position sets hue and vertical position sets saturation in the shared currentColorHsv array,
 * while value stays at 1. The off button plays a click when sound is on in the DATA preferences
 * and then finishes, and onStop saves the current color as screencol in the default preferences.
 */
package com.ixdalio.flashlight.flash_light;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.ixdalio.flashlight.R;

public class ScreenLightActivity extends Activity {

    /**
     * Hue (0-360), saturation (0-1) and value, in the order Color uses; getColor turns it back
     * into an ARGB int.
     */
    final float[] currentColorHsv = new float[3];
    private RelativeLayout mLayout;
    private ViewGroup mSpacer;
    private MediaPlayer mp_clickOFF;
    private boolean mSoundOn;
    /**
     * Layout size in pixels, read on the first scroll because it is zero until the layout has been
     * measured.
     */
    private int mHeight;
    private int mWidth;

    private GestureDetector mGestureDetector;
    /**
     * Time of the last finger-down, used to ignore drags that begin within 300 ms of it.
     */
    private long mTimeDownPress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_light);

        Intent i = getIntent();
        int col = i.getIntExtra("col", Color.WHITE);
        // -1 means no ad height was passed, and the spacer then keeps its layout size.
        int adHeight = i.getIntExtra("adheight", -1);

        mSpacer = (ViewGroup) findViewById(R.id.spacer);
        if (adHeight != -1) {
            mSpacer.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, adHeight));
        }

        mLayout = (RelativeLayout) findViewById(R.id.LayoutScreenLight);
        mLayout.setBackgroundColor(col);
        mSpacer.setBackgroundColor(col);

        // Same DATA file and sound key that SoundPlayer writes, so both share one on/off choice.
        SharedPreferences pref = this.getSharedPreferences("DATA",
                Context.MODE_MULTI_PROCESS);
        mSoundOn = pref.getBoolean("sound", true);

        mp_clickOFF = MediaPlayer.create(this, R.raw.click_off);

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // 1f is full brightness for this window only, overriding the system brightness while the
        // activity is shown.
        wl.screenBrightness = 1f;
        getWindow().setAttributes(wl);

        Clock.setupClock(this);

        ImageView btnOff = (ImageView) findViewById(R.id.ivBtonOffScreen);
        btnOff.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (mSoundOn) {
                    mp_clickOFF.start();
                }

                finish();
                // Zero resources suppress the closing animation.
                overridePendingTransition(0, 0);
            }
        });

        setResult(RESULT_OK);

        setSat(1);
        setVal(1);
        // RGBToHSV overwrites all three entries, and value is then forced to 1 so every color
        // picked by dragging stays at full brightness.
        Color.RGBToHSV(Color.red(col), Color.green(col), Color.blue(col), currentColorHsv);
        currentColorHsv[2] = 1;

        // mScrollHandler is a field initializer, so it already exists when onCreate runs.
        mGestureDetector = new GestureDetector(mScrollHandler);
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // Stores the current HSV selection as an int color; commit writes synchronously, and
            // any exception is ignored so stopping continues.
            pref.edit().putInt("screencol", getColor()).commit();
        } catch (Exception e) {
            ;
        }
    }

    @Override
    protected void onDestroy() {
        if (mp_clickOFF != null) {
            try {
                mp_clickOFF.release();
                mp_clickOFF = null;
            } catch (Exception e) {
                Log.e("ScreenLightActivity", "Exception releasing MediaPlayer", e);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Child views receive the event first, so the off button keeps working, and the detector
        // still sees every event to track drags.
        super.dispatchTouchEvent(ev);
        if (mGestureDetector == null) {
            return false;
        }
        return mGestureDetector.onTouchEvent(ev);
    }

    private void setHue(float h) {
        currentColorHsv[0] = h;
    }

    private void setSat(float s) {
        currentColorHsv[1] = s;
    }

    private void setVal(float v) {
        currentColorHsv[2] = v;
    }

    private int getColor() {
        return Color.HSVToColor(currentColorHsv);
    }

    final GestureDetector.SimpleOnGestureListener mScrollHandler = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // no interference with sliding
            mTimeDownPress = System.currentTimeMillis();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            if (mHeight == 0 || mWidth == 0) {
                mHeight = mLayout.getMeasuredHeight();
                mWidth = mLayout.getMeasuredWidth();
            }
            // A drag recolors only once the finger has been down for 300 ms; a flick that starts
            // 150 ms after touching is ignored.
            long time = System.currentTimeMillis() - mTimeDownPress;
            if (time < 300) {
                // no interference with sliding
                return false;
            }

            // Y is clamped to [0, height) and scaled to 0-1 from the top. With height 1000, y 500
            // gives 0.5, and values under 0.02 snap to 0, so the top edge gives pure white.
            float sat = e2.getY();
            if (sat < 0) {
                sat = 0;
            }
            if (sat > mHeight) {
                sat = mHeight - 0.001f;
            }
            sat = sat * (1f / mHeight);
            if (sat < 0.02f) {
                sat = 0;
            }

            setSat(sat);

            float hue = e2.getX();
            if (hue < 0) {
                hue = 0;
            }
            if (hue > mWidth) {
                hue = mWidth - 0.001f;
            }
            // X maps right to left onto hue. With width 1080, x 0 gives 360, which wraps to 0
            // (red), and x 540 gives 180.
            hue = 360f - 360 / (float) mWidth * hue;
            if (hue == 360f) {
                hue = 0;
            }

            setHue(hue);

            // Both views are repainted so the spacer matches the background.
            mLayout.setBackgroundColor(getColor());
            mSpacer.setBackgroundColor(getColor());

            return false;
        }

    };
}
