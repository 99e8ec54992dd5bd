/*
 * Runs as a foreground service that listens for shake gestures and, in torch mode, switches the
 * light on or off with each shake, hosting the light in a tiny overlay window while it is lit.
 * Each start command with an intent reloads settings from the default shared preferences, replaces
 * the shake detector and makes sure one background polling thread exists. That thread holds a
 * screen wake lock while the light is on, plays reminder beeps and triggers auto-stop. It stops
 * the service when the detector is cleared, when its sleep fails, or once the keyguard no longer
 * restricts input. The thread and the shake callback share mShakeDetector, mLightOn and the two
 * timestamps without further locking.
 */
package com.ixdalio.flashlight.flash_light;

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
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixdalio.flashlightlibrepair.light_manager.LogC;
import com.ixdalio.flashlight.R;
import com.ixdalio.flashlightlibrepair.light_manager.LightFactory;
import com.ixdalio.flashlightlibrepair.lights.AbstractLight;

public class FlashLightService extends Service implements ShakeDetector.IsShakeDetected {

    final String TAG = "FlashLight";

    private ShakeDetector mShakeDetector;

    public static final long vibrateNormal = 300;
	/**
	 * Minutes the wake lock is kept after the light goes off: 0.5 * 60000 gives 30000 ms.
	 */
	private static final double wakeLockDurationMinutes = 0.5;

    /**
     * Passed to ShakeDetector.init; read from the "sensibility" preference with a default of 10.
     */
    private int mSensibility;

    /**
     * Only when true does a shake toggle the light; otherwise onShakeDetected just vibrates.
     */
    private boolean mTorchMode;

    private boolean mReminder;
    private int mReminderMins;
    /**
     * Reset when the light turns on and after each reminder beep, so beeps repeat every
     * mReminderMins while the light stays on.
     */
    private long mLightOnStartTime;
    private boolean mLightOn;

    private boolean mAutoStop;
    /**
     * Reset when the light turns on and at each auto-stop, measuring how long the light has been
     * lit.
     */
    private long mLightAutoStopTime;
    private int mAutoStopMins;

    private KeyguardManager mKeyguardManager;

    private static final long millissecondsInOneMinute = 60000;

	private PowerManager powerManager;

