package com.ixdalio.flashlightlibrepair.lights;

import android.hardware.Camera;

import com.ixdalio.flashlightlibrepair.light_manager.LogC;

/**
 * ModeOnLight followed by an autofocus with a callback, for drivers that fire the flash only while
 * a real autofocus runs.
 */
public class ModeOnCallbackLight extends ModeOnLight implements Camera.AutoFocusCallback {

    @Override
    public String getName() {
        return "ModeOnCallback";
    }

    @Override
    public void startFlash() {
        super.startFlash();
        try {
            camera.autoFocus(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        LogC.d("ModeOnCallbackLight: autofocus " + success);
    }
}
