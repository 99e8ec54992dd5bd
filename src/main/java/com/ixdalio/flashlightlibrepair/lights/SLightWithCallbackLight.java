package com.ixdalio.flashlightlibrepair.lights;

import android.hardware.Camera;

import com.ixdalio.flashlightlibrepair.light_manager.LogC;

/**
 * StandardLight followed by an autofocus with a callback, for drivers that keep the torch lit only
 * while a real autofocus runs.
 */
public class SLightWithCallbackLight extends StandardLight implements Camera.AutoFocusCallback {

    @Override
    public String getName() {
        return "StandardCallback";
    }

    @Override
    public void startFlash() {
        super.startFlash();
        try {
            if (camera != null) {
                camera.autoFocus(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        LogC.d("SLightWithCallbackLight: autofocus " + success);
    }
}
