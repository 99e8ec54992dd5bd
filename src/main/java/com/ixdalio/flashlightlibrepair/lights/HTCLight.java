/*
 * Torch strategy that builds on StandardLight and also tries a sysfs brightness file for the LED.
 * If a test write to that file reads back as on, the file switches the LED and the camera only
 * runs a preview, with infinity focus when available; otherwise the camera flash mode TORCH is
 * used. init chooses the path and must come before startFlash and stopFlash. stopFlash sets the
 * camera flash off, stops the preview and writes off to the file. release is left to the parent.
 */
package com.ixdalio.flashlightlibrepair.lights;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.ixdalio.flashlightlibrepair.light_manager.ExceptionCameraUnavailable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class HTCLight extends StandardLight {
    private HtcLedFlashlight mHtcLedFlashlight = null;
    /**
     * Static, so once any instance finds infinity focus supported, every later instance uses it
     * too, even before its own init runs.
     */
    private static String focusMode = null;

    @Override
    public void init(SurfaceView surfaceView, Context context, LightCallback listener) throws IOException, ExceptionCameraUnavailable {
        super.init(surfaceView, context, listener);
        // isSupported switches the LED on and off once as a probe; a failed probe leaves this
        // field null, so the camera TORCH path is used.
        mHtcLedFlashlight = new HtcLedFlashlight();
        if (!mHtcLedFlashlight.isSupported()) {
            mHtcLedFlashlight = null;
        }

        try {

            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)){
                focusMode=Camera.Parameters.FOCUS_MODE_INFINITY;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void startFlash() {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                // With the file path in use, the camera flash mode is left unchanged and the LED
                // is switched through the file after the preview starts.
                if (mHtcLedFlashlight == null) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                if (focusMode != null)
                    parameters.setFocusMode(focusMode);
                camera.setParameters(parameters);
                camera.startPreview();
                if (mHtcLedFlashlight != null) {
                    mHtcLedFlashlight.setOn(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopFlash() {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The file is written off even if the camera calls above fail, but only while a camera
            // is held.
            if (mHtcLedFlashlight != null) {
                mHtcLedFlashlight.setOn(false);
            }
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public String getName() {
        return "HashTheSee";
    }

    private static class HtcLedFlashlight {
        private static final String TAG = "HTCLight$HtcLedFlashlight";
        private static final String OFF = "0";
        /**
         * Value written to switch on; isOn treats any read-back other than OFF as on.
         */
        private static final String ON = "126";
        private static final String PATH = "/sys/devices/platform/flashlight.0/leds/flashlight/brightness";
        /**
         * Static: after one failed probe, every later HtcLedFlashlight reports unsupported without
         * touching the file again.
         */
        private static boolean mNotSupported;
        private File mFile;

        public HtcLedFlashlight() {

            try {
                mFile = new File(PATH);
            } catch (Exception e) {
            }
        }

        public boolean isOn() {
            String value = readValue();
            // Empty or unreadable content, where readValue returns null on any error, counts as
            // off.
            if ((value != null) && (value.length() > 0)) {
                return (!(OFF.equals(value)));
            }
            return false;
        }

        public void setOn(boolean isOn) {
            writeValue(isOn ? ON : OFF);
        }

        private String readValue() {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(mFile));
                // Only the first line is read and trimmed; for an empty file readLine returns
                // null, the trim throws, and the method returns null.
                return reader.readLine().trim();
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Returns false on any write failure; setOn ignores the result, so isSupported detects a
         * failed write only by reading the value back.
         */
        private boolean writeValue(String value) {
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(mFile);
                fileWriter.write(value);
            } catch (Exception e) {

                return false;
            } finally {
                try {
                    if (fileWriter != null) {
                        fileWriter.close();
                    }
                } catch (Exception ex) {

                }
            }
            return true;
        }

        /**
         * Probe that writes ON, reads it back and writes OFF. Example: the file exists but the
         * write is refused and the file still holds "0", so isOn is false, rc becomes false and
         * mNotSupported is set. A success leaves mNotSupported false, so each new instance probes
         * again.
         */
        public boolean isSupported() {
            if (mNotSupported) {
                return false;
            }
            if (mFile == null) {
                return false;
            }
            boolean rc = mFile.exists();
            if (rc) {

                setOn(true);
                if (isOn() == false) {
                    rc = false;
                }
                setOn(false);

            }
            mNotSupported = !rc;

            return rc;
        }
    }
}
