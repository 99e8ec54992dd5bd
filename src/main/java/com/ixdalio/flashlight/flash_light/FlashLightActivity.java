/*
 * Drives the main flashlight screen. A power button lights either a hardware light, through an
 * AbstractLight built by LightFactory, or, in screen mode, ScreenLightActivity, while a sliding
 * drawer arms shake-to-toggle through ShakeDetector. onCreate reads preferences and wires the
 * listeners; each onResume builds a fresh SoundPlayer and light, and onPause releases them, forces
 * the light off and drops any wake lock, so the two must stay paired. switchOnOffClicked is the
 * central path: it drives the light, posts the matching UI swap to the main looper and takes or
 * releases a screen wake lock on a worker thread. Ads, a rating prompt counted across starts and a
 * battery gauge fed by a broadcast receiver run alongside.
 */
package com.ixdalio.flashlight.flash_light;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.advertising.system.ManagerCascadeAdsProvider;
import com.ixdalio.android.advertising.system.interstitial.HelperMoreappsDisplay;
import com.ixdalio.android.advertising.system.interstitial.ManagerPopupDisplay;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.popup.ManagerPopupIntervalDebug;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.flashlight.ApplicationFlashLight;
import com.ixdalio.flashlight.HelperPopupInterstitialDisplay;
import com.ixdalio.flashlight.R;
import com.ixdalio.flashlight.activities.OthersAppsActivity;
import com.ixdalio.flashlight.activities.PreferencesActivity;
import com.ixdalio.flashlight.services.AlarmReceiver;
import com.ixdalio.flashlightlibrepair.light_manager.ActivityRepairSelect;
import com.ixdalio.flashlightlibrepair.light_manager.LightFactory;
import com.ixdalio.flashlightlibrepair.lights.AbstractLight;

/**
 * Implements the shake, dialog-dismiss, click and light callbacks itself, so it is passed as the
 * listener to ShakeDetector, the repair and settings buttons, and AbstractLight.initAsync.
 */
public class FlashLightActivity extends FragmentActivity implements ShakeDetector.IsShakeDetected, DialogInterface.OnDismissListener, OnClickListener, AbstractLight.LightCallback {

	final String TAG = "FlashLightService";

	/**
	 * Value of the stored "rating" counter at which onStart shows the rating dialog; values above
	 * it stop both the dialog and further counting.
	 */
	final private int DIALOG_RATE_NUMBER_TIMES_TO_SHOW = 20;

	/**
	 * Maximum of the sensitivity seek bar, also used as the divisor in the help animation's delay
	 * formula.
	 */
	public static final int SEEKMAX = 30;
	private SharedPreferences mPrefs;
	private int mCurBattLevel;
	private Handler mHandler;
	private FrameLayout mPreview;
	private ImageView mIvtop;
	private ImageView mViewbottom;
	private SlidingDrawer slidingDrawer;
	private ImageView imageViewLedOnOff;
	private ImageView imageViewEnableSound;
	private ImageView imageViewAutoStart;
	private ImageView imageViewSwitch;
	private LinearLayout layoutRepair;
	private Button buttonRepair;
	private ImageView mIvSettings;
	private ImageView mIvmoreapps;
	/**
	 * Static, so the shake switch and its sensitivity are shared by every instance of this
	 * activity in the process, not only the current one.
	 */
	private static boolean isShakeEnabled;
	private static int sensibilityShake;
	private boolean autoLightOnStart;
	private boolean mInit;
	private BroadcastReceiver mIntentReceiver;
	private IntentFilter mIntentFilter;
	private boolean mustShowRepairLayout;
	/**
	 * True only when onCreate got no saved state; onPause clears it, so the auto-light option
	 * fires on the first resume only, not after returning from another screen.
	 */
	private boolean isActivityCreatedForFirstTime;
	private boolean activityVisible;

	/**
	 * Counts switchOnOffClicked calls in this instance, including the ones made by auto-start and
	 * by onPause, not just taps.
	 */
	private int counterShowRepairLayout = 0;

	private boolean mAnimHelp;
	/**
	 * Help animation thread started when the drawer opens; it is set to null on close so the next
	 * open starts a new one.
	 */
	private Thread mAnimHelpThread;

	private ComboBannerAdView bannerAdView;

