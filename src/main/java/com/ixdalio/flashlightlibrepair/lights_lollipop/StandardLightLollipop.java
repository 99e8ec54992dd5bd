/*
 * Drives a camera's flash LED as a torch through the camera2 API. init opens the first listed
 * camera only when it faces back. Callback then builds a preview capture request with flash off,
 * aims it at an offscreen SurfaceTexture and creates a capture session.
 * MyCameraCaptureSessionStateCallback stores that session and starts a repeating request.
 * startFlash and stopFlash change FLASH_MODE on the shared builder and resubmit it, so they do
 * nothing until both the builder and the session exist.
 */
package com.ixdalio.flashlightlibrepair.lights_lollipop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;

import com.ixdalio.flashlightlibrepair.light_manager.ExceptionCameraUnavailable;
import com.ixdalio.flashlightlibrepair.light_manager.ExceptionNoLEDDetected;
import com.ixdalio.flashlightlibrepair.lights.AbstractLight;

import java.util.ArrayList;
import java.util.List;

public class StandardLightLollipop extends AbstractLight {

	/**
	 * One builder is reused for every flash change, so a FLASH_MODE set on it carries into each
	 * later request built from it.
	 */
	private CaptureRequest.Builder mBuilder;

	private CameraDevice cameraDevice;
	private CameraCaptureSession mSession;
	private SurfaceTexture mSurfaceTexture;
	private Surface mSurface;

	private CameraManager manager;

	@Override
	@SuppressLint("NewApi")
	public void init(SurfaceView surfaceView, Context context, LightCallback lightCallback)
			throws ExceptionCameraUnavailable, ExceptionNoLEDDetected {
		manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			final String[] cameraIdList = manager.getCameraIdList();
			// With an empty list, or when the first camera does not face back, no camera is opened
			// and init returns without an exception. startFlash and stopFlash then stay no-ops.
			if (cameraIdList.length > 0) {
				String cameraId = cameraIdList[0];
				final CameraCharacteristics characteristics
						= manager.getCameraCharacteristics(cameraId);
				final int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
				if (facing == CameraCharacteristics.LENS_FACING_BACK) {
					// Opening is asynchronous: the device, builder and session are filled in later
					// by Callback. A null handler makes the callbacks run on the calling thread's
					// looper.
					manager.openCamera(cameraId, new Callback(), null);
				}
			}
		} catch (CameraAccessException e) {
			// A CameraAccessException from listing, querying or opening the camera is rethrown as
			// ExceptionCameraUnavailable.
			throw new ExceptionCameraUnavailable("Camera unavailable");
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void startFlash() throws ExceptionCameraUnavailable {
		if (mBuilder != null && mSession != null) {
			mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
			try {
				// Replacing the repeating request is what switches the LED, and the new mode holds
				// for as long as this request keeps repeating.
				mSession.setRepeatingRequest(mBuilder.build(), null, null);
			} catch (CameraAccessException e) {
				e.printStackTrace();
				throw new ExceptionCameraUnavailable("Camera unavailable");
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void stopFlash() throws ExceptionCameraUnavailable {
		if (mBuilder != null && mSession != null) {
			mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
			try {
				mSession.setRepeatingRequest(mBuilder.build(), null, null);
			} catch (CameraAccessException e) {
				e.printStackTrace();
				throw new ExceptionCameraUnavailable("Camera unavailable");
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void release() {
		// The session is closed before the device it belongs to, then the output surface.
		if (mSession != null) {
			mSession.close();
			mSession = null;
		}
		if (cameraDevice != null) {
			cameraDevice.close();
			cameraDevice = null;
		}
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
	}


	@Override
	public String getName() {
		return "StandardLollipop";
	}

	@SuppressLint("NewApi")
	class MyCameraCaptureSessionStateCallback extends CameraCaptureSession.StateCallback {

		@Override
		@SuppressLint("NewApi")
		public void onConfigured(CameraCaptureSession session) {
			// Storing the session here is what lets startFlash and stopFlash take effect.
			mSession = session;
			try {
				// Starts the session with the torch on if the light was switched on while the camera
				// was opening, else with whatever flash mode the builder holds.
				if (isLightOn()) {
					mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
				}
				mSession.setRepeatingRequest(mBuilder.build(), null, null);
			} catch (CameraAccessException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onConfigureFailed(CameraCaptureSession session) {

		}
	}

	@SuppressLint("NewApi")
	private class Callback extends CameraDevice.StateCallback {
		@Override
		public void onOpened(CameraDevice camera) {
			cameraDevice = camera;
			try {
				mBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
				mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
				List<Surface> surfaceList = new ArrayList<>();
				// The texture only gives the session an output target; this class never reads its
				// frames.
				mSurfaceTexture = new SurfaceTexture(1);
				final Size smallestSize = getSmallestSize(cameraDevice.getId());
				mSurfaceTexture.setDefaultBufferSize(smallestSize.getWidth(), smallestSize.getHeight());
				mSurface = new Surface(mSurfaceTexture);
				surfaceList.add(mSurface);
				mBuilder.addTarget(mSurface);
				camera.createCaptureSession(surfaceList, new MyCameraCaptureSessionStateCallback(), null);
				// startFlash acts only once mSession is set, which onConfigured does later.
				// onConfigured also turns the torch on when isLightOn() holds, so this case is
				// covered either way.
				if (isLightOn()) {
					try {
						startFlash();
					} catch (ExceptionCameraUnavailable ex) {
						ex.printStackTrace();
					}
				}
			} catch (CameraAccessException ex) {
				ex.printStackTrace();
			}
		}

		// Picks the smallest output size supported for a SurfaceTexture target.
		private Size getSmallestSize(String cameraId) throws CameraAccessException {
			final CameraCharacteristics characteristics
					= manager.getCameraCharacteristics(cameraId);

			final Size[] outputSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
					.getOutputSizes(SurfaceTexture.class);

			// An IllegalStateException thrown here is not caught by the CameraAccessException
			// handler in onOpened.
			if (outputSizes == null || outputSizes.length == 0) {
				throw new IllegalStateException(
						"Camera " + cameraId + "doesn't support any outputSize.");
			}
			Size chosen = outputSizes[0];
			// A size replaces the current choice only when it is no larger in both width and
			// height. For 1920x1080, 640x480, 320x240 the choice moves to 640x480 and then
			// 320x240. A 480x640 coming after 640x480 leaves 640x480 chosen.
			for (Size s : outputSizes) {
				if (chosen.getWidth() >= s.getWidth() && chosen.getHeight() >= s.getHeight()) {
					chosen = s;
				}
			}
			return chosen;
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
		}

		@Override
		public void onError(CameraDevice camera, int error) {
		}
	}

}
