/*
 * Detects shakes from the accelerometer and reports them through IsShakeDetected. Callers call
 * init with a sensitivity and listener, then registerGesture to start readings at game rate.
 * unregisterGesture or clean stop them, and clean also drops the context, so the detector cannot
 * be registered again afterwards. Each reading updates a decaying measure of acceleration change.
 * Readings with enough sideways tilt that arrive more than 10 ms apart raise or lower a counter,
 * and when it passes six the listener fires and detection pauses for one second.
 */
package com.ixdalio.flashlight.flash_light;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixdalio.flashlightlibrepair.light_manager.LogC;

public class ShakeDetector implements SensorEventListener {
    private final String TAG = "FlashLightService";

    // gear and gesture
    private float mX, mY, mZ;
    private SensorManager mSensorManager; // NULL when not register
    private Context mContext;

    private IsShakeDetected mListener;

    // shake detection
    private float mAccel;
    /**
     * Magnitudes of the current and previous readings; init sets both to Earth gravity so the
     * first delta is small.
     */
    private float mAccelCurrent;
    private float mAccelLast;
    private final double MAXDELTA = 30d;
    private final double DELTA_STEP = 1d;
    /**
     * One threshold for both sideways tilt and mAccel, equal to sensitivity times DELTA_STEP;
     * sensitivity 12 gives 12.0.
     */
    private double mSensibility;
    private final long MIN_SHAKE_MILLS = 10L; // default 10ms - minimal

    private long mShakeTiming;
    /**
     * Net count of strong readings: weak readings lower it, but never below zero.
     */
    private int mShakeCnt;
    private final int SHAKE_TEST_ITER = 6;


    public ShakeDetector(Context ctx) {
        mContext = ctx;
    }

    public interface IsShakeDetected {

        void onShakeDetected();
    }

    /**
     * init all
     */
    public void init(int sensitivity, IsShakeDetected aListener) {
        mListener = aListener;

        mSensibility = sensitivity * DELTA_STEP;
        LogC.e(TAG, "init mSensibility=" + mSensibility);

        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
    }

    public synchronized void registerGesture() {
        // Refuses a second registration, and any registration after clean, because clean nulls the
        // context.
        if (mSensorManager != null || mContext == null) {
            LogC.e(TAG, "**** ERROR mSensorManager not null or context is null");
            return;
        }

        LogC.e(TAG, "registerGesture");

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregisterGesture() {
        LogC.e(TAG, "unregisterGesture");

        // The listener is dropped as well, so init must be called again before any shake is
        // reported.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        mSensorManager = null;
        mListener = null;
    }

    public synchronized void clean() {
        LogC.i(TAG, "clean");

        try {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
        } catch (Exception e) {
            // ignored, references are released below
        } finally {
            mSensorManager = null;
            mContext = null;
            mListener = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                mX = event.values[0];
                mY = event.values[1];
                mZ = event.values[2];

                mAccelLast = mAccelCurrent;
                // Magnitude of the acceleration vector, about 9.8 when the device is at rest.
                mAccelCurrent = (float) Math.sqrt((mX * mX + mY * mY + mZ * mZ));
                float delta = Math.abs(mAccelCurrent - mAccelLast);
                mAccel = mAccel * 0.7f + delta;

                // Only X and Y count here, so a phone lying flat, with both near 0, is dropped
                // before it reaches the counter.
                float shake = Math.abs(mX) + Math.abs(mY);
                // if vertical--no shake needed
                if (shake < mSensibility) {
                    return;
                }

                long curTime = System.currentTimeMillis();
                // Readings within 10 ms of the last counted one are skipped. After a detection
                // mShakeTiming is pushed one second ahead, so the difference is negative and
                // readings are skipped for that second.
                if ((curTime - mShakeTiming) <= MIN_SHAKE_MILLS)
                    break;
                mShakeTiming = curTime;
                if (mAccel > mSensibility) {
                    mShakeCnt++;
                    // Because the test is greater than six, seven strong readings net of weak ones
                    // are needed.
                    if (mShakeCnt > SHAKE_TEST_ITER) {
                        mShakeCnt = 0;
                        mShakeTiming = System.currentTimeMillis() + 1000L;

                        if (mListener != null) {
                            // The state is reset only when a listener is present; with both
                            // magnitudes at 0, the next delta equals that full reading, about 9.8
                            // at rest.
                            mAccelLast = 0;
                            mAccelCurrent = 0;
                            mAccel = 0;
                            mListener.onShakeDetected(); // switch light
                        }
                    }
                } else {
                    if (mShakeCnt > 0)
                        mShakeCnt--;
                }
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
