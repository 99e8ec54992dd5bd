/*
 * Drives an on-screen digital clock. setupClock picks a 12- or 24-hour pattern, applies a bundled
 * LCD font to the activity's tvclock and tvampm views, and starts a java.util.Timer. Each second
 * the timer formats the current time on its own thread and posts the text to the views through
 * runOnUiThread. FORCE_12_HOURS is a static flag shared by every caller, and when true it
 * overrides the system 24-hour setting.
 */
package com.ixdalio.flashlight.flash_light;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.ixdalio.flashlight.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Clock {

    /**
     * When true, setupClock ignores the device's 24-hour preference and uses the 12-hour layout.
     * It is read only during setup, so changing it later does not affect a clock that is already
     * running.
     */
    public static boolean FORCE_12_HOURS;

    /**
     * The activity must contain tvclock and tvampm. A timer then writes the time every second,
     * starting at once, until the activity finishes or is destroyed.
     */
    public static void setupClock(final Activity activity) {

        boolean F24Hours;
        if (FORCE_12_HOURS) {
            F24Hours = false;
        } else {
            F24Hours = DateFormat.is24HourFormat(activity);
        }
        final boolean is24 = F24Hours;
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "LCD_Mono_Ultra.ttf");
        final TextView ampmTextView = (TextView) activity.findViewById(R.id.tvampm);
        String pattern;
        if (is24) {
            ampmTextView.setVisibility(View.GONE);
            pattern = "HH:mm:ss";
        } else {
            ampmTextView.setVisibility(View.VISIBLE);
            ampmTextView.setTypeface(tf);
            // KK gives hours 0-11, so 12:30 PM is shown as 00:30:xx with PM in the separate view.
            pattern = "KK:mm:ss";
        }
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        final TextView clockTextView = (TextView) activity.findViewById(R.id.tvclock);
        clockTextView.setTypeface(tf);
        final Timer clockTimer = new Timer();
        clockTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The timer, and its thread, end with the activity.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    clockTimer.cancel();
                    return;
                }
                Calendar calendar = Calendar.getInstance();

                String ampm = null;
                if (!is24) {
                    // AM/PM comes from HOUR_OF_DAY rather than from the formatter, so these
                    // English labels are used in every locale; 13:05 gives PM.
                    ampm = (calendar.get(Calendar.HOUR_OF_DAY) >= 12) ? "PM" : "AM";
                }
                final String time = sdf.format(calendar.getTime());

                final String finalAmpm = ampm;
                // TextViews may only be changed on the UI thread, so the strings are built here
                // and passed over as final copies.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!is24) {
                            ampmTextView.setText(finalAmpm);
                        }
                        clockTextView.setText(time);
                    }
                });

            }
        }, 0, 1000);
    }
}