    @Override
    public void onCreate() {
        super.onCreate();
        LogC.d("onCreate flashlight service");

		// Create the player
		soundPlayer = new SoundPlayer(this);
		// One player serves the whole service lifetime and is released in onDestroy.
		soundPlayer.initialize();

        final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Notification notification;
        // Below API 16 the notification reopens FlashLightActivity; from API 16 on it opens this
        // app's system settings page instead.
        if (currentapiVersion < 16) {
            Intent showTaskIntent = new Intent(this, FlashLightActivity.class);
            showTaskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                    0,
                    showTaskIntent,
                    0);

            notification = new NotificationCompat.Builder(this)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.shake_active)).build();
            notification.contentIntent = contentIntent;
        } else {
            String myPackageName = "package:com.ixdalio.flashlight";
            Intent showTaskIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            showTaskIntent.setData(Uri.parse(myPackageName));
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                    0,
                    showTaskIntent,
                    0);
            notification = new NotificationCompat.Builder(this)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.shake_active)).build();

        }

        // Running in the foreground with this notification keeps the service listening while no
        // activity is shown.
        startForeground(72528, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);

        //quando il servizio viene riavviato dal sistema in quanto rimosso per mancanza di memoria
        //onStartCommand() verrà chiamato con il comando null. Questo comando dà un segnale di ri-startare il servizio (da dove è stato interrotto)
        return START_STICKY;
    }

    /**
     * A null intent, which START_STICKY delivers on a system restart, loads nothing and starts
     * neither a detector nor a thread.
     */
    public void handleCommand(Intent intent) {

        LogC.d("Handle command service flashlight");

        if (intent != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            //SET SENSIBILITY IN WRAPPER
            mSensibility = sharedPref.getInt("sensibility", 10);

            mTorchMode = sharedPref.getBoolean("torchmode", true);

            mReminder = sharedPref.getBoolean("REMINDER", false);
            String mReminderMinsStr = sharedPref.getString("TIME_REMINDER", "5");
            // Minute settings are stored as strings, so "5" becomes 5; a non-numeric value makes
            // parseInt throw NumberFormatException.
            mReminderMins = Integer.parseInt(mReminderMinsStr);

            mAutoStop = sharedPref.getBoolean("AUTOSTOPLED", false);
            String mAutoStopMinsStr = sharedPref.getString("TIME_AUTOSTOPLED", "10");
            mAutoStopMins = Integer.parseInt(mAutoStopMinsStr);

            LogC.i("Remind=" + Boolean.toString(mReminder) + ",RemindMinutes=" + Integer.toString(mReminderMins) + ",Stop=" + Boolean.toString(mAutoStop) + ",StopMinutes=" + Integer.toString(mAutoStopMins));

            mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // A detector from an earlier start command stops listening before it is replaced.
            if (mShakeDetector != null) {
                mShakeDetector.clean();
            }
            mShakeDetector = new ShakeDetector(getApplicationContext());
            //SET SENSIBILITY DETECTION HERE
            mShakeDetector.init(mSensibility, this);

            // The detector is assigned before registerSensor, because the polling loop runs only
            // while mShakeDetector is non-null and would exit at once otherwise.
            mShakeDetector.registerGesture();

            registerSensor();

        }
    }

    /**
     * Synchronized, and it starts a thread only while backgroundThread is null; that field is
     * never cleared, so one service instance starts at most one thread.
     */
    private synchronized void registerSensor() {

        LogC.i("Register sensor: starting a new thread");

        if (backgroundThread == null) {
            backgroundThread = new Thread() {
                @Override
                public void run() {

                    // Starts at thread launch, so the 30-second release countdown also covers a
                    // wake lock never taken.
                    long lastTimeLedWasOnAndWakeLockAcquired = System.currentTimeMillis();//Inizializzazione
                    PowerManager.WakeLock wl = null;
                    while (mShakeDetector != null) {
                        //L'oggetto shake detector è fondamentale per il funzionamento del servizio: se diventa null il servizio si ferma.

                        LogC.d("Thread running. KeyGuard is " + (mKeyguardManager != null ? "not null" : "null") + " and restricted mode is " + ((mKeyguardManager != null && !mKeyguardManager.inKeyguardRestrictedInputMode()) ? "not active" : "active"));

                        // Checked about every 800 ms, so the reminder and auto-stop times are
                        // accurate only to within one poll.
                        if (mLightOn) {
                            //Se il led è acceso bisogna mantenere attivo il processo attraverso il wake lock: se non è ancora stato acquisito lo si acquisisce.
                            if (mReminder)
                                if (System.currentTimeMillis() - mLightOnStartTime > (mReminderMins * millissecondsInOneMinute)) {
                                    // With mReminderMins 5, a beep plays on the first poll after
                                    // more than 300000 ms, and the timer restarts from then.
                                    mLightOnStartTime = System.currentTimeMillis();

                                    try {
                                        LogC.d("Play reminding sound");
                                        soundPlayer.playAlertBeep();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            if (mAutoStop)
                                if (System.currentTimeMillis() - mLightAutoStopTime > (mAutoStopMins * millissecondsInOneMinute)) {
                                    LogC.d("Auto stop");
                                    mLightAutoStopTime = System.currentTimeMillis();
                                    // With mAutoStopMins 10, after more than 600000 ms this
                                    // simulated shake finds mLightOn true and turns the light off,
                                    // running on the polling thread.
                                    onShakeDetected();
                                }

                            lastTimeLedWasOnAndWakeLockAcquired = System.currentTimeMillis();

                            // The wake lock is created and acquired once per lit period, and kept
                            // until the light has been off for the release delay.
                            if (wl == null) try {
                                wl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
                                wl.acquire();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            //Se il led è spento bisogna controllare se è passato abbastanza tempo per rilasciare il wake lock e consumare meno batteria possibile; se lo è si rilascia.
                            long timeElapsedWakeLockNotReleased = (System.currentTimeMillis() - lastTimeLedWasOnAndWakeLockAcquired) / millissecondsInOneMinute;
                            LogC.d("Wakelock " + (wl != null ? "not null" : "null") + " , " + Double.toString((double) timeElapsedWakeLockNotReleased));
                            // For example, if the light goes off at time T, the lock is released
                            // on the first poll after T + 30000 ms.
                            if (wl != null && (System.currentTimeMillis() - lastTimeLedWasOnAndWakeLockAcquired) > (wakeLockDurationMinutes * millissecondsInOneMinute)) {
                                try {
                                    wl.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                wl = null;
                            }
                        }

                        // A null keyguard manager never ends the loop here; only an unrestricted
                        // keyguard does.
                        if (mKeyguardManager != null && !mKeyguardManager.inKeyguardRestrictedInputMode())
                            break;

                        try {
                            Thread.sleep(800);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An interrupted sleep ends the loop, which releases the lock and
                            // stops the service.
                            break;
                        }
                    }
                    LogC.i("Service flashlight, releasing WL and stopping service.");

                    if (wl != null) wl.release();
                    // stopSelf leads to onDestroy, which unregisters the detector and removes the
                    // overlay.
                    stopSelf();
                }
            };
            backgroundThread.start();
        }
    }

    /**
     * Setting mShakeDetector to null here ends the polling loop at its next check and makes later
     * shake callbacks do nothing.
     */
    private synchronized void unregisterSensor() {

        LogC.i("Unregister sensor");

        removePreview();

        if (mShakeDetector != null) {
            mShakeDetector.unregisterGesture();
            mShakeDetector.clean();
            mShakeDetector = null;
        }

        mKeyguardManager = null;

        if (mTorchMode)
            mLightOn = false;

    }

    /**
     * Acts only when both the overlay and the light object exist; frameLayout is nulled in finally
     * even if stopping fails, so the next shake builds a fresh overlay.
     */
    private void removePreview() {

        LogC.i("Remove preview");

        // Remove the preview
        if (frameLayout != null && abstractLight != null) {
            try {
                abstractLight.stopFlashAsync();
                abstractLight.releaseAsync();

				soundPlayer.playLedOff();

                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.removeView(frameLayout);

            } catch (Exception e) {
                // Nothing
            } finally {
                frameLayout = null;
            }
        }
    }

    //Riceve l'esito positivo dalla classe che si occupa di riconoscere lo scuotimento
    @Override
    public void onShakeDetected() {

        LogC.i("onShakeDetected:start");

        // A null detector means the service is shutting down, so late callbacks are ignored.
        if (mShakeDetector != null) {
            try {
                Vibrator vibe = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibe.vibrate(vibrateNormal);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mTorchMode) {
                // Each shake flips the state: the light goes on if it was off and off if it was
                // on.
                mLightOn = !mLightOn;

                if (mLightOn) {

                    soundPlayer.playLedOn();

                    mLightOnStartTime = System.currentTimeMillis();
                    mLightAutoStopTime = System.currentTimeMillis();


                    //              LIGHT START CODE

                    if (frameLayout == null)
                        try {
                            // The light is initialized with this layout as its container, so the
                            // layout has to exist before initAsync runs.
                            frameLayout = new FrameLayout(this);

                            // Creating the API implementation for the light control
                            abstractLight = this.factory.createSelectedLight();
                            abstractLight.initAsync(frameLayout, this, null);
                            abstractLight.startFlashAsync();

                            // Show the preview
                            // Create layout params for the parent container (self)
                            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                                    1, 1, // Width and height - small as can be
                                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                                    // Never takes focus or touches
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                    PixelFormat.TRANSLUCENT
                            );

                            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                            // The 1x1 untouchable, unfocusable system overlay gives the light's
                            // view a window while no activity is on screen.
                            windowManager.addView(frameLayout, mParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    //              END LIGHT START CODE


                } else {

                    soundPlayer.playLedOff();

                    removePreview();

                }

            }
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogC.i("Service flashlight: onDestroy");
        unregisterSensor();

		soundPlayer.destroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }



    private AbstractLight abstractLight;
    /**
     * createSelectedLight chooses the light implementation each time the light is turned on.
     */
    LightFactory factory = new LightFactory(this);




    private FrameLayout frameLayout;

    /**
     * The polling thread started by registerSensor.
     */
    private Thread backgroundThread;


	private SoundPlayer soundPlayer;
}
