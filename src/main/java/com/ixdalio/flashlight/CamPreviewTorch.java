/*
 * Drives the camera flash as a torch from a preview surface, combining Camera.Parameters flash
 * modes with vendor LED helpers that are kept only when they report support. setCamera must run
 * first: it stores the camera and, on its first call, picks the helpers, flags listed Samsung
 * models and looks for an infinity focus mode. restartPreview then applies the flash and focus
 * parameters, starts the preview and switches the helpers on. stopCamera, also called from
 * surfaceDestroyed, switches everything off and releases the camera. On flagged models a static
 * post-autofocus mode is set for every instance, and it uses FLASH_MODE_ON with a pulse thread
 * instead of FLASH_MODE_TORCH.
 */
package com.ixdalio.flashlight;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixdalio.flashlightlibrepair.lights.OldRobertoLight.FlashlightBrightness;
import com.ixdalio.flashlightlibrepair.lights.OldRobertoLight.HtcLedFlashlight;
import com.ixdalio.flashlightlibrepair.lights.OldRobertoLight.LGLedFlashlight;
import com.ixdalio.flashlightlibrepair.lights.OldRobertoLight.MotorolaFlashLight;

public class CamPreviewTorch extends SurfaceView implements SurfaceHolder.Callback,Camera.AutoFocusCallback  {

	
	Camera camera;
	private SurfaceHolder holder;
	private boolean initialized;
	private FlashlightBrightness brightnessFlash;
	private String logTag="CamPreviewTorch";
	private HtcLedFlashlight htcFlash=null;
	private MotorolaFlashLight motorolaFlash=null;
	private LGLedFlashlight lgFlash=null;
	
	
	
	private boolean isGalaxyTabDevice=false;
	private boolean noFlash=false;
	
	
	/**
	 * Static, so once any instance flags the device, every instance and usesPostAutoFocus see it;
	 * nothing shown sets it back to false.
	 */
	private static boolean usePostAutoFocus=false;
	
	CamPreviewTorch(Context context) {
		super(context);
		init();
		
	}

