/*
 * Flash strategy that builds on StandardLight but uses flash mode ON instead of torch, together
 * with autofocus calls. startFlash applies ON and infinity focus when supported, starts the
 * preview, runs an autofocus and then switches flash OFF. init must run first, because it reads
 * the supported focus modes from camera once super.init returns. stopFlash repeats the ON,
 * autofocus and cancel steps before it forces flash OFF.
 */
package com.ixdalio.flashlightlibrepair.lights;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.ixdalio.flashlightlibrepair.light_manager.ExceptionCameraUnavailable;

import java.io.IOException;
import java.util.List;

public class AutoFocusOffLight extends StandardLight  {


    /**
     * Stays null when infinity focus is not supported, and startFlash then leaves the focus mode
     * untouched.
     */
    private String focusMode = null;
    @Override
    public void init(SurfaceView surfaceView, Context context, LightCallback listener) throws IOException, ExceptionCameraUnavailable {
        super.init(surfaceView, context, listener);
        // Any failure here, including a null camera, is only printed and leaves focusMode null.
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
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            if (focusMode != null)
                parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
            camera.startPreview();
            startModeAutoFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopFlash() {
        try {
            // Flash is set ON, then an autofocus is started and cancelled; the finally block
            // switches flash OFF even if these steps throw, and those exceptions are dropped
            // silently.
            setFlashModeON();
            camera.autoFocus(null);
            camera.cancelAutoFocus();
        } catch (Exception e) {
        } finally {
            setFlashModeOff();
        }

        // A second OFF pass that is applied only when off is a supported flash mode. A null list
        // means the camera reports no flash, and the parameters are then written back unchanged.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            // Check if camera flash exists
            if (flashModes != null) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }
            camera.setParameters(parameters);
        }
    }

    @Override
    public void release() {
        // Releases the camera handle and drops both references; with no camera held this does
        // nothing.
        if (camera != null) {
            camera.release();
            camera = null;
            surfaceView = null;
        }
    }

    /**
     * autoFocus starts an asynchronous focus run with no callback, so flash is switched OFF as
     * soon as the call returns, not when focusing completes.
     */
    public void startModeAutoFocus() {
        setFlashModeON();
        try {
            if (camera == null)
                return;
            camera.autoFocus(null);
            setFlashModeOff();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes only when the camera reports a current flash mode, since a null mode means there is
     * no flash unit; all errors are ignored. setFlashModeON below follows the same pattern.
     */
    private void setFlashModeOff() {
        if(camera!=null){
            try{
                Camera.Parameters parameters = this.camera.getParameters();
                if(parameters!=null&&parameters.getFlashMode()!=null) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    this.camera.setParameters(parameters);
                }
            }catch(Exception e){

            }
        }
    }

    private void setFlashModeON(){
        if(camera!=null){
            try{
                Camera.Parameters parameters = this.camera.getParameters();
                if(parameters!=null&&parameters.getFlashMode()!=null) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    this.camera.setParameters(parameters);
                }
            }catch(Exception e){

            }
        }
    }


    @Override
    public String getName() {
        return "AutoFocus";
    }
}
