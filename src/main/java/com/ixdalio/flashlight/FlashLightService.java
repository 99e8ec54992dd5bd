/*
 * A foreground service that, while the screen is on, torch mode is set and the keyguard is
 * showing, listens for shakes and toggles a camera-backed torch. Start intents drive it:
 * handleIntent reads the settings, may enable or disable the BCReceiver component, and then either
 * arms the shake detector or tears it down. Shakes arrive in notifyShake, which flips torchOn,
 * plays a click and either builds a 1x1 overlay camera preview or removes it. The shared state
 * (mSensorsRegistered, preview, camera, torchOn) is changed by registerSensors, unregisterSensors
 * and notifyShake, all synchronized on the service.
 */
package com.ixdalio.flashlight;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

public class FlashLightService extends Service implements ShakeListener {

	
	private String logTag="****FlashLightService****";
	private boolean selfStop;
	
	/**
	 * While true, registerSensors returns at once and shake detection is not started.
	 */
	private static boolean mPhoneStateOffHook=false;
	//SENSORS   
	ShakeDetector shakeDetector;
	private boolean mSensorsRegistered=false;
	//PREVIEW
	Camera camera;
	private CamPreviewTorch preview; 
	private int sensibility;
	boolean creatingPreview=false;
	private boolean torchMode;
	boolean torchOn;
	private Thread thread;
	private BroadcastReceiver screenReceiver;
	PowerManager powerManager=null;
	KeyguardManager keyguardManager;
	static MediaPlayer beepPlayer;
	private static MediaPlayer clickOnPlayer;
	private static MediaPlayer clickOffPlayer;
	boolean soundEnabled;
	long lastShakeTime;
	
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
        super.onCreate();
        if(FlashLight.debugMode)
        	Log.e(logTag, "onCreate");
        // Uses the app_name string resource id as the notification id and keeps the service in the
        // foreground with an empty notification.
        startForeground(R.string.app_name, new Notification());
        // SCREEN_ON and SCREEN_OFF broadcasts reach only receivers registered at runtime, so the
        // receiver is registered here rather than relying on the manifest.
        if(screenReceiver==null) {
        	try {
        		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            	intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            	screenReceiver=new BCReceiver();
            	registerReceiver(screenReceiver, intentFilter);
			} catch (Exception e) {
				if(FlashLight.debugMode)
		        	Log.e(logTag, "Error registring receiver:"+e.getMessage());
			}
        	
        }	
    }
	
	@Override
	public void onDestroy() {
		 super.onDestroy();
		 // unregisterReceiver throws for a receiver that is not registered, so it is called only
		 // when registration succeeded.
		 if(screenReceiver!=null)
			 unregisterReceiver(screenReceiver);
		 screenReceiver=null;
		 // Also stops the camera and removes any overlay preview.
		 unregisterSensors();
		 // Nulling the static players makes the next handleIntent create them again, because their
		 // creation is gated on beepPlayer being null.
		 beepPlayer=null;
		 clickOnPlayer=null;
		 clickOffPlayer=null;
		
		 if(FlashLight.debugMode)
			 Log.e(logTag, "onDestroy called is selfstop:"+selfStop);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// After the process is killed, the system restarts the service with a null intent, which
		// handleIntent logs and ignores.
		return START_STICKY;
	}

	
	
	/**
	 * Applies one start request. An "enabled" extra toggles the BCReceiver component, and false
	 * also stops the service. Otherwise the settings are reloaded and detection is armed or
	 * disarmed from the "screenOff" extra and the keyguard state.
	 */
	private void handleIntent(Intent intent) {
		if(FlashLight.debugMode)
			Log.e(logTag, "onStart");
		if(intent==null) {
			if(FlashLight.debugMode)
				Log.e(logTag, "onStart intent null return");
		} else {
			//enable disable service
			Bundle b=intent.getExtras();
			if(b!=null) {
				if(b.containsKey("enabled")) {
					if(FlashLight.debugMode)
						Log.e(logTag, "enabled extra present");
					// The default of true is never used, because the key was checked just above.
					boolean en=intent.getBooleanExtra("enabled", true);
					if(FlashLight.debugMode)
						Log.e(logTag, "enableServiceAndBootup :"+en);
						int flag=PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
						if(en)
							flag=PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
							
						// Enables or disables the manifest-declared BCReceiver. DONT_KILL_APP
						// keeps the running process alive through the change.
						ComponentName receiver = new ComponentName(this, BCReceiver.class);
						PackageManager pm = getPackageManager();
						pm.setComponentEnabledSetting(receiver,
								flag,
								PackageManager.DONT_KILL_APP);
					 // onDestroy then unregisters the receiver and the sensors, so nothing more is
					 // set up here.
					 if(!en) {
						 selfStop=true;
						 stopSelf();
						 return;
					 }
				}
			}


	        // Registration is repeated here because the attempt in onCreate may have failed, or
	        // the service may be handling a later start.
	        if(screenReceiver==null) {
	        	try {
	        		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	            	intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
	            	screenReceiver=new BCReceiver();
	            	registerReceiver(screenReceiver, intentFilter);
				} catch (Exception e) {
					if(FlashLight.debugMode)
			        	Log.e(logTag, "Error registring receiver:"+e.getMessage());
				}
	        }	

	        // All three players are created together but are checked only through beepPlayer.
	        // MediaPlayer.create returns null on failure, and notifyShake wraps each use in
	        // try/catch.
	        if(beepPlayer==null) {
	        	beepPlayer = MediaPlayer.create(this,R.raw.beep); 
	        	clickOnPlayer = MediaPlayer.create(this,R.raw.click_on);
		   	    clickOffPlayer = MediaPlayer.create(this,R.raw.click_off); 
	        }

	        SharedPreferences settings=null;
	        try {
	        	// Opens the default preferences file by name with MODE_MULTI_PROCESS so that
	        	// values written from another process are seen. If that throws, it falls back to
	        	// the ordinary default preferences.
	        	settings = getSharedPreferences(getPackageName() +"_preferences", MODE_MULTI_PROCESS);
			} catch (Exception e) {
				settings=PreferenceManager.getDefaultSharedPreferences(this);
			}
	        // The defaults are sensibility 10, torch mode on and sound on.
	        sensibility=settings.getInt("sensibility", 10);
	        torchMode=settings.getBoolean("torchmode", true);
	        soundEnabled=settings.getBoolean("sound", true);
	        // A missing "screenOff" extra counts as screen on.
	        if(!intent.getBooleanExtra("screenOff", false)) {
	        	if(FlashLight.debugMode)
	        		Log.e(logTag, "onStart receiver screen on");
	        	keyguardManager=(KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
	        	// Detection is armed only when torch mode is set and the keyguard is showing. Any
	        	// other screen-on state disarms it and turns the torch off.
	        	if(torchMode&&keyguardManager.inKeyguardRestrictedInputMode()) {
	        		registerSensors();
	        
	        	} else {
	        		unregisterSensors();
	        		if(FlashLight.debugMode) {
	        			if(!torchMode) {
	        				if(FlashLight.debugMode)
				        		Log.e(logTag, "not in toch mode mode do nothing");
	        				
	        			} else if(FlashLight.debugMode)
				        	Log.e(logTag, "keyguardManager is not in restricted mode do nothing");
	        		}
	        	}
	        } else {
				if(FlashLight.debugMode)
					Log.e(logTag, "onStart receiver screen off");
				//unregister listener
				unregisterSensors();
			}
		}
	}
	

	
	
	
	/**
	 * Does nothing while a call is off hook or detection is already registered. Otherwise it
	 * creates the detector once, configures it, registers it and starts a new DetectorThread.
	 */
	private synchronized void registerSensors() {
		if(mPhoneStateOffHook) {
			if(FlashLight.debugMode) 
				Log.e(logTag, "skip register mPhoneStateOffHook=true");
			return;
		}
	
		if(FlashLight.debugMode)
			Log.e(logTag, "register SENSOR_SERVICE");
		if (!mSensorsRegistered) {
			if(powerManager==null)
				powerManager=(PowerManager)getSystemService(POWER_SERVICE);
			if(shakeDetector==null)
				shakeDetector=new ShakeDetector(this.getApplicationContext());
			// Configure must come before register so the detector reports to this service with the
			// current sensibility.
			shakeDetector.configure(sensibility, this);
			shakeDetector.register();
			mSensorsRegistered=true;
			thread=new DetectorThread(this);
			thread.start();
		} else if(FlashLight.debugMode) 
			Log.e(logTag, "sensors not null skeep");
	}


	/**
	 * Also runs when nothing is registered, since each step checks for null first. It releases the
	 * camera and detector, clears the keyguard reference and, in torch mode, marks the torch off
	 * so the next shake turns it on.
	 */
	final synchronized void unregisterSensors() {
		if(FlashLight.debugMode)
			Log.e(logTag, "unregisterSensor called");
		removePreview();
		if(shakeDetector!=null) {
			shakeDetector.unregister();
			shakeDetector.release();
			shakeDetector=null;
		} 
		mSensorsRegistered=false;
			if(FlashLight.debugMode)
				Log.e(logTag, "***mKeyguardManager set null");
			keyguardManager=null;
			if(torchMode)
				torchOn=false;
	}
	
	/**
	 * Errors from stopping the camera or removing the view are swallowed. The finally block still
	 * drops both references, so a later shake builds a fresh preview.
	 */
	private void removePreview() {
		if(preview!=null) {
			if(FlashLight.debugMode)
				Log.e(logTag, "delete view");
			try {
				preview.stopCamera();
				WindowManager window=(WindowManager)getSystemService(WINDOW_SERVICE);
				window.removeView(preview);
			} catch (Exception e) {
				//do nothing
			} finally {
				preview=null;
				camera=null;
			}
		}
	}
	
	/**
	 * Called by the detector on each shake. It is ignored unless detection is registered and no
	 * preview is being built; otherwise it vibrates, toggles torchOn in torch mode, plays the
	 * matching click if sound is on, and builds or removes the preview.
	 */
	@Override
	public final synchronized void notifyShake() {
		if(!mSensorsRegistered) {
			return;
		}
		// While creatingPreview is set, every shake is dropped, even a shake that would turn the
		// torch off.
		if(creatingPreview)	{
			return;
		}
		try{
			Vibrator v=(Vibrator)getApplicationContext().getSystemService(VIBRATOR_SERVICE);
			// A 300 ms vibration gives feedback for each accepted shake.
			v.vibrate(300);
		} catch (Exception e) {
			//do nothing;
		}
		if(FlashLight.debugMode)
			Log.e(logTag, "notifyShake");
		if(torchMode) {
			torchOn=!torchOn;
			if (soundEnabled) {
			if(torchOn) {
				try{        				
	    	   			// Rewinding a clip that is still playing makes a quick second toggle
	    	   			// restart the sound from the beginning.
	    	   			if (clickOnPlayer.isPlaying())
	    	   				clickOnPlayer.seekTo(0);
	    	   			clickOnPlayer.start();
	    	   		} catch (Exception e) {
					}
			} else {
				try{        				
	    	   			if (clickOffPlayer.isPlaying())
	    	   				clickOffPlayer.seekTo(0);
	    	   			clickOffPlayer.start();
	    	   		} catch (Exception e) {
					}
			}
			}
			if(torchOn) {
				lastShakeTime=System.currentTimeMillis();
				if(preview==null) {
					creatingPreview=true;
					if(FlashLight.debugMode)
						Log.e(logTag, "create view");
					try{
						preview=new CamPreviewTorch(this);
				        // Camera.open() throws if the camera is busy; the catch below then rolls
				        // the torch state back.
				        camera=Camera.open();
				        preview.setCamera(camera);
				        preview.restartPreview();
				        camera.setPreviewCallback(new TorchPreviewCallback(this)); 
				        // The 1x1 window is neither focusable nor touchable. The preview gets a
				        // surface without showing any visible UI or taking input.
				        WindowManager.LayoutParams lp= new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
				        WindowManager window=(WindowManager)getSystemService(WINDOW_SERVICE);
				        window.addView(preview, lp);
					} catch (Exception e) {
						// The light did not come on: undo the half-built preview so later shakes work.
						creatingPreview=false;
						torchOn=false;
						removePreview();
					}
				}
				
			}  else {
				if(FlashLight.debugMode)
					Log.e(logTag, "removew preview");
				// Turning the torch off releases the camera by removing the preview.
				removePreview();
			}
		}
	}
}
