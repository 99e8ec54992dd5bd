/*
 * Base for flashlight strategies that drive the legacy android.hardware.Camera. Subclasses supply
 * init, startFlash, stopFlash and release. The async wrappers queue these as runnables on one
 * static executor with a single thread, so they run in submission order away from the caller's
 * thread. Each Future is pushed on the shared tasks stack, and releaseAsync cancels all of them
 * before it queues the release. The start and stop runnables toggle isLightOn so that repeated
 * start or stop requests are skipped, and init failures reach the LightCallback on the main
 * looper.
 */
package com.ixdalio.flashlightlibrepair.lights;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.ixdalio.flashlightlibrepair.light_manager.ExceptionCameraUnavailable;
import com.ixdalio.flashlightlibrepair.light_manager.ExceptionNoLEDDetected;
import com.ixdalio.flashlightlibrepair.light_manager.LogC;

import java.io.IOException;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbstractLight {

    /**
     * Set and read by subclasses from the executor thread. It is volatile so a reference written
     * on one thread is seen on another, for example after the executor is recreated with a new
     * thread.
     */
    protected volatile Camera camera;
    /**
     * Changed only by the runnables below, which all run on the executor's one thread.
     */
    private boolean isLightOn = false;
    protected LightCallback listener;

    public interface LightCallback {
        void onCameraUnavailable();
        void onLEDUndetected();
    }

    /**
     * Static, so every light instance shares one queue: a task queued by one light runs before
     * later tasks of any other light.
     */
    public static ExecutorService backgroundThread = Executors.newSingleThreadExecutor();
    /**
     * Holds the Futures of tasks submitted by all instances; finished entries stay here until
     * removeAllPendingTasks empties the stack.
     */
    public static Stack<Future> tasks = new Stack<>();

    /**
     * Cancels each stored Future with interruption, so queued tasks never start and a running one
     * gets an interrupt; cancelling a Future that is already done has no effect. The stack ends up
     * empty either way.
     */
    public static void removeAllPendingTasks() {

        if (backgroundThread != null && !backgroundThread.isTerminated() || !backgroundThread.isShutdown()) {
            while (!tasks.empty()) {
                tasks.pop().cancel(true);
            }
        }
        tasks.clear();
    }


    /**
     * Select the smallest of the supported picture sizes (from {@link Camera.Parameters#getSupportedPictureSizes()})
     * found in the back camera and use it as preview size.
     * @return the opened Camera instance
     * @throws ExceptionCameraUnavailable if the camera service could not be connected.
     */
    private Camera.Size selectedSize;
    public Camera selectSmallestBackCamera() throws ExceptionCameraUnavailable {
        Camera cameraTemp = null;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            // Takes the first back-facing camera by id; if there is none, the no-argument
            // Camera.open() below is tried instead.
            for (int id = 0; id < numberOfCameras; id++) {
                Camera.getCameraInfo(id,cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraTemp = Camera.open(id);
                    break;
                }
            }

            if(cameraTemp == null) {
                cameraTemp = Camera.open();
            }

            // The size is picked once per instance and cached in selectedSize, so later opens
            // reuse it without scanning the list again.
            if (selectedSize == null) {
                Camera.Parameters parameters = cameraTemp.getParameters();
                List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
                Camera.Size selected = null;
                for (int i = 0; i < sizes.size(); i++) {
                    if (selected == null) {
                        selected = sizes.get(i);
                    } else {
                        // A candidate replaces the current choice only when both its width and
                        // height are strictly smaller. Example: for 4000x3000, 1920x1080, 640x480
                        // the choice moves 4000x3000 to 1920x1080 to 640x480, while 2000x800 never
                        // beats 1920x1080 because its width is larger.
                        if (selected.width > sizes.get(i).width && selected.height > sizes.get(i).height) {
                            selected = sizes.get(i);
                        }
                    }
                }

                // An empty size list leaves selected null: the preview size keeps the camera
                // default and nothing is cached, so the next call scans again.
                if (selected != null) {
                    parameters.setPreviewSize(selected.width, selected.height);
                    cameraTemp.setParameters(parameters);
                    selectedSize = selected;
                }
            }

            else {
                Camera.Parameters parameters = cameraTemp.getParameters();
                parameters.setPreviewSize(selectedSize.width, selectedSize.height);
                cameraTemp.setParameters(parameters);
            }

            return cameraTemp;


        } catch (RuntimeException e) {
            // Only the camera-service connection failure, matched by its exact message, becomes
            // ExceptionCameraUnavailable; any other RuntimeException is swallowed and whatever
            // camera was opened, possibly null, is returned.
            if ("Fail to connect to camera service".equals(e.getMessage())) {
                throw new ExceptionCameraUnavailable(null);
            }
            if ("setParameters failed".equals(e.getMessage())) {
                // parameters could not be applied; the opened camera is still returned
            }
        }
        return cameraTemp;
    }

    public abstract String getName();

    protected boolean isLightOn() {
        return isLightOn;
    }

    /**
     * Runs on the executor thread through InitRunnable, after initAsync has already attached the
     * surface to the layout on the calling thread.
     */
    public abstract void init(SurfaceView surfaceView,Context context, LightCallback listener) throws IOException, ExceptionCameraUnavailable, ExceptionNoLEDDetected;

    public abstract void startFlash() throws ExceptionCameraUnavailable;

    public abstract void stopFlash() throws ExceptionCameraUnavailable;

    public abstract void release();

    /**
     * Adding the SurfaceView to the layout changes the view hierarchy, so this belongs on the main
     * thread. The listener is stored here as well, so the report methods can reach it later.
     */
    public void initAsync(final FrameLayout frameLayout, final Context context, final LightCallback listener) {
        LogC.d("initAsync:enter");
        // A dead or missing executor is replaced by a pool with a fixed single thread and an
        // unbounded queue. The 10-second keep-alive does not apply to that core thread, because
        // core threads are not timed out by default.
        if (backgroundThread == null || backgroundThread.isTerminated() || backgroundThread.isShutdown()) {

            // use thread pool executor
            backgroundThread = new ThreadPoolExecutor(1, 1,
                    10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            LogC.d("initAsync:new pool thread");
        }
        this.listener = listener;
        // A new surface is created for each init call and handed to the subclass's init through
        // the runnable.
        final SurfaceView surfaceView = new SurfaceView(context);
        if (frameLayout != null)
            frameLayout.addView(surfaceView);
        InitRunnable initRunnable = new InitRunnable(surfaceView, context, listener);
        LogC.d("initAsync: adding init task");
        tasks.add(backgroundThread.submit(initRunnable));

    }

    /**
     * Queues startFlash behind any earlier task; the runnable skips the call if the light is
     * already marked on.
     */
    public void startFlashAsync() {

        if (backgroundThread == null || backgroundThread.isTerminated() || backgroundThread.isShutdown()) {
            backgroundThread = new ThreadPoolExecutor(1, 1,
                    10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }

        StartRunnable startRunnable = new StartRunnable();
        tasks.add(backgroundThread.submit(startRunnable));
    }

    public void stopFlashAsync() {

        if (backgroundThread == null || backgroundThread.isTerminated() || backgroundThread.isShutdown()) {
            backgroundThread = new ThreadPoolExecutor(1, 1,
                    10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }

        StopRunnable stopRunnable = new StopRunnable();
        tasks.add(backgroundThread.submit(stopRunnable));
    }

    /**
     * Pending tasks are cancelled first, so a queued start cannot run after release; the release
     * is then queued as the next task.
     */
    public void releaseAsync() {
        removeAllPendingTasks();

        if (backgroundThread == null || backgroundThread.isTerminated() || backgroundThread.isShutdown()) {
            backgroundThread = new ThreadPoolExecutor(1, 1,
                    10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        ReleaseRunnable releaseRunnable = new ReleaseRunnable();


        tasks.add(backgroundThread.submit(releaseRunnable));
    }

    private class InitRunnable implements Runnable {

        private SurfaceView surface;
        private Context context;
        private LightCallback listener;

        public InitRunnable(SurfaceView surface, Context context, LightCallback listener) {
            this.surface = surface;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // Marks the light off before init, so a later StartRunnable will call startFlash.
                isLightOn = false;
                LogC.d("InitRunnable, run: initiating");
                init(surface, context, listener);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ExceptionCameraUnavailable e) {
                e.printStackTrace();
                reportExceptionCameraUnavailable();
            } catch (ExceptionNoLEDDetected e) {
                e.printStackTrace();
                reportExceptionLEDUndetected();
            }


        }



    }

    protected void reportExceptionCameraUnavailable() {
        // Posting to the main looper makes the callback run on the UI thread. The listener field
        // is read when the post runs, so the latest one set by initAsync is used.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCameraUnavailable();
                }
            }
        });
    }
    protected void reportExceptionLEDUndetected() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLEDUndetected();
                }
            }
        });
    }

    private class StopRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // The flag is cleared before stopFlash, so the light counts as off even if
                // stopFlash throws.
                if (isLightOn) {
                    isLightOn = false;
                    stopFlash();
                }
            } catch (ExceptionCameraUnavailable e) {
                e.printStackTrace();
            }
        }
    }

    private class StartRunnable implements Runnable {
        @Override
        public void run() {
            try {
                if (!isLightOn) {
                    // The flag is set before startFlash, so a failed start still counts as on, and
                    // later starts are skipped until a stop, init or release clears it.
                    isLightOn = true;
                    startFlash();
                }
            } catch (ExceptionCameraUnavailable e) {
                e.printStackTrace();
            }
        }
    }

    private class ReleaseRunnable implements Runnable {
        @Override
        public void run() {
                // Cleared so that a start queued after release calls startFlash again.
                isLightOn = false;
                release();
            }
    }

}
