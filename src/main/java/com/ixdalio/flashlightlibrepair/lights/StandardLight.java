/*
 * Turns the device torch on and off through the android.hardware.Camera API, using the inherited
 * camera field. Calls are expected in order: init obtains the camera and binds its preview to the
 * surface's holder, startFlash switches to torch mode and starts the preview, stopFlash only
 * switches the flash mode off, and release stops the preview and frees the camera.
 */
package com.ixdalio.flashlightlibrepair.lights;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.ixdalio.flashlightlibrepair.light_manager.ExceptionCameraUnavailable;
import com.ixdalio.flashlightlibrepair.light_manager.LogC;

import java.io.IOException;
import java.util.List;

public class StandardLight extends AbstractLight {

    protected SurfaceView surfaceView;
    protected SurfaceTexture surfaceTexture;

    @Override
    public String getName() {
        return "Standard";
    }

    @Override
    public void init(SurfaceView surface, Context context, LightCallback listener) throws IOException, ExceptionCameraUnavailable {

        surfaceView = surface;

        camera = selectSmallestBackCamera();

		try {
            // A failure to attach the preview display is printed and swallowed, so init still
            // returns with the camera held.
            camera.setPreviewDisplay(surface.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }

    @Override
    public void startFlash() {
        try {
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                List<String> listFlashModes = params.getSupportedFlashModes();
                // Torch mode is set only when the camera reports it; otherwise the parameters are
                // written back unchanged and the preview still starts.
                if(listFlashModes != null && listFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                	params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                camera.setParameters(params);
                camera.startPreview();
                camera.autoFocus(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void stopFlash() {
        try {
            LogC.d("stopFlash");
            if (camera != null) {
                Camera.Parameters params = camera.getParameters();
                List<String> listFlashModes = params.getSupportedFlashModes();
                if(listFlashModes != null && listFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                	params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                // The preview keeps running after this; only release stops it.
                camera.setParameters(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        LogC.d("release");
        if (camera != null) {
            // Nulling camera here makes later startFlash, stopFlash and release calls skip their
            // camera work.
            synchronized (camera) {
                camera.stopPreview();
                camera.release();
                camera = null;
                surfaceView = null;
            }
        }
        LogC.d("fin de release ");
    }
}