	/**
	 * Constructor used when the view is inflated from a layout, as FlashLight obtains it through
	 * findViewById.
	 */
	public CamPreviewTorch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	
	}


	/**
	 * Reports whether the post-autofocus path is in use.
	 */
	public static boolean usesPostAutoFocus()
	{
		return usePostAutoFocus;
	}
	/**
	 * Static like usePostAutoFocus; stays null unless the camera lists FOCUS_MODE_INFINITY, and
	 * restartPreview applies it only when set.
	 */
	private static String focusMode=null;
	private void init() {
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		holder = getHolder();
		holder.addCallback(this);
		// Push buffers are needed for camera previews before Android 3.0 and are ignored on later
		// versions.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		if (FlashLight.debugMode) {
			Log.e(logTag, "init");
		}
	}

	

	
	/**
	 * Returns without changes when the camera reports no flash mode, so devices without flash-mode
	 * support are skipped; any failure from the camera is swallowed.
	 */
	final void turnFlashOff()
	{
		if (camera!=null)
		{
			try
			{
				Camera.Parameters params = camera.getParameters();

				if (params==null)
				{
					return;
				}
				if (params.getFlashMode()==null)
				{
					return;
				}
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
			}catch (Exception e)
			{
				//ignore everything
			}
		}
	}
	
	/**
	 * Same checks as turnFlashOff but sets FLASH_MODE_ON, the mode the post-autofocus path uses
	 * instead of FLASH_MODE_TORCH.
	 */
	private void turnFlashOn()
	{
		if (camera!=null)
		{
			try
			{
				Camera.Parameters params = camera.getParameters();

				if (params==null)
				{
					return;
				}
				if (params.getFlashMode()==null)
				{
					return;
				}
				params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				camera.setParameters(params);
			}catch (Exception e)
			{
				//ignore 
			}
		}
	}
	/**
	 * The camera reference is replaced on every call, but detection runs once per instance, so a
	 * later camera keeps the helpers and flags chosen for the first.
	 */
	public final synchronized void setCamera(Camera camera) {
		this.camera = camera;
		if (!initialized)
		{
			initialized=true;

			//detect HTC LED flash
			if (Build.MANUFACTURER.equalsIgnoreCase("HTC"))
			{
				if (FlashLight.debugMode)
				{
					Log.e("HTC","detected");
				}
				// On HTC devices only this helper is tried; the LG, Motorola and brightness
				// helpers stay null.
				htcFlash=new HtcLedFlashlight();
				if (!htcFlash.isSupported())
				{
					htcFlash=null;		
				}

			}else 
			{
				if (Build.MANUFACTURER.equalsIgnoreCase("LGE"))
				{
					lgFlash=new LGLedFlashlight();
					if (!lgFlash.isSupported())
					{
						lgFlash=null;
					}	
				}
				
					// Tried on every non-HTC device, LG included, so both the LG and Motorola
					// helpers can be set when each reports support.
					motorolaFlash=new MotorolaFlashLight();
					if (!motorolaFlash.isSupported())
					{	
							motorolaFlash=null;		
					}
				
				//flashlight brightness 
				brightnessFlash=new FlashlightBrightness();
				if (!brightnessFlash.isSupported())
				{
					brightnessFlash=null;
				}
				
				
		  }
			//detect Galaxy Tab
		   String devicename=Build.DEVICE;
		   
		   // Devices in this list report no torch through isTorchAvailable().
		   if (!noFlash && Build.MANUFACTURER.equalsIgnoreCase("Samsung") && (devicename.contains("GT-P1000") ||devicename.contains("SHW-M180")||devicename.equals("SCH-I800") || devicename.equals("SPH-P100") || devicename.equals("SGH-I987") || devicename.equals("SC-01C") || devicename.equals("SGH-T849")))
		   {
			   noFlash=true;
		   }
		   // the second device check only runs when the first one did not match
		   if (!noFlash && !isGalaxyTabDevice && Build.MANUFACTURER.equalsIgnoreCase("Samsung") && (devicename.contains("GT-S5830") || devicename.contains("SGH-T679")))
		   {
			   isGalaxyTabDevice=true;
		   }
		   // Either Samsung match turns on post-autofocus; noFlash also makes isTorchAvailable
		   // return false.
		   if (noFlash || isGalaxyTabDevice)
		   {
			   if (FlashLight.debugMode)
				{
					Log.e("Galaxy tab/Galaxy Ace detected","use post auto focus");
				}
		
			  usePostAutoFocus=true;
			 
		   }
		    
		    
			//check supported FOCUS MODES
			try
			{
				
			// Only FOCUS_MODE_INFINITY is matched; a null list or any other failure is caught and
			// leaves focusMode unchanged.
			for (String supportedfocusmode:this.camera.getParameters().getSupportedFocusModes())
			{
				if (supportedfocusmode.equals(Camera.Parameters.FOCUS_MODE_INFINITY))
				{
               focusMode=Camera.Parameters.FOCUS_MODE_INFINITY;				
				}
			}
			}catch (Exception e)
			{
			  //ignore	
			}
			
		}
	}

	/**
	 * Returns true until setCamera flags one of the listed Samsung models, so it is only
	 * meaningful after setCamera.
	 */
	public final boolean isTorchAvailable()
	{
		return !noFlash;
	}
	
	/**
	 * Turns the flash off, stops the preview, releases the camera, then switches every helper off.
	 * A camera that rejects the flash-off parameter is still stopped and released.
	 */
	public final synchronized void stopCamera() {

		if (FlashLight.debugMode) {
			Log.e(logTag, "stopCamera");
		}

		if (camera != null) {
			
			
			
			// On post-autofocus devices an autofocus cycle runs with the flash set to ON before
			// the flash goes off; the finally block repeats turnFlashOff so the flash ends off
			// even when sleep or autofocus throws.
			if (usePostAutoFocus)
			{
				try
				 {
					 //autofocus
					 turnFlashOn();
					 Thread.sleep(10);
					 camera.autoFocus(null);
					 camera.cancelAutoFocus();
					 Thread.sleep(10);
					 turnFlashOff();
				 }catch (Exception e)
				 {
					 //ignore everything 
				 }finally {
					 turnFlashOff();
				 }
			}
			
			
		
			if (FlashLight.debugMode) {
				Log.e(logTag, "stopCamera is not null stop preview");
			}
			try {

				Camera.Parameters params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
			} catch (Exception ex) {
				// ignore
			}
			// camera is cleared only when both stopPreview and release succeed; if either throws,
			// the field keeps the old camera.
			try {
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (Exception ex) {
				// ignore

			}

		}
		// The vendor helpers are switched off even when camera was already null.
		if (htcFlash != null) {
			if (FlashLight.debugMode)
			{
				Log.e("************","mHtcLedFlashlight is not null set false");
			}
			
			htcFlash.setOn(false);
		}
		if (motorolaFlash!=null)
				{
			if (FlashLight.debugMode)
			{
				Log.e("************","mMotorolaFlashLight is not null set false");
			}
			motorolaFlash.setLight(false);
		
				}
		if (lgFlash!=null)
		{
			if (FlashLight.debugMode)
			{
				Log.e("************","mLGLedFlashlight is not null set false");
			}
			lgFlash.setOn(false);
		}
		if (brightnessFlash != null) {
			if (FlashLight.debugMode)
			{
				Log.e("************","mFlashlightBrightness is not null set false");
			}
			
			brightnessFlash.setPower(false);
		}
		
		
	}
	/**
	 * Sets FLASH_MODE_ON, then hands this view to TorchPulseThread; restartPreview calls it only
	 * in post-autofocus mode.
	 */
	public final void startTorch()
	{
		turnFlashOn();
		new TorchPulseThread(this).start();
	}
	
	
	


	/**
	 * Does nothing without a camera. Any exception skips every later step: if setParameters
	 * rejects FLASH_MODE_TORCH, for example, the preview is not started and no vendor helper is
	 * switched on.
	 */
	public final void restartPreview() {
		if (camera != null) {
			try {
				Camera.Parameters params = camera.getParameters();
				// With the HTC helper present, the flash mode is left as the camera reports it and
				// the HTC LED is switched on further down instead.
				if (htcFlash == null)
				{
					params.setFlashMode(usePostAutoFocus?Camera.Parameters.FLASH_MODE_ON:Camera.Parameters.FLASH_MODE_TORCH);
				}
				
				if (focusMode!=null)
				{
					params.setFocusMode(focusMode);
				}
			
				camera.setParameters(params);
				camera.startPreview();
				if (FlashLight.debugMode) {
					Log
							.e(
									"*************surface changed",
									"cam mode="
											+ (usePostAutoFocus?Camera.Parameters.FLASH_MODE_ON:Camera.Parameters.FLASH_MODE_TORCH));
				}
				
				if (FlashLight.debugMode && focusMode!=null)
				{
					Log.e("********focus mode",focusMode);
				}
				
				// startTorch runs only after startPreview has returned.
				if (usePostAutoFocus)
				{
				startTorch();
				}

				if (htcFlash != null) {
					if (FlashLight.debugMode)
					{
						Log.e("************","mHtcLedFlashlight is not null set true");
					}
					htcFlash.setOn(true);
				}
				
				if (motorolaFlash!=null)
				{
					if (FlashLight.debugMode)
					{
						Log.e("************","mMotorolaFlashLight is not null set true");
					}
					motorolaFlash.setLight(true);
				}
				if (lgFlash!=null)
				{
					if (FlashLight.debugMode)
					{
						Log.e("************","mLGLedFlashlight is not null set true");
					}
					lgFlash.setOn(true);
				}
				if (brightnessFlash!=null)
				{
					if (FlashLight.debugMode)
					{
						Log.e("************","mFlashlightBrightness is not null set true");
					}
					brightnessFlash.setPower(true);
				}
				

				if (FlashLight.debugMode) {
					Log.e(logTag, "camera startPreview");
				}


			} catch (Exception ex) {
				// ignore exception
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (FlashLight.debugMode) {
			Log.e(logTag, "surfaceChanged");
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, tell the camera where to draw.
		if (FlashLight.debugMode) {
			Log.e(logTag, "surfaceCreated");
		}
		if (camera != null) {

			try {
				// On failure the camera is released and cleared, so restartPreview and stopCamera
				// then skip it.
				camera.setPreviewDisplay(holder);
				if (FlashLight.debugMode) {
					Log.e(logTag, "setPreviewDisplay holder");
				}
			} catch (Exception ex) {
				try {
					if (camera != null) {
						camera.release();
						
					}
				} catch (Exception e) {
					// ignore

				}
				camera = null;
			}

		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		if (FlashLight.debugMode) {
			Log.e(logTag, "surfaceDestroyed");
		}
		// Losing the surface stops and releases the camera through the same path as an explicit
		// stop.
		stopCamera();
	}


	
	/**
	 * stopCamera passes null to autoFocus, so its autofocus cycle does not call back here.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera cam) {		
		//NOTHING TO DO
	}

	
}
