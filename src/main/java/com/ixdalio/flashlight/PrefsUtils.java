/*
 * Mirrors three service settings from the default SharedPreferences into a small private file
 * named "service" and reads them back. writePrefIntoFile must run first. Each reader rereads the
 * whole file and looks for marker text in it, so a missing file reads as empty, giving both flags
 * false and an interval of 10 minutes.
 */
package com.ixdalio.flashlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PrefsUtils {

    /**
     * Markers end with a comma so fields stay apart in the file. "service_disabled," does not
     * contain "service_enabled," (and likewise for restart), so a plain contains check tells them
     * apart.
     */
    private static final String SERVICE_ENABLED = "service_enabled,";
    private static final String SERVICE_DISABLED = "service_disabled,";
    private static final String RESTART_ENABLED = "restart_enabled,";
    private static final String RESTART_DISABLED = "restart_disabled,";
    private static final String TIME_INTERVAL = "interval=";

    /**
     * Write in the private file "service" the configuration about the services.
     */
    public static void writePrefIntoFile(Context context) {

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean serviceEnabled = mPrefs.getBoolean(context.getString(R.string.key_service_enabled), false);
        boolean restartServiceEnabled = mPrefs.getBoolean(context.getString(R.string.key_restart_service_enabled), false);
        String restartInterval = mPrefs.getString(context.getString(R.string.key_time_restart_bg_service), "10");

        try {

            String filesDir = context.getFilesDir().getAbsolutePath();

            // With service on, restart off and interval "10" this writes
            // "service_enabled,restart_disabled,interval=10"; the stream replaces any earlier
            // content.
            String stringToWrite = serviceEnabled ? SERVICE_ENABLED : SERVICE_DISABLED;
            stringToWrite += restartServiceEnabled ? RESTART_ENABLED : RESTART_DISABLED;
            stringToWrite += TIME_INTERVAL + restartInterval;
            FileOutputStream outPut = new FileOutputStream(new File(filesDir, "service"));
            outPut.write(stringToWrite.getBytes());
            outPut.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Failures other than I/O also show an error toast, unlike the silent IOException
            // case.
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Read the private file "service" to get the services configuration.
     */
    public static String readPrefIntoFile(Context context) {

        String toReturn = "";

        try {

            String filesDir = context.getFilesDir().getAbsolutePath();
            FileInputStream inputStream = new FileInputStream(new File(filesDir, "service"));

            // A single read of at most 200 bytes is done, enough for the short line
            // writePrefIntoFile produces; the array is then trimmed to the count actually read.
            byte[] content = new byte[200];
            int numberBytesRead = inputStream.read(content);
            byte[] sub = new byte[numberBytesRead];
            System.arraycopy(content, 0, sub, 0, numberBytesRead);
            inputStream.close();

            toReturn = new String(sub);
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, caught here, so the empty string is
            // returned.
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * Read interval of time between each service's restart.
     */
    public static long getRestartInterval(Context context) {
        String fileContent = readPrefIntoFile(context);
        String[] splitting = fileContent.split(TIME_INTERVAL);
        // Everything after "interval=" is minutes converted to milliseconds, e.g. "10" gives
        // 10*60*1000 = 600000; a file not yet written gives the settings' default of 10.
        long timeBetweenRestart = Long.parseLong(splitting.length > 1 ? splitting[1] : "10")*60*1000;

        return timeBetweenRestart;
    }

    /**
     * Say if the service is enabled.
     */
    public static boolean isServiceEnabled(Context context) {
        String fileContent = readPrefIntoFile(context);
        // Because the text is reread on each call, a change saved by writePrefIntoFile is seen on
        // the next check.
        return fileContent.contains(SERVICE_ENABLED);
    }

    /**
     * Say if the restart service is enabled.
     */
    public static boolean isRestartServiceEnabled(Context context) {
        String fileContent = readPrefIntoFile(context);
        return fileContent.contains(RESTART_ENABLED);
    }


}