	private SoundPlayer soundPlayer;

	private ShakeDetector shakeDetector;

	private boolean mFlashlightStateOn;
	/**
	 * True selects the hardware light; false makes the power button open ScreenLightActivity
	 * instead.
	 */
	private boolean mTorchMode = true;

	LightFactory factory;
	private AbstractLight abstractLight;

	/**
	 * Request codes for startActivityForResult; onActivityResult ignores every result, so they
	 * only label the launches.
	 */
	private static int REQUEST_CODE_PREFERENCES = 12312;
	private static int REQUEST_CODE_SCREENLIGHT = 321;
	private static int REQUEST_CODE_OTHER_APPS = 52353;

	private PowerManager powerManager = null;
	/**
	 * Guarded by synchronizing on the activity, both in the worker thread of switchOnOffClicked
	 * and in onPause; non-null means a lock is currently held.
	 */
	private PowerManager.WakeLock mWl = null;

	/**
	 * True when the device reports no camera flash and the check_led_presence resource asks for
	 * that check; it forces screen mode and hides the LED-only controls.
	 */
	private boolean shouldDisableLED = false;

	ManagerPopupDisplay managerPopupDisplay;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.flash_light_activity);

		shouldDisableLED = !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && getResources().getBoolean(R.bool.check_led_presence);

		if (AppUtil.isIdmobileDevice(this)) {
			AdFactory.LOG = true;
		}
		// All ad objects exist only when this resource flag is set; elsewhere bannerAdView and
		// managerPopupDisplay stay null, which is why every use checks for null.
		if (getResources().getBoolean(R.bool.advertising_enabled)) {

			int store = getResources().getInteger(R.integer.store);

			// Init Provider and setup
			// store
			ManagerCascadeAdsProvider provider = new ManagerCascadeAdsProvider(this);
			provider.restoreStateIfNeeded();
			provider.setStore(store);

			// Get cascade for banner
			Cascade cascade = provider.getCascadeForContainer(0);
			// A forced provider replaces the whole banner cascade with a one-entry cascade holding
			// just that provider.
			if (ApplicationFlashLight.FORCE_ADVERT_PROVIDER != null) {
				cascade = new Cascade();
				cascade.addProvider(ApplicationFlashLight.FORCE_ADVERT_PROVIDER);
			}

			// AdFactory for banner
			AdFactory bannerFactory = new AdFactory();
			bannerFactory.addId(AdType.BANNER, AdNetwork.FACEBOOK, getString(R.string.facebook_placement_id_banner));
			bannerFactory.addId(AdType.BANNER, AdNetwork.AMAZON, getString(R.string.amazon_app_key));
			bannerFactory.addId(AdType.BANNER, AdNetwork.MOGOADS, getString(R.string.mogoads_product_id));
			bannerFactory.addId(AdType.BANNER, AdNetwork.ADMOB, getString(R.string.admob_banner_id));
			bannerFactory.addId(AdType.BANNER, AdNetwork.DFP, getString(R.string.dfp_ad_unit_id));

			// Banner init
			bannerAdView = new ComboBannerAdView(this);
			bannerAdView.setAdFactory(bannerFactory);
			bannerAdView.setCascade(cascade.toAdNetworkList());
			bannerAdView.setAdSize(getString(R.string.adSize));
			// Takes the first two characters of the locale string, e.g. "en_US" gives "en".
			bannerAdView.setLanguage(getResources().getConfiguration().locale.toString().substring(0, 2));
			bannerAdView.load();

			LinearLayout adContainer = (LinearLayout) findViewById(R.id.bannerPlacement);
			adContainer.addView(bannerAdView);

			// Get cascade for interstitial
			Cascade cascadeInterstitial = provider.getCascadeForContainer(1);
			if (ApplicationFlashLight.FORCE_ADVERT_PROVIDER != null) {
				cascadeInterstitial = new Cascade();
				cascadeInterstitial.addProvider(ApplicationFlashLight.FORCE_ADVERT_PROVIDER);
			}

			// AdFactory for interstitial
			AdFactory interstitialFactory = new AdFactory();
			interstitialFactory.addId(AdType.INTERSTITIAL, AdNetwork.FACEBOOK, getString(R.string.facebook_placement_id_interstitial));
			interstitialFactory.addId(AdType.INTERSTITIAL, AdNetwork.AMAZON, getString(R.string.amazon_app_key));
			interstitialFactory.addId(AdType.INTERSTITIAL, AdNetwork.DFP, getString(R.string.dfp_ad_unit_id));
			interstitialFactory.addId(AdType.INTERSTITIAL, AdNetwork.ADMOB, getString(R.string.admob_interstitial_id));

			// Init interstitial helpers
			ManagerPopupIntervalDebug managerPopupInterval = new ManagerPopupIntervalDebug(true, false);
			HelperPopupInterstitialDisplay helperPopupInterstitial = new HelperPopupInterstitialDisplay(this, interstitialFactory, cascadeInterstitial, managerPopupInterval);

			HelperMoreappsDisplay helperMoreappsDisplay = new HelperMoreappsDisplay(new MoreappsManager(this, store, getString(R.string.ga_tracking_id)), managerPopupInterval);
			managerPopupDisplay = new ManagerPopupDisplay(this, managerPopupInterval, helperPopupInterstitial, helperMoreappsDisplay);
		}

		factory = new LightFactory(this);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		isActivityCreatedForFirstTime = (icicle == null);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		isShakeEnabled = mPrefs.getBoolean(getString(R.string.key_service_enabled), false);
		// Sensitivity defaults to 10 on a scale of 0 to SEEKMAX; it is written back in onPause.
		sensibilityShake = mPrefs.getInt("sensibility", 10);
		autoLightOnStart = mPrefs.getBoolean("autoflash", false);
		mTorchMode = mPrefs.getBoolean("torchmode", true);
		// Without an LED the stored torch mode is overridden, so screen mode is the only choice.
		if (shouldDisableLED) {
			mTorchMode = false;
		}
		mustShowRepairLayout = mPrefs.getBoolean("must_show_repair", true);

		// Runs before soundPlayer exists, so here it only refreshes the alarm through
		// AlarmReceiver.
		switchService();

		// Handler on the main looper, used to push UI updates from switchOnOffClicked, the battery
		// receiver and the camera retry.
		mHandler = new Handler(Looper.getMainLooper());

		Clock.setupClock(this);

		mPreview = (FrameLayout) findViewById(R.id.previewTorch);
		mIvtop = (ImageView) findViewById(R.id.ivbloctop);
		mViewbottom = (ImageView) findViewById(R.id.ivblocdown);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.sdrawer);
		imageViewLedOnOff = (ImageView) findViewById(R.id.ivmainbt);
		imageViewEnableSound = (ImageView) findViewById(R.id.ivsound);
		imageViewAutoStart = (ImageView) findViewById(R.id.ivauto);
		imageViewSwitch = (ImageView) findViewById(R.id.ivswitch);
		mIvSettings = (ImageView) findViewById(R.id.ivsettings);
		mIvmoreapps = (ImageView) findViewById(R.id.ivmoreapps);
		layoutRepair = (LinearLayout) findViewById(R.id.layout_repair);
		buttonRepair = (Button) findViewById(R.id.button_repair);

		SeekBar seekbar = (SeekBar) findViewById(R.id.seekBar);

		ImageView ivServiceEnabled = (ImageView) findViewById(R.id.ivSwitchService);
		final ImageView ivhandle = (ImageView) findViewById(R.id.handle);
		final ImageView ivServiceBackEnabled = (ImageView) findViewById(R.id.ivSwitchServiceStatus);

		buttonRepair.setOnClickListener(this);

		// On devices without an LED the settings entry is hidden instead of wired.
		if (shouldDisableLED) {
			mIvSettings.setVisibility(View.GONE);
		}
		else {
			mIvSettings.setOnClickListener(this);
		}

		imageViewLedOnOff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is flipped before switchOnOffClicked, which reads it to decide whether
				// to switch on or off.
				mFlashlightStateOn = !mFlashlightStateOn;
				if (mFlashlightStateOn) {
					soundPlayer.playLedOn();
				}
				else {
					soundPlayer.playLedOff();
				}
				switchOnOffClicked();
			}

		});

		imageViewSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Without an LED the mode cannot leave screen mode, but the tap still counts
					// as a user action for the popup manager.
					if (!shouldDisableLED) {
						mTorchMode = !mTorchMode;
						updateUISwitch();
					}
					if (managerPopupDisplay != null) {
						managerPopupDisplay.notifyOfUserAction();
					}
				}
				catch (Exception e) {
				}
			}
		});

		mIvmoreapps.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent others = new Intent(FlashLightActivity.this, OthersAppsActivity.class);
					startActivityForResult(others, REQUEST_CODE_OTHER_APPS);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		imageViewEnableSound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Flips the sound setting, then plays the change sound, which SoundPlayer
					// presumably gates on the new value.
					soundPlayer.setSound(!soundPlayer.getSound());
					imageViewEnableSound.setImageResource(soundPlayer.getSound() ? R.drawable.sonon : R.drawable.sonoff);
					soundPlayer.playSettingsSoundChanged();
				}
				catch (Exception e) {
				}
			}
		});

		imageViewAutoStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					autoLightOnStart = !autoLightOnStart;
					// Persisted at once so the next launch, via onCreate, reads the new auto-light
					// choice.
					mPrefs.edit().putBoolean("autoflash", autoLightOnStart).commit();
					imageViewAutoStart.setImageResource(autoLightOnStart ? R.drawable.autostarton : R.drawable.autostartoff);
				}
				catch (Exception e) {
				}
			}
		});

		// The seek bar is usable only while shake detection is on; its listener re-tunes a live
		// detector at every step.
		seekbar.setEnabled(isShakeEnabled);
		seekbar.setMax(SEEKMAX);
		seekbar.setProgress(sensibilityShake);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sensibilityShake = progress;
				if (shakeDetector != null) {
					shakeDetector.init(sensibilityShake, FlashLightActivity.this);
				}
			}
		});
		updateUISwitch();

		// The shake switch, its images and the drawer handlers are only wired when an LED is
		// present; otherwise the drawer is hidden.
		if (!shouldDisableLED) {
			ivServiceBackEnabled.setImageResource(isShakeEnabled ? R.drawable.shakeon : R.drawable.shakeoff);
			ivServiceEnabled.setImageResource(isShakeEnabled ? R.drawable.slideright : R.drawable.sliderleft);
			ivhandle.setImageResource(isShakeEnabled ? R.drawable.tabon : R.drawable.taboff);

			ivServiceEnabled.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						isShakeEnabled = !isShakeEnabled;
						seekbar.setEnabled(isShakeEnabled);
						ivServiceEnabled.setImageResource(isShakeEnabled ? R.drawable.slideright : R.drawable.sliderleft);
						ivServiceBackEnabled.setImageResource(isShakeEnabled ? R.drawable.shakeon : R.drawable.shakeoff);
						ivhandle.setImageResource(isShakeEnabled ? R.drawable.tabon : R.drawable.taboff);

						// The detector is created lazily the first time shaking is enabled, so it
						// may still be null elsewhere.
						if (isShakeEnabled && shakeDetector == null) {
							shakeDetector = new ShakeDetector(FlashLightActivity.this);
						}

						mPrefs.edit().putBoolean(getString(R.string.key_service_enabled), isShakeEnabled).commit();
						// SERVICE ENABLED/DISABLED
						switchService();
						if (isShakeEnabled) {
							shakeDetector.init(sensibilityShake, FlashLightActivity.this);
							shakeDetector.registerGesture();
						}
						else {
							if (shakeDetector != null) {
								shakeDetector.unregisterGesture();
							}
						}
					}
					catch (Exception e) {
					}
				}
			});

			slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {

				@Override
				public void onDrawerOpened() {
					// While the drawer is open the main controls stop taking taps; the close
					// listener re-enables them.
					enableMainUi(false);
					if (managerPopupDisplay != null) {
						managerPopupDisplay.notifyOfUserAction();
					}
					// Guards against starting a second animation thread while one is still
					// recorded.
					if (mAnimHelpThread == null) {
						mAnimHelp = true;
						mAnimHelpThread = new Thread() {

							public void run() {
								final ImageView iv = (ImageView) findViewById(R.id.shakeimge);
								boolean flag = false;
								while (mAnimHelp) {
									flag = !flag;
									try {
										int time = sensibilityShake;
										// Delay is 300 - time*200/SEEKMAX ms: sensitivity 10 gives
										// 300-66 = 234 ms, 30 gives 100 ms, and 0 is raised to 1,
										// giving 294 ms.
										if (time == 0) {
											time = 1;
										}
										Thread.sleep(300 - time * 200 / SEEKMAX);
									}
									catch (Exception e) {

									}
									// The loop keeps ticking when shaking is off but only swaps
									// the hand image when it is on; the swap is posted because
									// views must change on the UI thread.
									if (isShakeEnabled) {
										final boolean finalFlag = flag;
										iv.post(new Runnable() {

											@Override
											public void run() {
												iv.setImageResource(finalFlag ? R.drawable.handanim1 : R.drawable.handanim2);
											}
										});
									}

								}
							}
						};
						mAnimHelpThread.start();
					}
					// Opening the drawer is what registers the shake gesture; closing it
					// unregisters it again.
					if (isShakeEnabled) {

						if (shakeDetector == null) {
							shakeDetector = new ShakeDetector(FlashLightActivity.this);
						}
						shakeDetector.init(sensibilityShake, FlashLightActivity.this);
						shakeDetector.registerGesture();
					}
				}
			});

			slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {

				@Override
				public void onDrawerClosed() {

					if (managerPopupDisplay != null) {
						managerPopupDisplay.notifyOfUserAction();
					}
					// Clearing the flag ends the animation loop after its current sleep; nulling
					// the field lets the next open start a fresh thread.
					mAnimHelp = false;
					mAnimHelpThread = null;
					enableMainUi(true);
					// Closing the drawer turns a lit torch off through setTorch directly, so the
					// counter, posted UI swap and wake-lock step of switchOnOffClicked do not run
					// here.
					if (mFlashlightStateOn) {
						mFlashlightStateOn = false;
						setTorch(mFlashlightStateOn);
					}
					if (shakeDetector != null) {
						shakeDetector.unregisterGesture();
					}
				}
			});

		}
		else {
			slidingDrawer.setVisibility(View.GONE);
		}
		if (shakeDetector != null) {
			shakeDetector.unregisterGesture();
		}
	}

	/**
	 * Toggles clickability of the six main controls as a group; visibility is left unchanged.
	 */
	private void enableMainUi(boolean enabled) {
		imageViewLedOnOff.setClickable(enabled);
		imageViewEnableSound.setClickable(enabled);
		imageViewAutoStart.setClickable(enabled);
		imageViewSwitch.setClickable(enabled);
		mIvmoreapps.setClickable(enabled);
		mIvSettings.setClickable(enabled);
	}

	/**
	 * With an LED, the mode picks the bottom image, the switch image and whether the drawer shows;
	 * without one the screen-only look is always applied.
	 */
	private void updateUISwitch() {
		if (!shouldDisableLED) {
			if (mTorchMode) {
				mViewbottom.setImageResource(R.drawable.bottomledon);
				imageViewSwitch.setImageResource(R.drawable.sliderleft);
				slidingDrawer.setVisibility(View.VISIBLE);
			}
			else {
				mViewbottom.setImageResource(R.drawable.bottomscreenon);
				imageViewSwitch.setImageResource(R.drawable.slideright);
				slidingDrawer.setVisibility(View.GONE);
			}
		}
		if (shouldDisableLED) {
			mViewbottom.setImageResource(R.drawable.bottomnoled);
			imageViewSwitch.setImageResource(R.drawable.slideright);
			slidingDrawer.setVisibility(View.GONE);
		}
	}

	/**
	 * Stored "rating" values drive onStart: 21 exceeds the threshold of 20 and ends prompting for
	 * good, while 1 restarts the count from the beginning.
	 */
	private void showRateDial() {
		AlertDialog rateDialog = new AlertDialog.Builder(this).setTitle(R.string.rating_title).setIcon(R.drawable.icon).setMessage(R.string.rating_text).setPositiveButton(R.string.rating_accept, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// Accepting sets 21 before opening the store page, so even a failed launch stops
				// future prompts.
				mPrefs.edit().putInt("rating", 21).commit();

				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse("market://details?id=com.ixdalio.flashlight"));
					startActivity(intent);
				}
				catch (Exception e) {
				}
			}
		}).setNeutralButton(R.string.rating_later, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				try {
					// "Later" and cancelling both reset to 1, so the dialog returns once the
					// counter climbs back to 20.
					mPrefs.edit().putInt("rating", 1).commit();
					return;
				}
				catch (Exception e) {
				}
			}
		}).setNegativeButton(R.string.rating_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				try {
					mPrefs.edit().putInt("rating", 21).commit();
					return;
				}
				catch (Exception e) {
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				try {
					mPrefs.edit().putInt("rating", 1).commit();
					return;
				}
				catch (Exception e) {
				}
			}
		}).create();
		rateDialog.show();
	}

	/**
	 * Reads mFlashlightStateOn, already set by the caller, and brings the light, the screen layout
	 * and the wake lock in line with it.
	 */
	public void switchOnOffClicked() {

		counterShowRepairLayout++;
		// Once more than five calls have been counted, the repair hint is switched off for good;
		// with the flag false the hint never reappears.
		if (mustShowRepairLayout && counterShowRepairLayout > 5) {
			mustShowRepairLayout = false;
			mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			mPrefs.edit().putBoolean("must_show_repair", false).commit();
		}

		// In screen mode only "on" does something here, opening ScreenLightActivity with the
		// stored colour (default -1) and the banner height; "off" leaves that activity to close
		// itself.
		if (mFlashlightStateOn) {
			if (mTorchMode) {
				setTorch(true);
			}
			else {
				Intent intent = new Intent(this, ScreenLightActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("col", mPrefs.getInt("screencol", -1));
				if (bannerAdView != null) {
					intent.putExtra("adheight", bannerAdView.getHeight());
				}
				startActivityForResult(intent, REQUEST_CODE_SCREENLIGHT);
			}
		}
		else {
			if (mTorchMode) {
				setTorch(false);
			}
		}

		// The layout swap is posted to the main looper rather than applied inline, and any
		// exception in it is swallowed.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (mFlashlightStateOn) {
						// The repair hint only shows while lit and while the hint flag is still
						// set; turning off always hides it.
						if (mustShowRepairLayout) {
							layoutRepair.setVisibility(View.VISIBLE);
						}
						imageViewEnableSound.setVisibility(View.GONE);
						imageViewAutoStart.setVisibility(View.GONE);
						imageViewSwitch.setVisibility(View.GONE);
						slidingDrawer.setVisibility(View.GONE);
						mViewbottom.setVisibility(View.GONE);
						imageViewLedOnOff.setImageResource(R.drawable.poweron);

						mIvtop.setImageResource(R.drawable.topon);
					}
					else {
						layoutRepair.setVisibility(View.GONE);
						imageViewLedOnOff.setImageResource(R.drawable.poweroff);
						mIvtop.setImageResource(R.drawable.topoff);
						mViewbottom.setVisibility(View.VISIBLE);
						imageViewEnableSound.setVisibility(View.VISIBLE);
						imageViewAutoStart.setVisibility(View.VISIBLE);
						imageViewSwitch.setVisibility(View.VISIBLE);
						// The drawer is restored only when an LED exists, matching the hidden
						// drawer set up in onCreate.
						if (!shouldDisableLED) {
							slidingDrawer.setVisibility(View.VISIBLE);
						}
					}
				}
				catch (Exception e) {
				}
			}
		});
		// Wake lock work runs off the main thread, under the activity's lock. While on, at most one
		// screen-bright lock is held (mWl guards against a second); turning off releases it and
		// clears the field so the next "on" can acquire again.
		new Thread() {

			public void run() {
				synchronized (FlashLightActivity.this) {
					if (mFlashlightStateOn) {
						if (mWl == null) {
							try {
								mWl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
								mWl.acquire();
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else {
						if (mWl != null) {
							try {
								mWl.release();
							}
							catch (Exception e) {
							}
							mWl = null;
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Lighting needs the camera permission; if it is missing this call only asks for it, with
	 * request code 123, and does not switch on the light.
	 */
	public void setTorch(boolean torchEnabled) {
		if (torchEnabled) {
			if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 123);
			}
			else {
				setTorchOn();
			}
		}
		else {
			setTorchOff();
		}
	}

	/**
	 * Both helpers delegate to the light built in onResume, so they require onResume to have run
	 * first.
	 */
	public void setTorchOn() {
		abstractLight.startFlashAsync();
	}

	public void setTorchOff() {
		abstractLight.stopFlashAsync();
	}

	/**
	 * Saves sound settings when a player exists, then has AlarmReceiver refresh its alarm for the
	 * current preferences.
	 */
	private synchronized void switchService() {

		if (soundPlayer != null) {
			soundPlayer.saveData();
		}
		AlarmReceiver alarmReceiver = new AlarmReceiver();
		alarmReceiver.updateAlarm(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bannerAdView != null) {
			bannerAdView.resume();
		}
		activityVisible = true;
		// A new SoundPlayer and light are built on every resume because onPause destroys and
		// releases the previous ones.
		soundPlayer = new SoundPlayer(this);
		soundPlayer.initialize();
		abstractLight = factory.createSelectedLight();
		// The activity is both the callback target and listener; onCameraUnavailable retries this
		// same call.
		abstractLight.initAsync(mPreview, this, this);
		if (isShakeEnabled) {
			if (shakeDetector != null) {
				shakeDetector.init(sensibilityShake, this);
			}
		}

		imageViewEnableSound.setImageResource(soundPlayer.getSound() ? R.drawable.sonon : R.drawable.sonoff);
		// Auto-light fires only on the first resume after a fresh creation; otherwise any leftover
		// fragment tagged "dialog" is removed.
		if (autoLightOnStart && isActivityCreatedForFirstTime) {
			mFlashlightStateOn = true;
			switchOnOffClicked();
		} else {
			// Remove any leftover dialog fragment
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				android.app.Fragment prevFragment = getFragmentManager().findFragmentByTag("dialog");
				if (prevFragment != null) {
					fragmentTransaction.remove(prevFragment).commit();
				}
			}
			else {
				android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				android.support.v4.app.Fragment prevFragment = getSupportFragmentManager().findFragmentByTag("dialog");
				if (prevFragment != null) {
					fragmentTransaction.remove(prevFragment).commit();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// mInit makes the rating count advance once per activity instance, not on every start:
		// reads 1 through 19 are incremented, and reading 20 shows the dialog.
		if (!mInit) {
			mInit = true;
			int rate = mPrefs.getInt("rating", 1);
			if (rate == DIALOG_RATE_NUMBER_TIMES_TO_SHOW) {
				showRateDial();
			}
			else if (rate < DIALOG_RATE_NUMBER_TIMES_TO_SHOW) {
				mPrefs.edit().putInt("rating", rate + 1).commit();
			}
		}
		imageViewAutoStart.setImageResource(autoLightOnStart ? R.drawable.autostarton : R.drawable.autostartoff);

		// The receiver is registered here and dropped in onPause, which also nulls the filter so
		// the next onStart registers again; ACTION_BATTERY_CHANGED is sticky, so the gauge fills
		// at once.
		if (mIntentFilter == null) {
			createBatteryReceiver();
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(mIntentReceiver, mIntentFilter);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Torch mode is saved and the detector cleaned only when the activity is really finishing,
		// not on every stop.
		if (this.isFinishing()) {
			try {
				if (mPrefs != null) {
					mPrefs.edit().putBoolean("torchmode", mTorchMode).commit();
				}
				if (shakeDetector != null) {
					shakeDetector.clean();
					shakeDetector = null;
				}

			}
			catch (Exception e) {
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bannerAdView != null) {
			bannerAdView.pause();
		}
		if (mIntentReceiver != null) {
			unregisterReceiver(mIntentReceiver);
		}
		mIntentReceiver = null;
		mIntentFilter = null;
		activityVisible = false;
		isActivityCreatedForFirstTime = false;
		// The light and sound player are released first; the later switchOnOffClicked with the
		// state forced off then resets the layout and the wake lock.
		abstractLight.releaseAsync();
		soundPlayer.destroy();
		if (shakeDetector != null) {
			shakeDetector.unregisterGesture();
		}
		if (mPrefs != null) {
			mPrefs.edit().putInt("sensibility", sensibilityShake).commit();
		}
		// Pausing always leaves the flashlight off, so coming back never finds it lit.
		mFlashlightStateOn = false;
		switchOnOffClicked();

		// Stops the help animation; the thread ends after its current sleep.
		mAnimHelp = false;
		if (mAnimHelpThread != null) {
			mAnimHelpThread = null;
		}
		try {
			if (slidingDrawer.isOpened()) {
				// The drawer close is posted, so the close listener runs after onPause returns.
				slidingDrawer.post(new Runnable() {

					@Override
					public void run() {
						slidingDrawer.close();

					}
				});
			}
		}
		catch (Exception e) {
		}
		// Locks the same monitor as the wake-lock thread of switchOnOffClicked, so the lock is
		// released even if that thread has not run yet.
		synchronized (this) {
			if (mWl != null) {
				try {
					mWl.release();
				}
				catch (Exception e) {
				}
				mWl = null;
			}
		}
	}

	@Override
	protected void onDestroy() {

		// Ad objects are destroyed before super.onDestroy; both are null when advertising is
		// disabled.
		if (managerPopupDisplay != null) {
			managerPopupDisplay.destroy();
		}
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}

		super.onDestroy();
	}

	private void updateBatteryLevel() {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					// Maps a percentage to ten images: 57 gives 5, showing bat6; 100 gives 10,
					// clamped to 9 so a full battery shows bat10.
					int lev = mCurBattLevel / 10;
					if (lev == 10) {
						lev = 9;
					}
					ImageView iv = (ImageView) findViewById(R.id.ivbattery);
					switch (lev) {
					case 0:
						iv.setImageResource(R.drawable.bat1);
						break;
					case 1:
						iv.setImageResource(R.drawable.bat2);
						break;
					case 2:
						iv.setImageResource(R.drawable.bat3);
						break;
					case 3:
						iv.setImageResource(R.drawable.bat4);
						break;
					case 4:
						iv.setImageResource(R.drawable.bat5);
						break;
					case 5:
						iv.setImageResource(R.drawable.bat6);
						break;
					case 6:
						iv.setImageResource(R.drawable.bat7);
						break;
					case 7:
						iv.setImageResource(R.drawable.bat8);
						break;
					case 8:
						iv.setImageResource(R.drawable.bat9);
						break;
					case 9:
						iv.setImageResource(R.drawable.bat10);
						break;

					}
				}
				catch (Exception e) {

				}
			}
		});
	}

	private void createBatteryReceiver() {
		if (mIntentReceiver == null) {
			mIntentReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
						int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
						int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
						// Converts the raw level to a percentage, e.g. level 45 on scale 50 gives
						// 90; the image update is posted to the main looper.
						mCurBattLevel = (rawlevel * 100) / scale;
						updateBatteryLevel();
					}
				}
			};
		}
	}

	/**
	 * Results from the preferences, screen-light and other-apps screens are all ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	/**
	 * Back first closes an open drawer, which fires its close listener, and only leaves the
	 * activity when the drawer is shut.
	 */
	@Override
	public void onBackPressed() {
		if (slidingDrawer != null && slidingDrawer.isOpened()) {
			slidingDrawer.close();
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * A shake plays a sound, vibrates for 300 ms and toggles the light through setTorch, skipping
	 * switchOnOffClicked and its UI and wake-lock steps.
	 */
	@Override
	public void onShakeDetected() {
		try {
			soundPlayer.playShakeDetected();
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			int duration = 300; // in milliseconds
			vibrator.vibrate(duration);

			mFlashlightStateOn = !mFlashlightStateOn;
			setTorch(mFlashlightStateOn);
		}
		catch (Exception e) {
			if (AdFactory.LOG) {
				Log.d(TAG, "FlashLightActivity.onShakeDetected: Exception turning flashlight on");
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onClick(View v) {
		// Shared handler for the repair and settings buttons, told apart by identity with the
		// stored views.
		if (v.equals(buttonRepair)) {
			Intent intent = new Intent(this, ActivityRepairSelect.class);
			startActivity(intent);
		}
		else if (v.equals(mIvSettings)) {
			try {
				Intent it = new Intent(this, PreferencesActivity.class);
				startActivityForResult(it, REQUEST_CODE_PREFERENCES);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLEDUndetected() {
	}

	/**
	 * Retries light setup after 1.5 s, but only while the activity is still visible; the retry
	 * passes null as the last argument, unlike onResume.
	 */
	@Override
	public void onCameraUnavailable() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (activityVisible) {
					// Retry initializing the light
					abstractLight.initAsync(mPreview, FlashLightActivity.this, null);
				}
			}
		}, 1500);
	}
}
