/*
 * Turns a camera's flash on or off by writing the flash-mode parameter, then starting or stopping
 * the preview on the inherited camera.
 */
package com.ixdalio.flashlightlibrepair.lights;

import android.hardware.Camera;

public class ModeOnLight extends StandardLight {

    @Override
    public String getName() {
        return "ModeOn";
    }

    @Override
    public void startFlash() {

        try {
            // Parameters are read, changed and written back, because changes take effect only
            // through setParameters.
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            camera.setParameters(p);
            camera.startPreview();
        }
        catch (Exception e){
            // Any failure is printed and swallowed, so callers get no sign that the flash did not
            // change.
            e.printStackTrace();
        }

    }

    @Override
    public void stopFlash() {

        try {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
            camera.stopPreview();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
