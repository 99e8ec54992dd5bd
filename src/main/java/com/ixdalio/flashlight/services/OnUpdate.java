/*
 * Reacts to package-update broadcasts, and only when the updated package is this app. A background
 * task records the installed version and queries an HTTPS update service with the package,
 * language, new version and previous version. It reads a JSON object with delay or time of day,
 * title, text and expiration to decide when a notification should appear. The fields cal, title,
 * text and showNotification are filled in doInBackground and read in onPostExecute. If the data is
 * complete, onPostExecute stores the title and text in preferences and sets one alarm that
 * broadcasts to OnUpdateNotification.
 */
package com.ixdalio.flashlight.services;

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
	 * Keys in the private preferences file named after the package: title and text are written by
	 * saveUpdateNotification, the version by updateVersion.
	 */
	public static final String PREFERENCE_UPDATE_TITLE = "update_title";
	public static final String PREFERENCE_UPDATE_TEXT = "update_text";
	public static final String PREFERENCE_CURRENT_VERSION = "current_app_version";
	
	/**
	 * Global switch for the debug logs of this class, off unless set elsewhere.
	 */
	public static boolean LOG_UPDATE = false;
	
	/**
	 * Set true once the response stream is open; cleared by a past expiration, an IOException or a
	 * ParseException.
	 */
	private boolean showNotification = false;
	private Calendar cal = null;
	private String title = null;
	private String text = null;
	
    @Override
    public void onReceive(final Context context, Intent intent) {
    	if (LOG_UPDATE) Log.e("OnUpdate", "onReceive: package updated="+intent.getData().getSchemeSpecificPart());
    	// The broadcast data is a package URI whose scheme-specific part is the package name, so
    	// updates of other packages end here.
    	if (!intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
    		if (LOG_UPDATE) Log.v("OnUpdate", "onReceive: another package is updated");
    		return;
    	}
    	final Context updateContext = context;
    	AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>(){
    		
    		@Override
    		protected Integer doInBackground(Integer... args) {
    			
    			String packageName = updateContext.getPackageName();

	        	// Keeps the first two characters of the locale string, e.g. "en_US" gives "en".
	        	String lang = updateContext.getResources().getConfiguration().locale.toString().toLowerCase().substring(0, 2);
	        	String country = null;
	        	
	    		String newVersion = AppUtil.getVersionName(updateContext);
	    		// Stores newVersion and returns the value stored before, which is null on the
	    		// first run, so the URL then omits prev.
	    		String previousVersion = updateVersion(updateContext, newVersion);
	    		
	    		String url = getNotificationUrl(packageName, newVersion, previousVersion, lang, country); 
	    		
	    		if (LOG_UPDATE) Log.e("OnUpdate", "onReceive: url="+url);
	    		
		    	JsonReader reader = null;
		    	try {
		    		InputStream in = NetworkUtil.getInputStreamForUrl(url, false);
		    		
		    		reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		    		// The schedule starts at now, and delay and time change it in the order they
		    		// appear in the JSON; e.g. a delay of 3600 moves it one hour later.
		    		cal = Calendar.getInstance();
		    		showNotification = true;
		    		reader.beginObject();
		    		while (reader.hasNext()) {
		    			String name = reader.nextName();
		    			if (name.equals("delay")) {
		    				Integer toAdd = reader.nextInt();
		    				cal.add(Calendar.SECOND, toAdd);
		    			} else if (name.equals("time")) {
		    				String time = reader.nextString();
		    				String[] timeArray = time.split(":");
		    				int hourThatDay =  Integer.parseInt(timeArray[0]);
		    				int minuteThatDay =  Integer.parseInt(timeArray[1]);
		    				int secondThatDay =  Integer.parseInt(timeArray[2]);
		    				// For example, "14:30:00" gives 14*3600+30*60+0 = 52200 seconds.
		    				int secondsThatDay = hourThatDay*60*60+minuteThatDay*60+secondThatDay;
		    				
		    				int hour = cal.get(Calendar.HOUR_OF_DAY);
		    				int minute = cal.get(Calendar.MINUTE);
		    				int second = cal.get(Calendar.SECOND);
		    				int secondsToday = hour*60*60+minute*60+second;
		    				cal.set(Calendar.HOUR_OF_DAY, hourThatDay);
		    				cal.set(Calendar.MINUTE, minuteThatDay);
		    				cal.set(Calendar.SECOND, secondThatDay);
		    				// The comparison is against the time already held in cal; e.g.
		    				// 15:00:00 (54000) is past 52200, so 14:30 is set on the next day,
		    				// while an equal time stays today.
		    				if (secondsToday > secondsThatDay) {
		    					// notification time is tomorrow
		    					cal.add(Calendar.DATE, 1);
		    				}
		    			} else if (name.equals("title")) {
		    				title = reader.nextString();
		    			} else if (name.equals("text")) {
		    				text = reader.nextString();
		    			} else if (name.equals("expiration")) {
		    				String expirationValue = reader.nextString();
		    				// Uses the shared format from AppUtil; the expiration is compared with
		    				// cal as it stands when this field is read, so later delay or time
		    				// fields are not checked against it.
		    				SimpleDateFormat sdf = AppUtil.DATE_HOUR_FORMAT;
		    				Calendar expirationCal = Calendar.getInstance();
		    				expirationCal.setTime(sdf.parse(expirationValue));
		    				if (expirationCal.before(cal)) {
		    					showNotification = false;
		    				}
		    			} else {
		    				// ignore unknown fields
		    				reader.skipValue();
		    			}
		    		}
		    		reader.endObject();
		    		
		    	} catch (IOException e) {
		    		// the service haven't responded: do nothing
		    		e.printStackTrace();
		    		showNotification = false;
		    		
		    	} catch (ParseException e) {
		    		e.printStackTrace();
		    		showNotification = false;
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
    		}
    		
    		@Override
    		protected void onPostExecute(Integer result) {
    			if (LOG_UPDATE) Log.e("OnUpdate", "onPostExecute: showNotification="+showNotification+" title="+title+" text="+text);
    			// A missing title or text in the response means no alarm; cal is null only if
    			// opening the stream failed before it was set.
    			if ((showNotification) && (cal != null) && (title != null) && (text != null)) {
    		    	restartNotify(updateContext, cal, title, text);
    			}
    			
    			super.onPostExecute(result);
    		}
    	};
    	task.execute();
    }
    
    public static void cancelAlarm(Context context) {
		//clean the alarm manager
    	if (LOG_UPDATE) Log.e("OnUpdate","cancelAlarm");
    	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, OnUpdateNotification.class);
		// The same class, request code 0 and flag rebuild a PendingIntent matching the one given
		// to the alarm in restartNotify, so cancel removes that pending alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendingIntent);
    }
    private void restartNotify(Context context, Calendar cal, String title, String text) {
    	if (LOG_UPDATE) Log.e("OnUpdate","restartNotify");
    	// The earlier alarm is removed before the new one is set, so only the latest schedule
    	// fires.
    	cancelAlarm(context);
		//clean the alarm manager
    	Intent intent = new Intent(context, OnUpdateNotification.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		
		saveUpdateNotification(context,cal,title,text);
		
		if (LOG_UPDATE) Log.w("OnUpdate", "restartNotify: setting alarm");
		// RTC uses wall-clock time and does not wake the device; the broadcast is delivered when
		// the device is next awake after that moment.
		am.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
		
    }

	public void saveUpdateNotification(Context context, Calendar cal,
			String notifTitle, String notifText) {
		// Only the title and text are stored; the cal argument is not written.
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PREFERENCE_UPDATE_TITLE, notifTitle);
		edit.putString(PREFERENCE_UPDATE_TEXT, notifText);
		edit.commit();
	}

	public String updateVersion(Context context, String newVersion) {
		
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String currentVersion = pref.getString(PREFERENCE_CURRENT_VERSION, null);
		// Writes only when the version changed; the return value is what was stored before this
		// call.
		if (!newVersion.equals(currentVersion)) {
			pref.edit().putString(PREFERENCE_CURRENT_VERSION, newVersion).commit();
		}
		return currentVersion; // the old version, null the first time
	}

	private String getNotificationUrl(String packageName, String version, String oldVersion, String lang, String country) {
		String url = null;
		try {
			StringBuilder str = new StringBuilder();
			
			str.append("cmd=").append("getappnotif");
			str.append("&app=").append(packageName);
			str.append("&lang=").append(lang);
			str.append("&v=").append(version);
			if (oldVersion != null) {
				str.append("&prev=").append(oldVersion);
			}
			if (country != null) {
				str.append("&country=").append(country);
			}
			
			// The multi-argument URI constructor quotes characters that are illegal in the query,
			// and toASCIIString encodes non-ASCII ones; on URISyntaxException the method returns
			// null.
			URI uri = new URI("https", "updates.example", "/adm/srvcmd.php", str.toString(), null);
			if (LOG_UPDATE) Log.i("OnUpdate", "getNotificationUrl: returns uri="+uri);
			url = uri.toASCIIString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return url;
	}
}
