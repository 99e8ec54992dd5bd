/*
 * Shake-to-toggle torch that runs while the screen is on but still locked. StateScreenReceiver
 * starts the service, and the first usable start command reads the preferences, registers the
 * ShakeDetector and starts one polling thread. Each shake flips mLightOn and either adds a 1×1
 * overlay window hosting the selected light or removes it. Every 800 ms the polling thread beeps
 * reminders and fires auto-stop while the light is on, and holds a wake lock during that time.
 * Once the keyguard stops restricting input, the thread ends, releases the lock and calls
 * stopSelf. The shake callback and the polling thread share the light state and timer fields.
 */
package com.ixdalio.flashlight.services;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.flashlightlibrepair.light_manager.LogC;
import com.ixdalio.flashlight.R;
import com.ixdalio.flashlight.flash_light.FlashLightActivity;
import com.ixdalio.flashlight.flash_light.ShakeDetector;
import com.ixdalio.flashlight.flash_light.SoundPlayer;
import com.ixdalio.flashlightlibrepair.light_manager.LightFactory;
import com.ixdalio.flashlightlibrepair.lights.AbstractLight;

public class FlashLightService extends Service implements ShakeDetector.IsShakeDetected {

	/**
	 * While this is non-null the polling loop keeps running; unregisterSensor sets it to null,
	 * which ends the loop.
	 */
	private ShakeDetector mShakeDetector;
	private KeyguardManager mKeyguardManager;
	private boolean mLightOn;
	public static final long vibrateNormal = 300L;
	/**
	 * Set once per service instance, so later start commands do not reread the preferences or
	 * register a second detector.
	 */
	private boolean gestureRegistred = false;

	private boolean mTorchMode;
	private int mSensibility;
	private SoundPlayer soundPlayer;
	private static final String WAKE_LOCK_TAG = "flashlight:flashlightservice";
	private boolean mReminder;
	private int mReminderMins;
	/**
	 * The reminder timer. It is reset at switch-on and again after each beep, so reminders repeat
	 * every mReminderMins.
	 */
	private long mLightOnStartTime;
	private boolean mAutoStop;
	private int mAutoStopMins;
	private PowerManager powerManager;
	/**
	 * The auto-stop timer. It is set at switch-on and measured separately from the reminder timer.
	 */
	private long mLightAutoStopTime;
	/**
	 * The wake lock is held for half a minute after the light goes off: 0.5 × 60 × 1000 = 30,000
	 * ms.
	 */
	private final static double wakeLockDurationMinutes = 0.5d;
	private final static long millissecondsInOneMinute = 1 * 60 * 1000;

