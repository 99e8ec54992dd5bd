/*
 * Main flashlight activity: it wires the buttons, the shake-sensitivity seek bar and the sliding
 * drawer to listener classes, and switches the torch through worker threads and tasks posted to a
 * Handler. onCreate reads the saved preferences and creates the Handler, so every method that
 * posts to it needs onCreate to have run. On its first call, onStart binds the view fields and
 * probes the camera once to set the static hasFlash. toggleTorch acts on the current torchOn
 * value, and each caller sets torchOn first: onPause switches the torch off, onResume applies a
 * pending autostart, and a screen-light result switches it off. onStop releases the players, the
 * receiver and the camera and saves "torchmode" only when the activity is finishing or changing
 * configuration.
 */
package com.ixdalio.flashlight;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;

import com.flurry.android.FlurryAgent;

public class FlashLight extends Activity implements ShakeListener {

	
	boolean paused;
	SlidingDrawer drawer;
	ImageView mainButton, topBlockView, switchView, bottomBlockView,soundButton,autoButton,switchButton,moreAppsButton;
	SharedPreferences prefs;
	/**
	 * Shake sensitivity, read with default 10, shown on a seek bar with maximum 30 and saved in
	 * onPause; static, like enabled and hasFlash, so the value outlives one activity instance.
	 */
	static int sensibility;
	
	/**
	 * Whether shake control is on; defaults to false and decides the seek bar state, the drawer
	 * images and whether the shake detector starts.
	 */
	static boolean enabled;
	
	Camera camera;
	CamPreviewTorch previewTorch;
	Handler handler;
	boolean torchOn;
	/**
	 * Chooses the LED torch (true) or ScreenLightActivity (false) in toggleTorch; loaded in
	 * onCreate and saved in onStop.
	 */
	boolean torchMode = true;
	private boolean autoStart;	
	private BroadcastReceiver batteryReceiver;
	private IntentFilter batteryFilter;
	
	/**
	 * Set by the camera probe in onStart and forced true on the Samsung models matched by
	 * isSamsungGalaxyTab.
	 */
	static boolean hasFlash;
	ShakeDetector shakeDetector;
	
	int counter;

	boolean soundEnabled;
	boolean autoFlashEnabled;
	MediaPlayer clickOnSound, clickOffSound, alertSound;
	private MediaPlayer shakeSound;
    public static boolean debugMode=false;	
    Thread worker;
    boolean active;
    private String logTag="FlashLight";
    
	PowerManager powerManager=null;
	PowerManager.WakeLock wakeLock=null;
	private boolean initialized;
	public static String appKey="YOUR_APP_ID";

	/**
	 * Posts to the activity's Handler, which exists only after onCreate.
	 */
	static void postUiUpdate(FlashLight light)
	{
		light.handler.post(new UiUpdateTask(light));
	}

	/**
	 * Returns the package's versionCode as a string, an empty string if the package is not
	 * installed, or "-" if no package info comes back.
	 */
	final String getAppVersion(String s)
	{
		
		String version="-";
		try
		{
			PackageInfo packageInfo=this.getPackageManager().getPackageInfo(s, 0);

			if (packageInfo!=null)
			{
				version=String.valueOf( packageInfo.versionCode);
			}
								
		}catch (PackageManager.NameNotFoundException ex)
		{
			version ="";
		}
		return version;
	}
	
	
	/**
	 * Only the thread start is synchronized; the work of TorchSwitchThread runs outside this lock.
	 */
	final synchronized void switchTorch(boolean on)
	{
		
		new TorchSwitchThread(this,on).start();
		
	}
	
	
	
	final void controlTorch(boolean on)
	{ 
		new TorchControlThread(this,on).start();
	}

	final void refreshViews() {

		handler.post(new ViewRefreshTask(this));
	}

	// opens a mail chooser with a prefilled bug report
	static void sendBugReport(FlashLight light)
	{
		// Any exception while building or launching the mail intent is swallowed, so a failed
		// report does nothing visible.
		try
		{
			Intent intent=new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
			intent.putExtra(Intent.EXTRA_SUBJECT, "bug report: "+light.getString(R.string.app_name));
			StringBuffer buffer=new StringBuffer();
			buffer.append("\n\n");
			buffer.append("-----------------");
			buffer.append("\n");
			// The body starts with a dashed separator and lists app version, locale, manufacturer,
			// model, OS release and build, one per line.
			buffer.append(light.getString(R.string.app_name)).append(" version: ").append(light.getAppVersion("com.ixdalio.flashlight"));
			buffer.append("\n");
			buffer.append("locale: ").append(light.getResources().getConfiguration().locale.toString());
			buffer.append("\n");
			buffer.append("MANUFACTURER: ").append(Build.MANUFACTURER);
			buffer.append("\n");
			buffer.append("MODEL: ").append(Build.MODEL);
			buffer.append("\n");
			buffer.append("OS: ").append(Build.VERSION.RELEASE);
			buffer.append("\n");
			buffer.append("BUILD: ").append(Build.DISPLAY);
			intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
			light.startActivity(Intent.createChooser(intent, "Mail"));
		}catch (Exception e)
		{
			
		}
	}

