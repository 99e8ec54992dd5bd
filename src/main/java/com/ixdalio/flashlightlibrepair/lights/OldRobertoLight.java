/*
 * Switches a phone's camera flash on and off as a torch through the legacy android.hardware.Camera
 * API, with fallbacks for older devices. startFlash opens a back camera, and setCamera probes the
 * device once to choose a flash strategy and a set of LED helpers. startCamPreview then applies
 * the flash and focus parameters, starts the preview and switches on each helper that passed its
 * probe. Some devices get flash mode "on" driven by autofocus pulses instead of torch mode, one
 * group through a background loop thread. stopFlash and stopCamera undo this in reverse order, and
 * the strategy flags are static, so they carry over to later instances in the same process.
 */
package com.ixdalio.flashlightlibrepair.lights;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.ixdalio.flashlightlibrepair.light_manager.ExceptionCameraUnavailable;
import com.ixdalio.flashlightlibrepair.light_manager.LogC;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.List;

public class OldRobertoLight extends AbstractLight {

    private static final String FLASH_MODE_ON = "on";
    private static final String FLASH_MODE_OFF = "off";
    private static final String FLASH_MODE_TORCH = "torch";
    private static final String FOCUS_MODE_INFINITY = "infinity";

    /**
     * Both flags are static, so once setCamera sets one to true on any instance it stays true for
     * every later instance. Together they choose flash mode "on" with autofocus pulses instead of
     * torch mode.
     */
    private static boolean mUseOffAutoFocus = false;
    private static boolean mUseCancelAutoFocus = false;

    /**
     * Focus mode that startCamPreview applies. Null leaves the camera's default focus mode alone.
     * It is static and only written inside setCamera's one-time setup.
     */
    private static String FOCUSMODE = null;

    private SurfaceView mPreview;
    /**
     * Volatile because the cancel-autofocus loop thread reads it while stopCamera, on another
     * thread, releases the camera and clears it.
     */
    private volatile Camera mCamera;
    private Handler mHandler;
    /**
     * Written by stopCamera and read by the loop thread in startModeCancelAutoFocus, so it must be
     * volatile for the loop to see the stop.
     */
    private volatile boolean mStopCam;
    /**
     * Makes the device probing in setCamera run once per instance, even if setCamera is called
     * again.
     */
    private boolean mInit;

    /**
     * Each helper stays non-null only if its isSupported probe passed. startCamPreview and
     * stopCamera skip any helper that is null.
     */
    private HtcLedFlashlight mHtcLedFlashlight = null;
    private MotorolaFlashLight mMotorolaFlashLight = null;
    private LGLedFlashlight mLGLedFlashlight = null;
    private FlashlightBrightness mFlashlightBrightness;

    /**
     * Cache for the model checks. Only a positive match is cached, so a non-matching device
     * re-checks the Build strings on each call.
     */
    private boolean mIsGalaxyAce = false;
    private boolean mIsGalaxyTab = false;


