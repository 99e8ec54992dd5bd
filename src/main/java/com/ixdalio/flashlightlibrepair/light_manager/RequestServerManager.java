/*
 * Talks to a remote HTTP endpoint for the light tests: fetchLightClasses asks the sort URL for an
 * ordered list of light class names and builds them through LightFactory, while sendLightClassInfo
 * reports one test result to the push URL. Both run the blocking request off the main thread, with
 * AsyncTask when that class loads and a plain Thread otherwise, and deliver the outcome on the
 * main thread to a weakly held CallbackServer. Every request URL gets device fields, a random
 * number and an MD5 check value appended by formURLWithArguments and formBasicURL. setListener
 * must be called before results arrive, or the AsyncTask and Thread callbacks drop them.
 */
package com.ixdalio.flashlightlibrepair.light_manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.flashlightlibrepair.R;
import com.ixdalio.flashlightlibrepair.lights.AbstractLight;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestServerManager {
	public interface CallbackServer
	{
		void onRequestSuccess();
		void onInternetUnavailable();
		void onLightsFetched(ArrayList<AbstractLight> lights);
	}

	public String source;
	/**
	 * Held weakly, so once the Context or listener is collected, get() returns null and the result
	 * is skipped.
	 */
	WeakReference<Context> context;
	WeakReference<CallbackServer> listener;
	/**
	 * Base URLs are used as plain prefixes: formBasicURL appends "manuf=..." directly, so each
	 * must already end with "?" or "&".
	 */
	private String urlPush;
	private String urlSort;
	private String urlTest = "http://flashlight-test.example/flashlight/endpoints/externaltest.php?";
	/**
	 * Mixed only into the MD5 input for chk; it is never sent as a parameter.
	 */
	private static final String secret = "YOUR_SECRET_HERE";
	public RequestServerManager(Context context)
	{
		this.context = new WeakReference<Context>(context);
		source = context.getString(R.string.source);
		urlPush = context.getString(R.string.url_push);
		urlSort = context.getString(R.string.url_sort);
	}

	public void setListener(CallbackServer listener)
	{
		this.listener = new WeakReference<RequestServerManager.CallbackServer>(listener);
	}
	
	public void sendLightClassInfo(final String method, final String value)
	{
		try {
			// If AsyncTask cannot be loaded, the Throwable sends control to the Thread branch,
			// which does the same request and posts the result to the main looper.
			Class.forName("android.os.AsyncTask");
			new AsyncTask<String, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					return requestServerPushInfo(params[0], params[1]);
				}
				@Override
				protected void onPostExecute(Boolean result) {
					// Only a true result triggers a callback here; failure is reported separately
					// through onInternetUnavailable inside requestServerPushInfo.
					if (listener != null && listener.get() != null && result)
						listener.get().onRequestSuccess();
				}									
			}.execute(method, value);			
		} catch (Throwable e) {
			// Don't use asynktask
			new Thread(new Runnable() {				
				@Override
				public void run() {
					final boolean result = requestServerPushInfo(method, value); 
					new Handler(Looper.getMainLooper()).post(new Runnable() {						
						@Override
						public void run() {
							if (listener != null && listener.get() != null && result)
								listener.get().onRequestSuccess();							
						}
					});
				}
			}).start();
		}		
	}	
	
	public void fetchLightClasses()
	{
		try {
			Class.forName("android.os.AsyncTask");
			new AsyncTask<Void, Void, ArrayList<AbstractLight>>() {

				@Override
				protected ArrayList<AbstractLight> doInBackground(Void... params) {					
					return requestServerSortedLights();
				}
				
				@Override
				public void onPostExecute(ArrayList<AbstractLight> result) {					
					// The result may be null after any failure, and the listener receives it as
					// is.
					if (listener != null && listener.get() != null)
						listener.get().onLightsFetched(result);
				}
			}.execute();
		}		
		catch (Throwable e) {
			// Don't use asynktask
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ArrayList<AbstractLight> result = requestServerSortedLights();
					new Handler(Looper.getMainLooper()).post(new Runnable() {						
						@Override
						public void run() {
							if (listener != null && listener.get() != null)
								listener.get().onLightsFetched(result);
						}
					});
				}
			}).start();
			LogC.d("Class AsyncTask not present !");			
		}
	}

	/**
	 * Expects {"status":"ok","lights":[{"class":"Name"},...]} and passes the names in server order
	 * to LightFactory. It returns null for any other status, missing keys, malformed JSON or a
	 * collected Context.
	 */
	public ArrayList<AbstractLight> requestServerSortedLights() {		
		try {
			String response = getHttpResponse(formURLWithArguments(urlSort));
			JSONObject jo = new JSONObject(response);

			if (response != null && jo.has("status")) {
				String result = jo.getString("status");
				if (result.equals("ok")) {
					JSONArray classes = jo.getJSONArray("lights");
					ArrayList<String> names = new ArrayList<>();
					for(int i = 0; i < classes.length(); i++)
					{
						JSONObject lightObject = classes.getJSONObject(i);
						names.add(lightObject.getString("class"));
					}
					if (context.get() == null) return null;
					return new LightFactory(context.get()).createLightArrayFromNames(names.iterator());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * method and value are appended without URL encoding, after the signed device fields.
	 */
	public Boolean requestServerPushInfo(String method, String value) {
		// L'URL de base contient les variables manuf, model, os, source et appVersion
		String urlModified = formURLWithArguments(urlPush)
				+ "&method=" + method + "&valueLight=" + value;
		if (urlModified == null)
			return false;
		boolean success = false;
		try {
			String response = getHttpResponse(urlModified);
			// A body containing "error" or lacking "status" is only logged; the attempt still
			// counts as sent.
			if (response.contains("error") || !response.contains("status"))
			{
				LogC.e("Request : "+urlModified+" /// Response = "+response);				
			}
			success = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// The retry after one second runs only if the first attempt threw
		// IllegalArgumentException, because getHttpResponse returns an empty string instead of
		// throwing on network errors.
		if (!success) {
			try {
				Thread.sleep(1000); // Wait a moment before trying to send the info again
				String response = getHttpResponse(urlModified);
				if (response.contains("error") || !response.contains("status"))
				{
					LogC.e("Request : "+urlModified+" /// Response = "+response);					
				}
				success = true;

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		if (!success) {
			// Posted to the main looper so onInternetUnavailable runs on the UI thread, like the
			// other callbacks.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					if (listener.get() != null)
						listener.get().onInternetUnavailable();
				}
			});
		}
		return success;
	}
	
	/**
	 * appVersion stays "-" if PackageInfo is null, becomes the versionCode when found, and becomes
	 * "not found" on NameNotFoundException. Returns null if the Context has been collected.
	 */
	private String formURLWithArguments(String baseURL)
	{
		String manuf = Build.MANUFACTURER;
		String model = Build.MODEL;
		String os = Integer.toString(Build.VERSION.SDK_INT);
		String source = this.source;
		String appVersion = "-";
		String build = Build.DISPLAY;
		if (context.get() == null) return null;
		String locale = context.get().getResources().getConfiguration().locale.toString();
		try {
			if (context.get() == null) return null;
			PackageInfo packageInfo = context.get().getPackageManager().getPackageInfo(context.get().getPackageName(), 0);
			if (packageInfo != null)
				appVersion = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {e.printStackTrace(); appVersion = "not found";}
		
		return formBasicURL(baseURL, manuf, model, os, source, appVersion, build, locale);
	}

	private String formBasicURL(String baseURL, String manuf, String model, String os, String source, String appVersion, String build, String locale)
	{
		String encodedManuf = manuf;
		String encodedModel = model;
		String encodedOs = os;
		String encodedSource = source;
		String encodedAppVersion = appVersion;
		String encodedBuild = build;
		String encodedLocale = locale;
		// A random long, possibly negative such as "-42", sent as rnd and hashed into chk so each
		// URL gets a different check value.
		String rnd = Long.toString((new Random()).nextLong());
		String chk = "";
		try {
			// chk is the lowercase hex MD5 of the raw, unencoded manuf+model+os+secret+rnd, giving
			// 32 characters.
			String temp = manuf+model+os+secret+rnd;
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(temp.getBytes("ASCII"));
			chk = bytesToHex(md.digest());			
			// Encoding turns a model such as "Galaxy S" into "Galaxy+S". If an exception is thrown
			// partway, fields not yet encoded keep their raw values and chk may remain empty.
			encodedManuf = URLEncoder.encode(manuf, "ASCII");
			encodedModel = URLEncoder.encode(model, "ASCII");
			encodedOs = URLEncoder.encode(os, "ASCII");
			encodedSource = URLEncoder.encode(source, "ASCII");
			encodedAppVersion = URLEncoder.encode(appVersion, "ASCII");
			encodedBuild = URLEncoder.encode(build, "ASCII");
			encodedLocale = URLEncoder.encode(locale, "ASCII");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		return baseURL + "manuf=" + encodedManuf + "&model=" + encodedModel
				+ "&os=" + encodedOs + "&source=" + encodedSource
				+ "&appVersion=" + encodedAppVersion+ "&BUILD=" + encodedBuild + "&locale=" + encodedLocale + "&rnd=" + rnd + "&chk=" + chk;
	}
	
	/**
	 * Builds a signed URL on the test endpoint from caller-supplied fields and returns the raw
	 * body, or an empty string on failure.
	 */
	public String test(String manuf, String model, String os, String source, String appVersion, String build, String locale)
	{
		String urlModified = formBasicURL(urlTest, manuf, model, os, source, appVersion, build, locale);
		return getHttpResponse(urlModified);
	}
	
	/**
	 * Reads the whole body in 1024-byte chunks and decodes it as UTF-8. It returns "" instead of
	 * null on a malformed or null URL or any IOException.
	 */
	private String getHttpResponse(String url)
	{
		String response = "";
		try {
			URL urlToFetch = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection)  urlToFetch.openConnection();
			BufferedInputStream buffered = new BufferedInputStream(urlConnection.getInputStream());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int nbytes = 0;
			while ((nbytes = buffered.read(buffer, 0, buffer.length)) >= 0) {
				out.write(buffer, 0, nbytes);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	final protected static char[] hexArray = "0123456789abcdef".toCharArray();
	/**
	 * Each byte becomes two lowercase hex characters, high nibble first: 0xFF gives "ff" and 0x0A
	 * gives "0a".
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        // Masking with 0xFF turns a negative byte such as -1 into 255, so the shifts index 0
	        // to 15.
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
}