	/**
	 * Uses the view fields bound in onStart; before that, or after a finishing onStop clears them,
	 * they are null.
	 */
	static void setButtonsClickable(FlashLight light, boolean clickable)
	{
		light.mainButton.setClickable(clickable);
		light.soundButton.setClickable(clickable);
		light.autoButton.setClickable(clickable);
		light.switchButton.setClickable(clickable);
		light.moreAppsButton.setClickable(clickable);
	}

	final void updateViews() {

		handler.post(new ViewUpdateTask(this));
	}

	final void syncDrawer()
	{
		handler.post(new DrawerUpdateTask(this));
	}

	/**
	 * Matches the same two Samsung models that CamPreviewTorch switches to post-autofocus.
	 */
	private static boolean isSamsungGalaxyTab() {
		
		String devicename=Build.DEVICE;
		
		//Galaxy Tab
		return Build.MANUFACTURER.equalsIgnoreCase("Samsung") && (devicename.contains("GT-S5830") || devicename.contains("SGH-T679") || devicename.contains("SGH-T679")); 
						
	}

	static void controlTorchOff(FlashLight light)
	{
		light.controlTorch(false);
	}

	/**
	 * Toggles torchOn and drives the LED through controlTorch without going through toggleTorch,
	 * so no screen light opens and no state-save thread runs; any exception, including one from
	 * shakeSound or the vibrator, is swallowed.
	 */
	@Override
	public final void onShake() {

		try {

			
		if (soundEnabled) {
			shakeSound.start();
		}
		
		
		
		Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(300);
		
		torchOn = !torchOn;
		
		if (torchOn) {
			
			controlTorch(true);
		} else {
			
			controlTorch(false);
		}
		

		}catch (Exception e)
		{
			
		}
		

	}

