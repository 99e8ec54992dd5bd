/*
 * When a broadcast names this app's own package, records the current version name, asks a remote
 * server for a notification, and schedules an alarm that fires OnUpdateNotification at the time
 * the server gives. onReceive checks the package, then an AsyncTask does the version bookkeeping,
 * the request and the JSON parsing off the main thread, filling showNotification, cal, title and
 * text. onPostExecute reads those fields back on the main thread and calls restartNotify only if
 * all of them are set. restartNotify cancels any pending alarm, saves the title and text in
 * preferences named after the package, and sets a new alarm.
 */
package com.ixdalio.flashlight.flash_light;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.flashlight.OnUpdateNotification;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class OnUpdate extends BroadcastReceiver {

    /**
     * When true, the steps are logged.
     */
    public static boolean LOG_UPDATE = false;

    /**
     * The four fields are written by doInBackground and read in onPostExecute, which the AsyncTask
     * runs after doInBackground has finished.
     */
    private boolean showNotification = false;
    private Calendar cal = null;
    private String title = null;
    private String text = null;

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (LOG_UPDATE) Log.e("OnUpdate", "onReceive: package updated="+intent.getData().getSchemeSpecificPart());
        String packageName = context.getPackageName();
        String intentPackageName = intent.getData().getSchemeSpecificPart();
        // Broadcasts about other packages are only logged.
        if (intentPackageName.equals(packageName)) {



            final Context updateContext = context;
            AsyncTask<Integer, Integer, Integer> mTask = new AsyncTask<Integer, Integer, Integer>() {

                @Override
                protected Integer doInBackground(Integer... params) {

                    String langs = updateContext.getResources().getConfiguration().locale.toString();
                    // The language code is the first two characters of the locale string, for
                    // example "it_IT" gives "it".
                    String lang = langs.toLowerCase().substring(0, 2);

                    JsonReader jr = null;
                    try {

                        String packageName = updateContext.getPackageName();
                        String appVersion = AppUtil.getVersionName(updateContext);
                        // Returns the version stored before this call, null on first run, which is
                        // sent as the "prev" parameter.
                        String oldAppVersion = updateVersion(updateContext, appVersion);
                        String url = getNotificationUrl(packageName, appVersion, oldAppVersion, lang, null);

                        if (LOG_UPDATE) Log.e("OnUpdate", "onReceive: url="+url);

                        InputStream in = NetworkUtil.getInputStreamForUrl(url, false);
                        jr = new JsonReader(new InputStreamReader(in, "UTF-8"));

                        // The notification time starts at now; "delay" and "time" then move it,
                        // each from the value left by the keys read before it.
                        cal = Calendar.getInstance();
                        showNotification = true;
                        Calendar calExpiration = null;

                        jr.beginObject();
                        while (jr.hasNext()) {
                            String name = jr.nextName();
                            if (name.equals("delay")) {
                                Integer value = jr.nextInt();
                                // The delay is in seconds: 3600 moves the notification one hour
                                // later.
                                cal.add(Calendar.SECOND, value);
                            } else if (name.equals("time")) {
                                // "time" is HH:mm:ss and sets that time of day, moving to the next
                                // day if it is already past: at 18:30:00 (66600 s) a time of
                                // "09:00:00" (32400 s) gives 09:00 tomorrow.
                                String timeStr = jr.nextString();
                                String[] time = timeStr.split(":");
                                int hourThatDay = Integer.parseInt(time[0]);
                                int minThatDay = Integer.parseInt(time[1]);
                                int secThatDay = Integer.parseInt(time[2]);
                                int secondsThatDay = hourThatDay * 3600 + minThatDay * 60 + secThatDay;
                                int hour = cal.get(Calendar.HOUR_OF_DAY);
                                int min = cal.get(Calendar.MINUTE);
                                int sec = cal.get(Calendar.SECOND);
                                int secondsToday = hour * 3600 + min * 60 + sec;
                                cal.set(Calendar.HOUR_OF_DAY, hourThatDay);
                                cal.set(Calendar.MINUTE, minThatDay);
                                cal.set(Calendar.SECOND, secThatDay);
                                if (secondsToday > secondsThatDay) {
                                    cal.add(Calendar.DAY_OF_MONTH, 1);
                                }

                            } else if (name.equals("title")) {
                                title = jr.nextString();
                            } else if (name.equals("text")) {
                                text = jr.nextString();
                            } else if (name.equals("expiration")) {
                                String expiration = jr.nextString();
                                // Parsed with the shared AppUtil.DATE_HOUR_FORMAT; a string that
                                // does not match throws ParseException, which cancels the
                                // notification.
                                SimpleDateFormat dateFormat = AppUtil.DATE_HOUR_FORMAT;
                                calExpiration = Calendar.getInstance();
                                calExpiration.setTime(dateFormat.parse(expiration));
                            }
                        }
                        jr.endObject();
                        // Compared once delay and time, in whatever order they came, have set the day.
                        if (calExpiration != null && calExpiration.before(cal)) {
                            // notification should be sent only if the expiration date is after the notification day
                            showNotification = false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Any read or network failure cancels the notification, even when some
                        // fields were already parsed.
                        showNotification = false;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        showNotification = false;
                    } finally {
                        if (jr != null) {
                            try {
                                jr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The result is unused; the outcome is carried by the fields.
                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if (LOG_UPDATE) Log.e("OnUpdate", "onPostExecute: showNotification=" + showNotification + " title=" + title + " text=" + text);
                    // A response missing its title or text schedules nothing.
                    if (showNotification && cal != null && title != null && text != null) {
                        restartNotify(updateContext, cal, title, text);
                    }
                    super.onPostExecute(result);
                }

            };
            mTask.execute();
        }
        else {
            if (LOG_UPDATE) Log.v("OnUpdate", "onReceive: another package is updated");
        }
    }

    /**
     * Builds the same broadcast PendingIntent as restartNotify, with the same component and
     * request code 0, so it matches and cancels that alarm.
     */
    public static void cancelAlarm(Context context) {
        if (LOG_UPDATE) Log.e("OnUpdate", "cancelAlarm");
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, OnUpdateNotification.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    private void restartNotify(Context context, Calendar cal, String title, String text) {
        if (LOG_UPDATE) Log.e("OnUpdate", "restartNotify");
        cancelAlarm(context);

        Intent intent = new Intent(context, OnUpdateNotification.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // Only the title and text are saved; the scheduled time lives only in the alarm.
        saveUpdateNotification(context, cal, title, text);
        if (LOG_UPDATE) Log.w("OnUpdate", "restartNotify: setting alarm");
        // An RTC alarm uses wall-clock time and does not wake the device; if it is asleep, the
        // broadcast comes when it next wakes.
        alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(),
                pendingIntent);
    }

    static public final String PREFERENCE_UPDATE_TITLE = "update_title";
    static public final String PREFERENCE_UPDATE_TEXT = "update_text";

    public void saveUpdateNotification(Context context, Calendar cal, String title, String text) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(PREFERENCE_UPDATE_TITLE, title);
        e.putString(PREFERENCE_UPDATE_TEXT, text);
        e.commit();
    }

    static public final String PREFERENCE_CURRENT_VERSION = "current_app_version";

    /**
     * Writes the new version only when it differs, so the stored value is replaced at most once
     * per version change.
     */
    public String updateVersion(Context context, String newAppVersion) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String oldAppVersion = prefs.getString(PREFERENCE_CURRENT_VERSION, null);
        if (!newAppVersion.equals(oldAppVersion)) {
            SharedPreferences.Editor e = prefs.edit();
            e.putString(PREFERENCE_CURRENT_VERSION, newAppVersion);
            e.commit();
        }
        return oldAppVersion;
    }

    /**
     * Builds a query such as "cmd=getappnotif&app=<package>&lang=it&v=2.0&prev=1.9"; the caller
     * passes a null country, so that parameter is left out.
     */
    private String getNotificationUrl(String packageName, String appVersion, String oldVersion,
                                      String lang, String country) {
        String url = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("cmd=getappnotif&app=").append(packageName);
            sb.append("&lang=").append(lang);
            sb.append("&v=").append(appVersion);
            if (oldVersion != null) {
                sb.append("&prev=").append(oldVersion);
            }
            if (country != null) {
                sb.append("&country=").append(country);
            }
            // This URI constructor quotes characters that are not legal in a query, and
            // toASCIIString then percent-encodes any non-ASCII text.
            URI uri = new URI("http", "notifications.example", "/adm/srvcmd.php", sb.toString(), null);
            if (LOG_UPDATE) Log.i("OnUpdate", "getNotificationUrl: returns uri=" + uri);
            url = uri.toASCIIString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Null if the URI could not be built.
        return url;
    }
}