	private AbstractLight abstractLight;
	private FrameLayout frameLayout;
	private Thread backgroundThread;
	LightFactory factory = new LightFactory(this);
	@Override
	public void onCreate() {
		super.onCreate();
		LogC.d("FlashLightService", "FlashLightService.onCreate: soundPlayer=" + soundPlayer);
		// Initialization of the sound player is deferred. A helper thread posts it back through a
		// Handler created here on the calling thread, so init runs in a later message rather than
		// inside onCreate.
		if (soundPlayer == null) {
			// waiting for a handler to wrap initialization
			final Handler handler = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							init();
						}
					});
				}
			}).start();
		}
	}

	private void init() {
		LogC.i("IDMOBILE","FlashLightService.init");
		soundPlayer = new SoundPlayer(this);
		soundPlayer.initialize();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogC.i("IDMOBILE","FlashLightService.onStartCommand");
		// Comes before handleCommand because on O and later this service is started with
		// startForegroundService and must go foreground promptly.
		startForeground();

		handleCommand(intent);
		
		// After a kill, a sticky restart can deliver a null intent, and handleCommand ignores a
		// null intent.
		return START_STICKY;
	}

	public void handleCommand(Intent intent) {
		LogC.d("FlashLightService", "FlashLightService.handleCommand: gestureRegistred=" + gestureRegistred+" intent="+intent);
		// Returns early on a null intent from a sticky restart, or when the gesture was already
		// registered by an earlier command.
		if (intent == null || gestureRegistred) {
			return;
		}
		// read parameters
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSensibility = mPrefs.getInt("sensibility", 10);
		mTorchMode = mPrefs.getBoolean("torchmode", true);
		
		mReminder = mPrefs.getBoolean("REMINDER", false);
		// The minute values are stored as strings; a non-numeric value throws
		// NumberFormatException and nothing is registered.
		mReminderMins = Integer.parseInt(mPrefs.getString("TIME_REMINDER", "5"));
		mAutoStop = mPrefs.getBoolean("AUTOSTOPLED", false);
		mAutoStopMins = Integer.parseInt(mPrefs.getString("TIME_AUTOSTOPLED", "10"));
		LogC.i("FlashLightService","Remind="+Boolean.toString(mReminder)+",RemindMinutes="+Integer.toString(mReminderMins)+",Stop="+Boolean.toString(mAutoStop)+",StopMinutes="+Integer.toString(mAutoStopMins));

		// Create the keyguard manager ; needed to check screen status :
		// locked, unlocked
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// used for reminder and auto stop
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		mShakeDetector = new ShakeDetector(getApplicationContext());
		mShakeDetector.init(mSensibility, this);
		mShakeDetector.registerGesture();
		// Must follow the detector setup, because the polling loop's condition reads
		// mShakeDetector and would exit at once if it were still null.
		registerSensor();
		gestureRegistred = true;

	}

	private synchronized void registerSensor() {
		LogC.i("FlashLightService","Register sensor: starting a new thread");
		// backgroundThread is never cleared, so each service instance starts at most one polling
		// thread.
		if (backgroundThread==null)
		{
			backgroundThread = new Thread() {
				public void run() {
					long lastWakeLockAquireTime = System.currentTimeMillis();
					PowerManager.WakeLock lastWakeLock = null;
						while (mShakeDetector != null) {
							LogC.d("FlashLightService","Thread running. KeyGuard is "+(mKeyguardManager != null ? "not null": "null" ) +" and restricted mode is "+ (mKeyguardManager != null && !mKeyguardManager.inKeyguardRestrictedInputMode()? "not active" : "active"));
								if(mLightOn){
									// Example: with mReminderMins 5 the limit is 5 × 60,000 =
									// 300,000 ms (int times long, so long math). After 5 minutes
									// lit, a beep plays and the timer restarts.
									if(mReminder && (System.currentTimeMillis() - mLightOnStartTime) > (mReminderMins * millissecondsInOneMinute) ){
										mLightOnStartTime=System.currentTimeMillis();
										try {
											LogC.d("FlashLightService","Play reminding sound");
											soundPlayer.playAlertBeep();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// Calls the shake handler while mLightOn is true, so it
									// toggles the light off the same way a shake does, including
									// the vibration.
									if(mAutoStop && (System.currentTimeMillis() - mLightAutoStopTime) > (mAutoStopMins * millissecondsInOneMinute) ){
										LogC.d("FlashLightService","Auto stop");
										mLightAutoStopTime=System.currentTimeMillis();
										onShakeDetected();
									}
									// Refreshed on every lit poll, so the 30-second release
									// countdown starts from the last poll with the light on.
									lastWakeLockAquireTime = System.currentTimeMillis();
									// Acquired only once. The flags keep the screen fully on and
									// wake it; ON_AFTER_RELEASE delays the screen timeout after
									// release.
									if (lastWakeLock == null ) {
										try {
											lastWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP |PowerManager.ON_AFTER_RELEASE, WAKE_LOCK_TAG);
											lastWakeLock.acquire();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								else
								{
									// Both operands are long, so the division truncates before the
									// conversion; for example, 45,000 ms logs as 0.0.
									LogC.d("FlashLightService","Wakelock "+(lastWakeLock != null ? "not null": "null" ) +" , "+ Double.toString((System.currentTimeMillis() - lastWakeLockAquireTime)/millissecondsInOneMinute) );
									// Example: the light goes off at time T. The first unlit poll
									// more than 30,000 ms after T's last lit poll releases the
									// lock.
									if ((lastWakeLock != null )&& ((System.currentTimeMillis() - lastWakeLockAquireTime) > (60d*wakeLockDurationMinutes*1000l)) ){
										// release Wakelock
										try {
											lastWakeLock.release();
										} catch (Exception e) {
											e.printStackTrace();
										}
										lastWakeLock=null;
									}
								}
								// screen unlocked, stop it !
								if (mKeyguardManager != null && !mKeyguardManager.inKeyguardRestrictedInputMode()) {
									// The device is unlocked, so the torch is no longer needed;
									// the loop exits to the cleanup below.
									break;
								} else {
									try {
										// The poll interval of 800 ms sets how precisely the
										// reminder, auto-stop and wake-lock release are timed.
										Thread.sleep(800);
									} catch (Exception e) {
										// sleep interrupted; exit thread
										e.printStackTrace();
										break;
									}
								}
						}
					// release Wakelock
					LogC.i("FlashLightService","Service flashlight, releasing WL and stopping service.");
					// The same release runs whether the loop ended on unlock, on an interrupt, or
					// because the detector was cleared.
					if (lastWakeLock != null) {
						lastWakeLock.release();
					}
					// Stopping here leads to onDestroy, which unregisters the detector and frees
					// the sound player.
					stopSelf();
				}
			};
			backgroundThread.start();
		}
	}

	private synchronized void unregisterSensor() {
		LogC.i("FlashLightService","Unregister sensor");
		// The light and overlay go first, while soundPlayer still exists for the off sound.
		removePreview();
		if (this.mShakeDetector != null) {
			mShakeDetector.unregisterGesture();
			mShakeDetector.clean();
			mShakeDetector = null;
		}

		mKeyguardManager = null;

		// Only torch mode uses mLightOn, so only torch mode resets it.
		if (mTorchMode)
			mLightOn = false;
	}

	private void removePreview() {
		LogC.i("FlashLightService","Remove preview");
		// Needs both objects. frameLayout is cleared in finally even if stopping or removal
		// throws, so the next switch-on builds a new overlay.
		if (frameLayout!=null && abstractLight != null) {
			try {
				LogC.i("FlashLightService","Turning OFF async");
				abstractLight.stopFlashAsync();
				abstractLight.releaseAsync();
				soundPlayer.playLedOff();
				WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
				mWindowManager.removeView(frameLayout);
			}
			catch (Exception e)
			{
				// what to do, we want to stop all...
			}
			finally {
				frameLayout = null;
			}
		}
	}

	@Override
	public void onShakeDetected() {
		LogC.i("FlashLightService","onShakeDetected:start");
		// Shakes that arrive after unregisterSensor, or an auto-stop once the detector is gone,
		// are ignored here.
		if (this.mShakeDetector != null) {
			try {
				Vibrator vibrate = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
				vibrate.vibrate(vibrateNormal);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside torch mode a shake only vibrates.
			if(mTorchMode)
				{
					mLightOn = !mLightOn;
					if (mLightOn) {
						soundPlayer.playLedOn();
						mLightOnStartTime=System.currentTimeMillis();
						mLightAutoStopTime=System.currentTimeMillis();
						// turn ON
						if (frameLayout==null ){
							try {
								LogC.i("FlashLightService","Turning ON async");
								frameLayout = new FrameLayout(this);
								abstractLight = factory.createSelectedLight();
								abstractLight.initAsync(frameLayout, this, null);
								abstractLight.startFlashAsync();
								// A 1×1 window that never takes focus or touches. It keeps the
								// screen on and shows over the lock screen, giving the light a
								// view to attach to.
								WindowManager.LayoutParams param = new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
										WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
												WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
												|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);
								WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
								windowManager.addView(frameLayout, param);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}						
					} else
					{
						// turn OFF
						soundPlayer.playLedOff();
						removePreview();
					}
				}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onDestroy() {
		super.onDestroy();

		LogC.i("FlashLightService","Service flashlight: onDestroy");
		// Comes before soundPlayer is destroyed because removePreview plays the off sound through
		// it.
		unregisterSensor();

		soundPlayer.destroy();
		soundPlayer = null;

	}

	@Override
	public IBinder onBind(Intent intent) {
		LogC.i("IDMOBILE","FlashLightService.onBind");
		return null;
	}

	/**
	 * Posted to the gesture channel. Tapping the notification opens the app's system details page.
	 */
	private Notification getNotificationApi16() {
		Notification notification;
		Intent details = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		details.setData(Uri.parse("package:com.ixdalio.flashlight"));
		PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, details, 0);
		notification = new NotificationCompat.Builder(getApplicationContext(), GestureNotificationChannelCreator.GESTURE_CHANNEL_ID)
				.setContentIntent(pending)
				.setSmallIcon(R.drawable.ic_flashlight_black)
				.setWhen(0)
				.setShowWhen(false)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.shake_active))
				.setCategory(NotificationCompat.CATEGORY_SERVICE)
				.setOngoing(true)
				.setAutoCancel(false).build();
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		return notification;
	}

	/**
	 * Returns null unless the notification checkbox preference is set. In that case
	 * startForeground skips promotion.
	 */
	private Notification getNotificationLegacy() {
		Notification notification = null;
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (mPrefs.getBoolean(getString(R.string.key_checkbox_notif),false)) {
			Intent notificationIntent = new Intent(this, FlashLightActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			notification = builder
					.setContentIntent(intent).setSmallIcon(R.drawable.icon)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.shake_active)).build();
			notification.contentIntent = intent;
		}
		return notification;
	}

	private void startForeground() {
		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "ServiceDailyNotification.startForeground+");
		}

		Notification notification;
		// The legacy builder is used only before Jelly Bean; later versions always get the
		// channel-based notification.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			notification = getNotificationLegacy();
		} else {
			notification = getNotificationApi16();
		}

		if (notification != null) {

			// Creates the channel first so that on O and later the notification has a channel to
			// be posted to.
			GestureNotificationChannelCreator.create(this);

			startForeground(GestureNotificationChannelCreator.GESTURE_NOTIFICATION_ID, notification);
		}
	}
}
