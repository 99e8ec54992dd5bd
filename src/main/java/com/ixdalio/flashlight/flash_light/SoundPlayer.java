/*
 * Holds the app's click, shake, settings and beep sounds as MediaPlayer instances, plus the
 * sound-on flag stored as sound in the DATA preferences. initialize must run before any play call,
 * because it reads the flag and creates the players; destroy saves the flag and releases them.
 * Each play method starts a new thread that takes the shared lock before starting its player, so a
 * start never runs while destroy is releasing. A released player is skipped because its field is
 * null. Every play method except playAlertBeep does nothing when sound is off.
 */
package com.ixdalio.flashlight.flash_light;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.ixdalio.flashlight.ApplicationFlashLight;
import com.ixdalio.flashlight.R;

public class SoundPlayer {
    private static final String TAG = "FlashLightService";
    private Context context;

    // sound status
    private boolean soundOn;

    // sounds
    private MediaPlayer soundLedOn;
    private MediaPlayer soundLedOff;
    private MediaPlayer soundShakeDetected;
    private MediaPlayer soundSettingsSoundChanged;
    private MediaPlayer alertBeep;


    public Object lock = new Object();        // lock for playing sounds, to avoid concurrent calls

    public SoundPlayer(Context context) {
        // Uses ApplicationFlashLight.context rather than the constructor argument, which is not
        // stored.
        this.context = ApplicationFlashLight.context;
    }

    public void initialize() {
        // get sound status from prefs
        updateData();

        // create all sound objects
        soundLedOn = MediaPlayer.create(context, R.raw.click_on);
        soundLedOff = MediaPlayer.create(context, R.raw.click_off);
        soundShakeDetected = MediaPlayer.create(context, R.raw.shake);
        soundSettingsSoundChanged = MediaPlayer.create(context, R.raw.snd);
        alertBeep = MediaPlayer.create(context, R.raw.beep);
    }

    public void saveData() {
        if (context != null) {
            // Same file, key and mode that ScreenLightActivity reads, so the flag written here
            // controls its off-button click.
            SharedPreferences pref = context.getSharedPreferences("DATA", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor ed = pref.edit();
            ed.putBoolean("sound", soundOn);
            ed.commit();
        }
    }

    public void updateData() {
        SharedPreferences pref = context.getSharedPreferences("DATA", Context.MODE_MULTI_PROCESS);
        // Defaults to true, so sound is on until a false value has been saved.
        soundOn = pref.getBoolean("sound", true);
    }

    // Clean the sounds
    public void destroy() {
        synchronized (lock) {
            // The flag is saved before the players are released, so a setSound change persists.
            saveData();

            // clean the sounds
            if (soundLedOn != null) {
                soundLedOn.release();
                soundLedOn = null;
            }

            if (soundLedOff != null) {
                soundLedOff.release();
                soundLedOff = null;
            }

            if (soundShakeDetected != null) {
                soundShakeDetected.release();
                soundShakeDetected = null;
            }

            if (soundSettingsSoundChanged != null) {
                soundSettingsSoundChanged.release();
                soundSettingsSoundChanged = null;
            }

            if (alertBeep != null) {
                alertBeep.release();
                alertBeep = null;
            }

        }
    }

    /**
     * Changes only the in-memory flag, which reaches preferences when saveData or destroy runs.
     */
    public void setSound(boolean enabled) {
        soundOn = enabled;
    }

    public boolean getSound() {
        return soundOn;
    }

    public void playLedOn() {
        if (soundOn) {
            // Playing on a separate thread means the caller never waits for the lock while destroy
            // holds it.
            new Thread() {
                public void run() {
                    synchronized (lock) {
                        if (soundLedOn != null) {
                            soundLedOn.start();
                        }
                    }
                }
            }.start();
        }
    }

    public void playLedOff() {
        if (soundOn) {
            new Thread() {
                public void run() {
                    synchronized (lock) {
                        if (soundLedOff != null) {
                            soundLedOff.start();
                        }
                    }
                }
            }.start();
        }
    }

    public void playShakeDetected() {
        if (soundOn) {
            new Thread() {
                public void run() {
                    synchronized (lock) {
                        if (soundShakeDetected != null) {
                            soundShakeDetected.start();
                        }
                    }
                }
            }.start();
        }

    }

    public void playSettingsSoundChanged() {
        if (soundOn) {
            new Thread() {
                public void run() {
                    synchronized (lock) {
                        if (soundSettingsSoundChanged != null) {
                            soundSettingsSoundChanged.start();
                        }
                    }
                }
            }.start();
        }
    }

    public void playAlertBeep() {
        // Unlike the other play methods, the alert beep ignores soundOn and always plays while its
        // player exists.
        new Thread() {
            public void run() {
                synchronized (lock) {
                    if (alertBeep != null) {
                        alertBeep.start();
                    }
                }
            }
        }.start();
    }
}
