package com.ixdalio.flashlightlibrepair.lights;

import android.hardware.Camera;

import java.util.List;

/**
 * The Galaxy Ace path of OldRobertoLight: these devices have no torch mode, so the flash is set to
 * ON and fired by an autofocus pulse; stop pulses once more before turning it OFF.
 */
public class GalaxyAceLight extends StandardLight {

    @Override
    public String getName() {
        return "GalaxyAce";
    }

    @Override
    public void startFlash() {
        try {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            }
            camera.setParameters(params);
            camera.startPreview();
            pulse(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopFlash() {
        try {
            pulse(true);
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flash ON, one autofocus (cancelled when asked), then flash OFF again.
     */
    protected void pulse(boolean cancel) {
        setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        try {
            camera.autoFocus(null);
            if (cancel) {
                camera.cancelAutoFocus();
            }
        } finally {
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    private void setFlashMode(String mode) {
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(mode);
        camera.setParameters(params);
    }
}
