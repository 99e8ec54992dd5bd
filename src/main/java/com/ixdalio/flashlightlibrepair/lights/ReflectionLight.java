/*
 * Maps the light interface onto OldRobertoLight.MotorolaFlashLight: init creates it, startFlash
 * and stopFlash switch it, and release switches it off and drops it.
 */
package com.ixdalio.flashlightlibrepair.lights;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Drives the LED through the hidden hardware service (IHardwareService.setFlashlightEnabled), by
 * reflection, as OldRobertoLight.MotorolaFlashLight does. No camera is opened.
 */
public class ReflectionLight extends AbstractLight {

    private OldRobertoLight.MotorolaFlashLight flashLight;

    @Override
    public String getName() {
        return "Reflection";
    }

    @Override
    public void init(SurfaceView surfaceView, Context context, LightCallback listener) {
        // The surface view, context and callback are ignored; init must run before startFlash or
        // stopFlash, which use flashLight without a null check.
        flashLight = new OldRobertoLight.MotorolaFlashLight();
    }

    @Override
    public void startFlash() {
        flashLight.setLight(true);
    }

    @Override
    public void stopFlash() {
        flashLight.setLight(false);
    }

    @Override
    public void release() {
        // The null check lets release run twice or before init; after it, init is needed again
        // before use.
        if (flashLight != null) {
            flashLight.setLight(false);
            flashLight = null;
        }
    }
}
