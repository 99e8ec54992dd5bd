package com.ixdalio.android.ad.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.android.util.NetworkUtil;

/**
 * Use a generic type K for the type to serialize
 * We keep 2 instances of objects:
 * -One instance currently used in memory. When we refresh from the server, we update this config.
 * -One serialized and written into Android preferences
 */
public abstract class ConfigUpdatedFromBO<K> {

    /**
     * the default config to start with when no valid config is stored in preferences
     */
    abstract protected K getDefaultConfig();

    /**
     * the URL used to fetch the config from the server
     */
    abstract protected String getUrlUpdateServer();

    /**
     * the preference key to store configs
     */
    abstract protected String getPreferencesKey();


    /**
     * Both intervals must be strictly positive; the helpers below throw IllegalStateException
     * otherwise.
     */
    abstract protected long getIntervalSuccessRequestInMillis();
    abstract protected long getIntervalFailedRequestInMillis();

    /**
     * Must return null for null or unusable input. Null is how a missing stored config and a
     * failed server response are both detected.
     */
    abstract protected K parseStringIntoConfig(String jsonToParse);

    /**
     * the object that holds the real object, using volatile since potentially modified in worker thread (callback)
     */
    volatile K currentConfig;

    static String PREFERENCES_NAME = "server_defined_configs";

    // Used in the SharedPreferences to know when the config should be refreshed again from the server
    static String KEY_PREFERENCES_TIMESTAMP = "timestamp";

    // The number of milliseconds the interval between 2 retry must not exceed
    long MAX_INTERVAL;

    // Track if data were read from local storage
    boolean stateRestored;

    protected Context context;

    public ConfigUpdatedFromBO(Context context){
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        stateRestored = false;
    }

    SharedPreferences sharedPreferences;

    /*******************************************************************************************************/
    /*Methods also triggering refresh from the server                                                      */
    /*******************************************************************************************************/

    /**
     * Restores the stored config once and triggers a refresh from the server when it is due
     */
    public void restoreStateIfNeeded() {

        if (!stateRestored) {  // if the state was not already restored
            stateRestored = true;

            // This is the upper bound on how far ahead a stored refresh time may lie. With
            // intervals of 24h and 12h it is 86,400,000 ms.
            MAX_INTERVAL = Math.max(getIntervalSuccessHelper(), getIntervalFailureHelper());

            // Read the string corresponding to a previously stored config
            String previousConfigStringified = retrieveConfigFromPreferences();
            // Stored strings are parsed again here; only strings that already parsed once are ever
            // stored.
            K parsedConfig = parseStringIntoConfig(previousConfigStringified);
            if (parsedConfig != null) {
                // We have some data, use it
                currentConfig = parsedConfig;

            } else {
                // the config was deleted or we are starting for the first time, use defaults
                currentConfig = getDefaultConfigHelper();
            }

            // If after retrieving the config in the local storage, we need to refresh the config from the server, make it
            if (configNeedsUpdate()) {
                // The request runs on its own thread, so until it finishes the stored or default
                // config stays current.
                refreshConfigFromServer();
            }

        }
    }

    /**
     * Get the instance/synthesis of the object that we want to maintain
     */
    public K getCurrentConfig() { 
        // Null before restoreStateIfNeeded has run. After that it is never null, because only
        // non-null parse results or the default are assigned.
        return currentConfig;
    }

    /**
     * Compare the stored next refresh time with the current time
     */
    boolean configNeedsUpdate() {

        long now = System.currentTimeMillis();
        // Defaults to 0 when no timestamp was stored, so the first run always refreshes.
        long nextTimeForAnUpdate = getNextRefreshTime();

        if (now > nextTimeForAnUpdate) {// if we are past the time that was supposed to trigger a refresh
            return true;
        }

        // The stored refresh time is further in the future than MAX_INTERVAL allows
        // (clock shift or smaller configured intervals): bring it back
        if (nextTimeForAnUpdate > now + MAX_INTERVAL) {
            // Example: with MAX_INTERVAL 86,400,000, a stored time three days ahead is reset to
            // now plus one day.
            setNextRefreshDelay(MAX_INTERVAL);
        }

        return false;
    }


    void setNextRefreshDelay(long milliSeconds) {

        // Negative delays are rejected. A zero delay makes the next check refresh.
        if (milliSeconds < 0) throw new IllegalStateException();

        long now = System.currentTimeMillis();
        long nextRefreshTime = now + milliSeconds;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The timestamp key is the config key plus "timestamp", so subclasses with distinct keys
        // keep separate schedules.
        editor.putLong(getPreferencesKey() + KEY_PREFERENCES_TIMESTAMP, nextRefreshTime);
        editor.apply();
    }

    long getNextRefreshTime() {
        return sharedPreferences.getLong(getPreferencesKey() + KEY_PREFERENCES_TIMESTAMP, 0);
    }

    String retrieveConfigFromPreferences(){
        return sharedPreferences.getString(getPreferencesKey(), null);
    }

    void storeConfigIntoPreferences(String configInString) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getPreferencesKey(), configInString);
        editor.apply();
    }

    void refreshConfigFromServer() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String stringifiedConfigFromServer = NetworkUtil.makeHttpRequest(getUrlUpdateServer());

                K parsedConfig = parseStringIntoConfig(stringifiedConfigFromServer);

                boolean success = (parsedConfig != null);
                if (success) {
                    // The raw server string is stored, and only after it parsed. A failed fetch
                    // leaves the previous config in place.
                    storeConfigIntoPreferences(stringifiedConfigFromServer);
                    currentConfig = parsedConfig;
                }

                // The delay counts from the end of this request, not from when it was started.
                setNextRefreshDelay(success ? getIntervalSuccessHelper(): getIntervalFailureHelper());
            }
        }).start();
    }

    long getIntervalSuccessHelper(){
        long intervalSuccess = getIntervalSuccessRequestInMillis();
        if (intervalSuccess <= 0) throw new IllegalStateException("Interval should be strictly positive");
        return intervalSuccess;
    }

    long getIntervalFailureHelper(){
        long intervalFailure = getIntervalFailedRequestInMillis();
        if (intervalFailure <= 0) throw new IllegalStateException("Interval should be strictly positive");
        return intervalFailure;
    }

    K getDefaultConfigHelper(){
        K result = getDefaultConfig();
        if (result == null) {
            throw new IllegalStateException("The default config should not be null");
        }
        return result;
    }

}
