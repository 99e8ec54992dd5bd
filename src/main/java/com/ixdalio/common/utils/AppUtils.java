package com.ixdalio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AppUtils {

    private static Context mContext;
    private static String mSimSerialNumber;
    private static String mUID;
    private static String mCodeVersion;



    private static AppUtils mInstance = null;
    
    public  static synchronized void setContext(Context context)
    {
    	mContext = context;
    }
    public  static synchronized void clean()
    {
    	mContext = null;
    }

    @Deprecated
    public static AppUtils getInstance()
    {
    	if (mInstance == null)
    	{
    		mInstance = new AppUtils();
    	}
    	return mInstance;
    }
    
    public static AppUtils getInstance(Context context)
    {
    	if (mInstance == null)
    	{
    		mInstance = new AppUtils();
    	}
    	if (context!=null) mContext = context;
    	return mInstance;
    }
    
    private AppUtils() {
    }

    /**
     * Will reuse the installation UID if one exist, or will generate one and
     * store it in the preferences.
     *
     * @return the UID for this app instance or installation
     */
    public String getUID (){
    	if (mUID!=null) return mUID;
    	mUID = getInstanceUID();
        return mUID;
    }

    /**
     * @return a random UID that is stored in the preference and reused for the
     *         installation
     */
    public String getInstanceUID() {
		if(mContext==null) return null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        String instanceUID = prefs.getString("instance_uid", null);

        if (instanceUID != null && instanceUID.length() > 0) {
            return instanceUID;
        }
        String str = getRandomDigitString(16);
        prefs.edit().putString("instance_uid", str).commit();
        return str;
    }

    /**
     * returns a numeric random string
     *
     * @param nbChar number of digits
     * @return the random digits
     */
    public String getRandomDigitString(int nbChar) {

        StringBuilder builder = new StringBuilder();

        for (int nb = 0; nb < nbChar; nb++) {
            builder.append((int) (Math.random() * 10));
        }

        return builder.toString();
    }
    
    
    public String getInstanceSimSerialNumber(){
    	if(mContext==null) return null;
    	
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String instanceSN = prefs.getString("instance_sim", null);
        if (instanceSN != null && instanceSN.length() > 0) {
        	return instanceSN;
        }
        String str = getRandomDigitString(20);
        prefs.edit().putString("instance_sim", str).commit();
        return str;
        
    }

    /**
     * @return a random numeric string stored in the preferences and reused
     *         for the installation
     */
    public String getSimSerialNumber() {
    	if (mSimSerialNumber!=null) return mSimSerialNumber;

        mSimSerialNumber = getInstanceSimSerialNumber();
        return mSimSerialNumber;
    }

    /**
     * @return local in the format e.g fr_FR ...
     */
    public String getLocale() {

        try {
            return mContext.getResources().getConfiguration().locale
                    .toString();
        } catch (Exception e) {
            return "de_CH";
        }
    }

    /**
     * @return the language stored in the preferences, otherwise the first two
     *         letters of the phone's ISO3 language
     */
    public String getIsoLanguage(String defaultIfNotFound) {

    	if(mContext==null) return defaultIfNotFound;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String lang = prefs.getString("APP_LANG", null);

        if (lang != null) return lang;

        try {
            lang = mContext.getResources().getConfiguration().locale
                    .getLanguage();

            if (lang.length() > 2)
                lang = lang.substring(0, 2);
        } catch (Exception e) {
        }

        if (lang == null)
        	lang = defaultIfNotFound;

        return lang;
    }
    /**
     * @return the language of the phone, "de" if not found
     */
    public String getIsoLanguage() {

        return getIsoLanguage("de");
    }


    public void readVersionCode(String packageName) {

    	try {
    	    PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
    	    if (packageInfo != null)
    		    mCodeVersion = String.valueOf(packageInfo.versionCode);
    	} catch (PackageManager.NameNotFoundException e) {
    		mCodeVersion = "";
    	}


    }
    
    public  String getVersionCode() {

    	if (mCodeVersion==null) return "";
    	return mCodeVersion;
    }
    /**
     * Delete a content file in the internal storage
     */
    public static void deleteFile(String filename) {

        try {

            String s = mContext.getFilesDir().getAbsolutePath();

            if (!s.endsWith("/"))
                s += "/";

            File file = new File(s + filename);

            if (!file.exists())
                return;

            file.delete();

        } catch (Exception e) {
        }
    }

    /**
     * Load a content file from the internal storage
     */
    public static byte[] loadFile(String filename) {

        byte[] image = null;
        FileInputStream fis = null;

        try {

            String s = mContext.getFilesDir().getAbsolutePath();

            if (!s.endsWith("/"))
                s += "/";

            File file = new File(s + filename);

            if (!file.exists())
                return null;

            int size = (int) file.length();
            fis = new FileInputStream(file);
            int read = 0;
            image = new byte[size];
            while (read < size) {
                read += fis.read(image, read, size - read);
            }

        } catch (Exception e) {
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }

        return image;
    }

    /**
     * Check if the phone has a valid connexion Always assume there is
     * an active connection if unable to determine the network state
     *
     * @return true if the g/3g or Wifi connections are enabled
     */
    public boolean checkForValidConnection() {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null)
                return false;

            NetworkInfo activeNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();

            if (activeNetworkInfo == null) {
                return false;
            }

            if (!connectivityManager.getBackgroundDataSetting())
                return false;

            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return activeNetworkInfo.isConnected();

                case ConnectivityManager.TYPE_WIFI:
                    return activeNetworkInfo.isConnected();
            }

            return false;

        } catch (Exception e) {
        }

        return true;
    }

    public static void saveFile(String fileName, byte[] data) {

        try {
            FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (Exception e) {
        }
    }

    // /-------------------------------------------------------------
    // UTILITIES
    // --------------------------------------------------------------

    public static String URLDecode(String s) {
        if (s == null)
            return "";
        try {
            return new String(URLUtil.decode(s.getBytes()));
        } catch (Exception e) {
            return s;
        }
    }


}
