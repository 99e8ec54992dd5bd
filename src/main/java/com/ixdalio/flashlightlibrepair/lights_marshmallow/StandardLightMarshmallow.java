/*
 * Switches a flash LED on and off with CameraManager.setTorchMode, without opening a camera or a
 * capture session. init scans the camera list for one with a flash and stores its id in
 * identifierUsed. startFlash, stopFlash and release then set the torch for that id. When no flash
 * camera is found, or listing fails, identifierUsed stays null and the torch calls do nothing.
 */
package com.ixdalio.flashlightlibrepair.lights_marshmallow;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.SurfaceView;

import com.ixdalio.flashlightlibrepair.light_manager.ExceptionCameraUnavailable;
import com.ixdalio.flashlightlibrepair.light_manager.ExceptionNoLEDDetected;
import com.ixdalio.flashlightlibrepair.lights.AbstractLight;

import java.io.IOException;

public class StandardLightMarshmallow extends AbstractLight {

	CameraManager manager;
	String identifierUsed = null;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void init(
			SurfaceView surfaceView, Context context, LightCallback lightCallback) throws IOException, ExceptionCameraUnavailable, ExceptionNoLEDDetected {
		manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			String[] cameraIdList = manager.getCameraIdList();
			// Reset first, so a repeated init keeps no id from an earlier scan, even when this
			// scan fails.
			identifierUsed = null;
			if (cameraIdList != null) {
				// Prefer a back-facing camera with flash, otherwise keep the last camera with flash.
				for (int i = 0; i < cameraIdList.length; i++) {
					CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraIdList[i]);
					boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
					Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
					if (flashAvailable) {
						identifierUsed = cameraIdList[i];
						if (facing == CameraCharacteristics.LENS_FACING_BACK) {
							break;
						}
					}
				}
			}
		} catch (CameraAccessException e) {
			// Access failures are printed and swallowed, so init returns normally, possibly with
			// identifierUsed still null.
			e.printStackTrace();
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void startFlash() throws ExceptionCameraUnavailable {
		if (identifierUsed != null) {
			try {
				// Failures are only printed; this method never throws the
				// ExceptionCameraUnavailable it declares.
				manager.setTorchMode(identifierUsed, true);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void stopFlash() throws ExceptionCameraUnavailable {
		if (identifierUsed != null) {
			try {
				manager.setTorchMode(identifierUsed, false);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void release() {
		if (identifierUsed != null) {
			try {
				// The torch is turned off before the manager is dropped, so the LED does not stay
				// lit after release.
				manager.setTorchMode(identifierUsed, false);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}
		manager = null;
	}

	@Override
	public String getName() {
		return "StandardMarshmallow";
	}

}