	/**
	 * Acts on the value already in torchOn. In torch mode it calls controlTorch with that value;
	 * in screen mode only the on case does something, opening ScreenLightActivity with request
	 * code 1 and the saved color, default white. The service-state task and StateSaveThread run in
	 * every case.
	 */
	public final void toggleTorch() {

		
		if (torchOn) {
			if (torchMode) {
				controlTorch(true);
			}
			else
			{
				Intent screenLightActivity=new Intent(this,ScreenLightActivity.class);
				screenLightActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				screenLightActivity.putExtra("col", prefs.getInt("screencol", Color.WHITE));
				View v=findViewById(R.id.adView);
				// getHeight returns 0 before the ad view has been laid out.
				screenLightActivity.putExtra("adheight",v.getHeight());
				this.startActivityForResult(screenLightActivity,1);
			}
		} else {
			if (torchMode) {
				controlTorch(false);
			} 
		}

		handler.post(new ServiceStateTask(this));
		
		new StateSaveThread(this).start();
		
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	
			if (debugMode)
			{
				Log.e("onActivityResult","requestcode="+requestCode);
			}
		
		// Request code 1 is the screen light; its return sets torchOn to false and reruns
		// toggleTorch, which in screen mode only posts the state task and saves.
		if (requestCode==1)
		{
			torchOn=false;
			toggleTorch();
		}
		
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		
		previewTorch = (CamPreviewTorch) findViewById(R.id.previewTorch);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		clickOnSound = MediaPlayer.create(this, R.raw.click_on);
		clickOffSound = MediaPlayer.create(this, R.raw.click_off);
		shakeSound = MediaPlayer.create(this, R.raw.shake);
		alertSound = MediaPlayer.create(this, R.raw.snd);
		
		// Defaults: shake control off, sensitivity 10, sound on, auto flash off.
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		enabled=prefs.getBoolean("enabled",false);
		sensibility=prefs.getInt("sensibility", 10);
		
		soundEnabled=prefs.getBoolean("sound", true);
		autoFlashEnabled=prefs.getBoolean("autoflash", false);
		
		
		// Created before syncDrawer below, which posts to it.
		handler = new Handler();
		
		
		// These locals shadow the view fields of the same names; the fields themselves are
		// assigned in onStart.
		ImageView mainButton=(ImageView) findViewById(R.id.ivmainbt);
		mainButton.setOnClickListener(new MainButtonClickListener(this));
		ImageView switchButton=(ImageView) findViewById(R.id.ivswitch);
		switchButton.setOnClickListener(new SwitchClickListener(this));	
		ImageView moreApps=(ImageView)findViewById(R.id.ivmoreapps);
		moreApps.setOnClickListener(new MoreAppsClickListener(this));
		
		
		ImageView soundButton=(ImageView)findViewById(R.id.ivsound);
		soundButton.setOnClickListener(new SoundClickListener(this));
		
		ImageView autoButton=(ImageView)findViewById(R.id.ivauto);
		autoButton.setOnClickListener(new AutoClickListener(this));
		
		// Defaults to true here, while BCReceiver reads the same key with a default of false.
		torchMode=prefs.getBoolean("torchmode", true);
		syncDrawer();
		if (FlashLight.debugMode)
		{
			Log.e("on create","mTorchMode="+torchMode);
		}
		
		
		
		
		SeekBar seekBar= (SeekBar)findViewById(R.id.seekBar);
		seekBar.setEnabled(enabled);
		// Sensitivity range is 0 to 30.
		seekBar.setMax(30);
		seekBar.setProgress(sensibility);
		seekBar.setOnSeekBarChangeListener(new SensitivityChangeListener(this));
		
		ImageView switchView=(ImageView)findViewById(R.id.ivSwitchService);
		
		ImageView handlerView=(ImageView)findViewById(R.id.handle);
		ImageView shakeMessage=(ImageView)findViewById(R.id.ivSwitchServiceStatus);
		handlerView.setImageResource(enabled?R.drawable.tabon: R.drawable.taboff);
		shakeMessage.setImageResource(enabled?R.drawable.shakeon:R.drawable.shakeoff);
		switchView.setImageResource(enabled?R.drawable.slideright:R.drawable.sliderleft);
		switchView.setOnClickListener(new ServiceSwitchClickListener(this,seekBar,switchView,shakeMessage,handlerView));
		
		SlidingDrawer sd=(SlidingDrawer)findViewById(R.id.sdrawer);
		sd.setOnDrawerOpenListener(new DrawerOpenListener(this));
		sd.setOnDrawerCloseListener(new DrawerCloseListener(this));
		// With shake control saved as on, TorchSwitchThread starts as soon as the activity is
		// created.
		if (enabled)
		{
			switchTorch(true);
		}
		
		
		
		// Set from the launching intent or forced by the auto flash preference; onResume consumes
		// it once.
		autoStart=getIntent().getBooleanExtra("autostart", false);
		if (autoFlashEnabled)
		{
			autoStart=true;
		}
		
		
		if (FlashLight.debugMode)
		{
			Log.e("mIsEnabled", String.valueOf(enabled));
			
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();

		// The detector is stopped while paused and restarted in onResume only when shake control
		// is on.
		if (shakeDetector != null) {
			shakeDetector.stop();
		}
		
		if (prefs!=null)
		{
			prefs.edit().putInt("sensibility", sensibility).commit();
		}
		// Clearing torchOn before toggleTorch makes it switch the torch off and save the off
		// state.
		paused = true;
		torchOn = false;
		toggleTorch();
		
		active=false;
		if (worker!=null)
		{
			worker=null;
		}
		

		try
		{

			// drawer is bound in onStart; any failure here is ignored so the wake lock below is
			// still released.
			if (hasFlash)
			{
				if (drawer.isOpened())
				{
					drawer.post(new DrawerResetTask(this));
				}
			}
			
		}catch (Exception e)
		{
			
		}
		
		if (wakeLock!=null)
		{
			try
			{
				if (debugMode)
				{
					Log.e("onPause","WakeLock release");
				}	
				wakeLock.release();
			}catch (Exception e)
			{
				
			}
			wakeLock=null;
			
		}
		

	}

	
	
	@Override
	public void onResume() {
		super.onResume();
		
		
		
		paused = false;
		// Reconfigures the detector with the current sensitivity before starting it.
		if (enabled && shakeDetector !=null) {
			shakeDetector.configure(sensibility,this);
			shakeDetector.start();
		}
		

		    // autoStart is cleared first so later resumes do not turn the torch on again.
		    if (autoStart)
		    {
		    	if (FlashLight.debugMode)
		    	{
		    		Log.e("*******","autostart!");
		    	}
		      autoStart=false;
		      torchOn = true;
		      toggleTorch();
		    }
		
		
	}
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// Everything in this block runs on the first start of this instance only; updateViews,
		// refreshViews and the receiver check below run on every start.
		if (!initialized)
		{
			initialized=true;
			
			
			
		mainButton = (ImageView) findViewById(R.id.ivmainbt);
		topBlockView = (ImageView) findViewById(R.id.ivbloctop);
		switchView = (ImageView) findViewById(R.id.ivswitch);
		bottomBlockView = (ImageView) findViewById(R.id.ivblocdown);
		drawer = (SlidingDrawer) findViewById(R.id.sdrawer);
		soundButton = (ImageView) findViewById(R.id.ivsound);
		autoButton=(ImageView) findViewById(R.id.ivauto);
		switchButton=(ImageView) findViewById(R.id.ivswitch);
		moreAppsButton=(ImageView) findViewById(R.id.ivmoreapps);
		
		
		try {
			
			// Opens the camera only to read its flash modes; getSupportedFlashModes returns null
			// when flash is unsupported. If opening or reading fails, hasFlash keeps its previous
			// value.
			camera = Camera.open();
			Camera.Parameters params = camera.getParameters();
		 
			hasFlash = params.getSupportedFlashModes() != null;
			
			hasFlash=hasFlash | isSamsungGalaxyTab();
		} catch (Exception ex) {
		// ignore exception, and it means that this device does not have camera
		} finally {
			// The probe camera is released in every case, and the field is cleared.
			try {
				if (camera != null) {
					camera.release();
				}
			} catch (Exception ex) {
				// ignore
			}
			camera = null;
		}
		
		
		
		if (isSamsungGalaxyTab())
		{
			hasFlash=true;
		}
		
		// Without a flash the drawer is hidden.
		if (!hasFlash)
		{
			syncDrawer();
			drawer.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Launch counter, default 1: reads of 1 to 5 store the next value, so the sixth
			// counted start reads 6 and posts the rating prompt, and every later first start that
			// reads 6 posts it again. Values above 6 do nothing.
			int rating=prefs.getInt("rating", 1);
			
			if (rating==6)
			{
				
				handler.post(new RatingPromptTask(this));
			}else if (rating<6)
			{
				rating=rating+1;
				prefs.edit().putInt("rating", rating).commit();
				
			}
			
		}
		}
		
	
		
		
		
		updateViews();
		refreshViews();

		// The receiver is registered only while batteryFilter is null, so repeated starts do not
		// register it twice; a finishing onStop clears both fields so the next start registers
		// again.
		if (batteryFilter==null)
		{
			if (batteryReceiver == null) {
				batteryReceiver = new BatteryStatusReceiver(this);
			}
			batteryFilter = new IntentFilter();
			batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryReceiver,
					batteryFilter);
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Resources are released and "torchmode" is saved only when the activity is finishing or
		// is destroyed for a configuration change. A plain stop keeps everything.
		if (isFinishing() || isChangingConfigurations()) {
			try {
				
				if (clickOnSound != null) {
					clickOnSound.release();
				}
				if (clickOffSound != null) {
					clickOffSound.release();
				}
				if (shakeSound != null) {
					shakeSound.release();
				}
				if (alertSound != null) {
					alertSound.release();
				}
				
				clickOnSound = null;
				clickOffSound = null;
				shakeSound = null;

				if (batteryReceiver!=null)
				{
					unregisterReceiver(batteryReceiver);
				}
				
				batteryReceiver=null;
				batteryFilter=null;

				if (debugMode)
				{
					Log.e("onstop","mTorchMode="+torchMode);
				}
				
				if (prefs!=null)
				{
					// BCReceiver checks this saved value after boot to decide whether to start the
					// service.
					prefs.edit().putBoolean("torchmode", torchMode).commit();
				}

				
				if (shakeDetector != null) {
					shakeDetector.release();
					shakeDetector = null;
				}
				
				
				if (camera != null) {
					try {
						camera.release();
					} catch (Exception ex) {
						// ignore
					}
				}
				
				camera = null;
				previewTorch = null;
				
				
				mainButton = null;
				topBlockView = null;
				switchView = null;
				bottomBlockView = null;
				drawer = null;
				soundButton = null;
				autoButton = null;
				switchButton = null;
				moreAppsButton = null;
				
				clickOnSound = null;
				clickOffSound = null;
				shakeSound = null;
				alertSound=null;

				
				
			} catch (Exception ex) {
				// ignore
			}
			
			
		}
		
	}
	


}