    /**
     * The handler is bound to the main looper, so preview visibility changes run on the UI thread
     * even when startFlash and stopFlash are called from a worker thread.
     */
    @Override
    public void init(SurfaceView surfaceView, Context context, LightCallback callback) {
        LogC.d("OldRobertoLight: init");
        mPreview = surfaceView;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void startFlash() throws ExceptionCameraUnavailable {
        LogC.d("OldRobertoLight: start");
        // On an already open camera in autofocus-flash mode, a repeated start fires one more flash
        // pulse instead of reopening the camera. Any error from that pulse is ignored.
        if (mCamera != null && mPreview != null && isModeAutofocus()) {
            try {
                LogC.d("OldRobertoLight: starting mode auto focus");
                startModeAutoFocus();
            } catch (Exception e) {
                // do nothing
            }
            return;
        } else {
            // If the camera is already open and the autofocus mode is off, this branch does
            // nothing.
            if (mCamera == null) {
                try {
                    LogC.d("OldRobertoLight: selecting camera");
                    mCamera = selectSmallestBackCamera();
                    LogC.d("OldRobertoLight: setting camera");
                    setCamera(mCamera);
                    // The post returns at once, so startCamPreview below runs without waiting for
                    // the preview surface to become visible.
                    mHandler.post(new Runnable() {
                        public void run() {
                            LogC.d("OldRobertoLight: setting preview visibility to true");
                            mPreview.setVisibility(View.VISIBLE);
                        }
                    });
                    LogC.d("OldRobertoLight: starting preview");
                    startCamPreview();
                } catch (Exception e) {
                    // A failure at any step (opening, probing or starting the preview) releases
                    // the camera before reporting that it is unavailable.
                    release();
                    reportExceptionCameraUnavailable();
                }
            }
        }
    }

    @Override
    public void stopFlash() throws ExceptionCameraUnavailable {
        if (mCamera != null) {
            try {
                mHandler.post(new Runnable() {
                    public void run() {
                        try {
                            mPreview.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            // Do nothing.
                        }

                    }
                });
                // stopCamera turns the flash off, stops the preview, releases the camera, sets
                // mCamera to null and switches the vendor helpers off.
                stopCamera();
                try {
                    mCamera.release();
                } catch (Exception e) {
                    // do nothing
                }
                mCamera = null;
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Releases the camera without resetting the flash parameters or touching the helpers.
     * startFlash uses it when opening fails.
     */
    public void release() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public boolean isModeAutofocus() {
        return mUseOffAutoFocus;
    }

    /**
     * Stores the camera, then on the first call only probes which LED helpers work and which flash
     * strategy to use. The probes of some helpers switch the LED on and off briefly to test it.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
        if (!mInit) {
            mInit = true;
            // A device matching the first manufacturer check gets only its own sysfs helper. Every
            // other device may also get the three-byte helper when the second check matches, and
            // always tries the reflective service helper and the generic brightness file.
            if (Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
                mHtcLedFlashlight = new HtcLedFlashlight();
                if (!mHtcLedFlashlight.isSupported()) {
                    mHtcLedFlashlight = null;
                }
            } else {
                if (Build.MANUFACTURER.equalsIgnoreCase("LGE")) {
                    mLGLedFlashlight = new LGLedFlashlight();
                    if (!mLGLedFlashlight.isSupported()) {
                        mLGLedFlashlight = null;
                    }
                }

                mMotorolaFlashLight = new MotorolaFlashLight();
                if (!mMotorolaFlashLight.isSupported()) {
                    mMotorolaFlashLight = null;
                }

                mFlashlightBrightness = new FlashlightBrightness();
                if (!mFlashlightBrightness.isSupported()) {
                    mFlashlightBrightness = null;
                }
            }

            // The model check decides only the flag here. The flag is static and is never reset to
            // false.
            if (isLGE()) {
                mUseCancelAutoFocus = true;
            }

            if (isGalaxyTab() || isGalaxyAce()) {
                mUseOffAutoFocus = true;
            }

            // If "infinity" is not listed, FOCUSMODE keeps whatever value it already had, which is
            // null unless an earlier instance set it.
            List<String> list_FocusModes = mCamera.getParameters().getSupportedFocusModes();

            for (int i = 0; i < list_FocusModes.size(); i++) {
                if (list_FocusModes.get(i).equals(FOCUS_MODE_INFINITY)) {
                    FOCUSMODE = FOCUS_MODE_INFINITY;
                }
            }

            // For these devices, any infinity setting is cleared, so startCamPreview leaves the
            // focus mode untouched.
            if (isLGE() || skipModeInfinity()) {
                FOCUSMODE = null;
            }
        }
    }

    public void stopCamera() {
        // Set first, so the cancel-autofocus loop thread stops issuing calls before the camera is
        // released below.
        mStopCam = true;
        if (mCamera != null) {
            // Autofocus-flash devices get one last on, autofocus, cancel, off cycle. The finally
            // block forces the flash off even if a step throws.
            if (mUseOffAutoFocus) {
                try {
                    setFlashModeON();
                    mCamera.autoFocus(null);
                    mCamera.cancelAutoFocus();
                    setFlashModeOff();
                } catch (Exception e) {
                } finally {
                    setFlashModeOff();
                }
                // For a device on the tab list, the method returns here. The parameter reset, the
                // release and the helper switch-off below are skipped, and mCamera stays set.
                if (mIsGalaxyTab) {
                    return;
                }
            }
            if (mUseCancelAutoFocus) {
                try {
                    mCamera.cancelAutoFocus();
                } catch (Exception e) {
                } finally {
                    setFlashModeOff();
                }
            }
            // A camera that rejects these calls is still released.
            try {
                Parameters params = mCamera.getParameters();
                params.setFlashMode(FLASH_MODE_OFF);
                mCamera.setParameters(params);
                mCamera.stopPreview();
            } catch (Exception e) {
                // do nothing
            }
            mCamera.release();
            mCamera = null;
        }

        // The helpers are switched off whether or not a camera was open.
        if (mHtcLedFlashlight != null) {
            mHtcLedFlashlight.setOn(false);
        }
        if (mMotorolaFlashLight != null) {
            mMotorolaFlashLight.setLight(false);
        }
        if (mLGLedFlashlight != null) {
            mLGLedFlashlight.setOn(false);
        }
        if (mFlashlightBrightness != null) {
            mFlashlightBrightness.setPower(false);
        }
    }


    /**
     * Runs on the thread started by startCamPreview. An exception from a released camera, for
     * example, ends the loop silently. The repeated null checks re-read the volatile field because
     * stopCamera may clear it between two calls.
     */
    public void startModeCancelAutoFocus() {
        try {
            setFlashModeON();
            mCamera.autoFocus(null);
            mCamera.cancelAutoFocus();
            // Keep cycling autofocus so the flash stays lit until the camera is stopped
            while (mCamera != null && !mStopCam) {
                if (mCamera != null) {
                    mCamera.autoFocus(null);
                }
                if (mCamera != null) {
                    mCamera.cancelAutoFocus();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Gives one flash pulse: flash on, one autofocus with no callback, then flash off. Exceptions
     * propagate to the caller. In startFlash's first branch they are ignored, while from
     * startCamPreview they reach startFlash's catch, which releases the camera.
     */
    public void startModeAutoFocus() {
        setFlashModeON();
        if (mCamera == null) {
            return;
        }
        mCamera.autoFocus(null);
        setFlashModeOff();
    }

    /**
     * mStopCam is reset so that a loop started after an earlier stop can run. When the HTC-path
     * helper exists, the flash mode is left unchanged. Otherwise a device with either autofocus
     * flag gets "on" and any other device gets "torch".
     */
    public void startCamPreview() {
        if (mCamera == null) {
            return;
        }
        mStopCam = false;
        Parameters params = mCamera.getParameters();
        if (mHtcLedFlashlight == null) {
            params.setFlashMode((mUseOffAutoFocus || mUseCancelAutoFocus)
                    ? FLASH_MODE_ON
                    : FLASH_MODE_TORCH);
        }

        if (FOCUSMODE != null) {
            params.setFocusMode(FOCUSMODE);
        }
        // The parameters must be applied before startPreview. In autofocus-flash mode the first
        // pulse fires right after the preview starts.
        mCamera.setParameters(params);
        mCamera.startPreview();
        if (mUseOffAutoFocus) {
            startModeAutoFocus();
        }

        // The cancel-autofocus loop runs on its own thread until stopCamera sets mStopCam, so the
        // light worker stays free for the stop and the vendor LED helpers below switch on now.
        if (mUseCancelAutoFocus) {
            new Thread(new Runnable() {
                public void run() {
                    startModeCancelAutoFocus();
                }
            }).start();
        }

        // The helpers are switched on after the camera preview, so a device can light its LED
        // through the camera, a helper, or both.
        if (mHtcLedFlashlight != null) {
            mHtcLedFlashlight.setOn(true);
        }
        if (mMotorolaFlashLight != null) {
            mMotorolaFlashLight.setLight(true);
        }
        if (mLGLedFlashlight != null) {
            mLGLedFlashlight.setOn(true);
        }
        if (mFlashlightBrightness != null) {
            mFlashlightBrightness.setPower(true);
        }

    }


    /**
     * Writes "off" only when the camera reports a flash mode. A null flash mode leaves the
     * parameters untouched. Errors are ignored, so callers in finally blocks cannot throw from
     * here.
     */
    private void setFlashModeOff() {
        if (mCamera != null) {
            try {
                Parameters params = mCamera.getParameters();
                if (params != null && params.getFlashMode() != null) {
                    params.setFlashMode(FLASH_MODE_OFF);
                    mCamera.setParameters(params);
                }
            } catch (Exception e) {
                // Do nothing.
            }
        }
    }

    /**
     * Same as setFlashModeOff but sets "on". Used just before an autofocus call to fire the flash.
     */
    private void setFlashModeON() {
        if (mCamera != null) {
            try {
                Parameters params = mCamera.getParameters();
                if (params != null && params.getFlashMode() != null) {
                    params.setFlashMode(FLASH_MODE_ON);
                    mCamera.setParameters(params);
                }
            } catch (Exception e) {
                // Do nothing.
            }
        }
    }

    /**
     * Matches exact model strings, one case-insensitive model, or device substrings, without
     * checking the manufacturer. For example, a device name containing "aloha" matches.
     */
    private boolean isLGE() {
        String model = android.os.Build.MODEL;
        String device = android.os.Build.DEVICE;

        return (model.equals("VS910 4G")
                || model.equals("LG-MS910")
                || model.equalsIgnoreCase("apex")
                || model.equals("US740")
                || device.contains("aloha")
                || device.equalsIgnoreCase("apex"));
    }

    /**
     * Requires both the manufacturer string and the device substring, so the same device name from
     * another manufacturer does not match.
     */
    private boolean skipModeInfinity() {
        String device = android.os.Build.DEVICE;

        return (Build.MANUFACTURER.equalsIgnoreCase("Samsung") &&
                (device.contains("SGH-T679")));
    }

    private boolean isGalaxyAce() {
        if (mIsGalaxyAce) {
            return true;

        }

        String device = android.os.Build.DEVICE;

        // The device names are matched by substring, so a name that only contains one of these
        // entries still counts.
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")
                && (device.contains("S5830")
                || device.contains("SGH-T679")
                || device.contains("S5820")
                || device.contains("S5838")
                || device.contains("SCH-I579")
                || device.contains("SCH-I589"))) {
            mIsGalaxyAce = true;
            return true;

        }
        return false;
    }

    /**
     * Drives the LED by writing a numeric brightness string to a sysfs file. mWriteError is
     * static, so after one missing file or failed write, isSupported returns false for every
     * instance in the process.
     */
    public static class FlashlightBrightness {

        private static final String TAG = "OldRobertoLight$FlashlightBrightness";

        private final String PATH = "/sys/class/leds/flashlight/brightness";

        private static final String LED_OFF = "0";
        private static final String LED_ON_DEFAULT = "125";

        private static boolean mWriteError = false;

        private File mFile;
        private boolean mPowerOn = false;
        private String mLedLevel = LED_ON_DEFAULT;


        public FlashlightBrightness() {
            try {
                mFile = new File(PATH);
            } catch (Exception e) {
                // do nothing
            }
        }

        /**
         * Probing writes LED_OFF, so a successful probe also leaves the LED off. The result is
         * true only when the file exists and that write raised no error.
         */
        public boolean isSupported() {

            if (mWriteError) {
                return false;
            }

            if (mFile == null) {
                return false;
            }

            boolean supported = mFile.exists();

            if (supported) {

                setLedLevel(LED_OFF);

                if (mWriteError) {
                    supported = false;
                    return supported;
                }
            }

            return supported;
        }

        /**
         * Writes mLedLevel when powering on and LED_OFF otherwise. mPowerOn records the last
         * request, even if the write fails.
         */
        public void setPower(boolean powerOn) {
            mPowerOn = powerOn;
            setLedLevel(mPowerOn ? mLedLevel : LED_OFF);
        }

        /**
         * Creates a fresh File for each write. Failures only set mWriteError and never throw, so
         * setPower gives no sign of a failed write.
         */
        private void setLedLevel(String ledLevel) {

            File file = new File(PATH);
            if (!file.exists()) {
                mWriteError = true;
                return;
            }

            BufferedWriter writer = null;
            try {
                try {
                    writer = new BufferedWriter(new java.io.FileWriter(file));
                    writer.write(ledLevel);
                } catch (Exception e) {
                    mWriteError = true;
                }
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }
        }
    }

    /**
     * Switches the LED by writing a three-byte payload to a fixed sysfs device file. The payloads
     * are built once in the static block below.
     */
    public static class LGLedFlashlight {

        private static final String TAG = "OldRobertoLight$LGLedFlashlight";

        private static final String PATH = "/sys/bus/i2c/devices/3-0028/flash";
        private static byte[] SET_ON;
        private static byte[] SET_OFF;

        static {
            SET_ON = new byte[3];
            SET_ON[0] = '1';
            SET_ON[1] = '0';
            SET_ON[2] = '0';

            SET_OFF = new byte[3];
            SET_OFF[0] = '0';
            SET_OFF[1] = '0';
            SET_OFF[2] = '0';
        }

        private boolean mIsON;
        private File mFile;

        /**
         * Static. Once a probe finds the file missing or not writable, every later instance
         * reports unsupported without checking again.
         */
        private static boolean mSupported = true;

        public LGLedFlashlight() {
            try {
                mFile = new File(PATH);
            } catch (Exception e) {
                // do nothing
            }
        }

        public boolean isOn() {
            return mIsON;
        }

        /**
         * Each call opens a new stream, replacing the file's contents. mIsON changes only after
         * the write and close both succeed, so a failure keeps the previous state.
         */
        public void setOn(boolean on) {
            if (mFile == null) {
                return;
            }
            try {
                FileOutputStream writer = new FileOutputStream(mFile);
                writer.write(on ? SET_ON : SET_OFF);
                writer.close();

                mIsON = on;
            } catch (Exception e) {
                // do nothing
            }
        }

        /**
         * Checks only that the file exists and is writable. Unlike the other helpers, it writes
         * nothing to test the LED.
         */
        public boolean isSupported() {
            if (!mSupported) {
                return false;
            }

            if (mFile == null) {
                return false;
            }
            mSupported = mFile.exists() && mFile.canWrite();

            return mSupported;
        }

    }

    private boolean isGalaxyTab() {
        if (mIsGalaxyTab) {
            return true;
        }

        String device = android.os.Build.DEVICE;

        // Mixes substring matches with exact equality, so for the names compared with equals, a
        // longer device string does not match.
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")
                && (device.contains("P1000")
                || device.equals("SC-01C")
                || device.equals("SCH-I800")
                || device.equals("SPH-P100")
                || device.contains("SHW-M180")
                || device.equals("SGH-I987")
                || device.equals("SGH-T849"))) {
            mIsGalaxyTab = true;
            return true;
        }
        return false;
    }

    /**
     * Switches the LED by writing the ON or OFF brightness string to a sysfs file and can read the
     * value back to confirm it.
     */
    public static class HtcLedFlashlight {

        private static final String TAG = "OldRobertoLight$HtcLedFlashlight";

        private static final String PATH =
                "/sys/devices/platform/flashlight.0/leds/flashlight/brightness";
        private static final String ON = "126";
        private static final String OFF = "0";

        private File mFile;


        private static boolean mNotSupported;

        public HtcLedFlashlight() {
            try {
                mFile = new File(PATH);
            } catch (Exception e) {
                // do nothing
            }
        }

        /**
         * Any non-empty value other than "0" counts as on. For example, "126" gives true, "0"
         * gives false, and a failed read gives null and false.
         */
        public boolean isOn() {
            String val = readValue();
            return (val != null && val.length() > 0 && !OFF.equals(val));
        }

        public void setOn(boolean on) {
            writeValue(on ? ON : OFF);
        }

        /**
         * Returns the first line with whitespace trimmed. An empty file makes readLine return
         * null, and the resulting exception is caught, so the method returns null.
         */
        private String readValue() {
            BufferedReader fis = null;
            try {
                fis = new BufferedReader(new FileReader(mFile));
                String result = fis.readLine().trim();
                return result;
            } catch (Exception e) {
                // Do nothing.
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        // Do nothing.
                    }
                }
            }

            return null;
        }

        /**
         * Returns false on a failed write. setOn ignores the result, so failures only show up
         * through isOn.
         */
        private boolean writeValue(String newValue) {
            FileWriter fos = null;
            try {
                fos = new FileWriter(mFile);
                fos.write(newValue);
            } catch (Exception e) {
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        // Do nothing.
                    }
                }
            }

            return true;
        }

        /**
         * A round trip: write ON, read it back, write OFF. Only a negative result is cached in the
         * static flag, so a supported device probes, and flashes the LED, on each call.
         */
        public boolean isSupported() {
            if (mNotSupported) {
                return false;
            }

            if (mFile == null) {
                return false;
            }

            boolean supported = mFile.exists();

            if (supported) {

                setOn(true);
                supported = isOn();
                setOn(false);
            }

            mNotSupported = !supported;

            return supported;
        }
    }

    /**
     * Reaches a hidden system "hardware" service through reflection: ServiceManager.getService,
     * then the stub's asInterface, then the proxy's flashlight getter and setter. A failure
     * anywhere in this chain leaves setFlashlightEnabled null, which the other methods treat as
     * unavailable.
     */
    public static class MotorolaFlashLight {

        private static final String TAG = "OldRobertoLight$MotorolaFlashLight";

        private Object svc = null;
        private Method setFlashlightEnabled = null;
        private Method getFlashlightEnabled = null;

        private static boolean mNotSupported;

        public MotorolaFlashLight() {
            try {
                Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
                Method getService = serviceManagerClass.getMethod("getService", String.class);
                Object obj = getService.invoke(null, "hardware");
                Class<?> hardwareServiceBinderClass =
                        Class.forName("android.os.IHardwareService$Stub");
                Method asInterface =
                        hardwareServiceBinderClass.getMethod("asInterface", IBinder.class);
                svc = asInterface.invoke(null, (IBinder) obj);
                Class<?> hardwareServiceProxyClass = svc.getClass();
                getFlashlightEnabled =
                        hardwareServiceProxyClass.getMethod("getFlashlightEnabled");
                setFlashlightEnabled =
                        hardwareServiceProxyClass
                                .getMethod("setFlashlightEnabled", boolean.class);
            } catch (Exception e) {
                setFlashlightEnabled = null;
            }
        }

        /**
         * Enables the light, reads the state back, and disables it again only when confirmed. The
         * boxed result is compared with equals(true). Any failure or mismatch sets the static
         * flag, so later instances skip the probe.
         */
        public boolean isSupported() {
            if (mNotSupported) {
                return false;
            }

            if (setFlashlightEnabled == null) {
                mNotSupported = true;
                return false;
            }

            boolean supported = false;
            try {
                setFlashlightEnabled.invoke(svc, true);
                supported = getFlashlightEnabled.invoke(svc).equals(true);
                if (supported) {
                    setFlashlightEnabled.invoke(svc, false);
                } else {
                    mNotSupported = true;
                }
            } catch (Exception e) {
                mNotSupported = true;
                supported = false;
            }

            return supported;
        }

        /**
         * Does nothing when the reflective setup failed. Errors from the service call are ignored.
         */
        public void setLight(boolean on) {
            if (setFlashlightEnabled == null) {
                return;
            }

            try {
                setFlashlightEnabled.invoke(svc, on);
            } catch (Exception e) {
                // do nothing
            }
        }

    }

    /**
     * A fixed label for this light implementation.
     */
    @Override
    public String getName() {
        return "OldVersion";
    }

}
