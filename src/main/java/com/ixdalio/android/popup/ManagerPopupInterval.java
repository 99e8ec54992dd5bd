/*
 * Decides whether the interstitial and moreapps popups may be preloaded or shown. It compares each
 * popup's last-shown time, kept in SharedPreferences, with a per-type minimum delay from a server
 * config that ConfigUpdatedFromBO loads. restoreConfigFromPreferencesIfNecessary must run first,
 * because every can* method throws IllegalStateException until it has. Either notify method stamps
 * the current time and sets a flag that blocks both popup types for the rest of the object's life.
 * getDefaultConfig builds a map allowing moreapps once a day and the interstitial once every two
 * weeks.
 */
package com.ixdalio.android.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.ConfigUpdatedFromBO;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerPopupInterval extends ConfigUpdatedFromBO<HashMap<PopupConfig.PopupType, PopupConfig>> implements InterfacePopupInterval {

    /**
     * Preloading may start this many milliseconds before display is allowed, so the content can be
     * ready in time.
     */
    public static final long INTERVAL_PRELOAD_IN_MS = 1000 * 60 * 2; // two minutes

    static final String PREFERENCE_KEY_FULL_CONFIG = "popup_server_config_json";
    static final String PREFERENCE_POPUP_TIME_PREFIX = "popup_time_display_";

    /**
     * Returned to the base class as the wait after a successful config request.
     */
    static final long INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS = 1000 * 60 * 60 * 24; // every day
    static final long INTERVAL_AFTER_FAILED_REQUEST_IN_MS = 1000 * 60 * 60 * 12; // half a day after a failed request

    /**
     * A type that maps to null (or is missing from the map) makes its can* methods return false.
     */
    HashMap<PopupConfig.PopupType, PopupConfig> popupConfig;
    /**
     * Field initializers run after the superclass constructor, so this reads the context field as
     * that constructor left it.
     */
    SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    long lastTimeInterstitialShown;
    long lastTimeMoreappsShown;
    /**
     * Set by either notify method and never cleared here, so at most one popup of either type is
     * allowed per instance.
     */
    boolean popupShown = false;
    boolean restored = false;

    public ManagerPopupInterval(Context context) {
        super(context);
    }

    public void restoreConfigFromPreferencesIfNecessary() {
        if (restored) {
            return;
        }
        // The flag is set before any loading is done, so later calls return at once and do not
        // reload.
        restored = true;
        // restores from preferences if needed
        restoreStateIfNeeded();
        // retrieve server config
        popupConfig = getCurrentConfig();
        // retrieve last display time from preferences
        lastTimeMoreappsShown = retrieveLastTimeFromPreferences(PopupConfig.PopupType.POPUP_TYPE_MOREAPPS);
        // A key that was never written reads as 0, so a type that has never been shown counts as
        // due at once.
        lastTimeInterstitialShown = retrieveLastTimeFromPreferences(PopupConfig.PopupType.POPUP_TYPE_INTERSTITIAL);
    }

    @Override
    public boolean canPreloadInterstitial() {
        if (!restored) {
            throw new IllegalStateException("Call restoreConfigFromPreferencesIfNecessary() before using this method.");
        }
        PopupConfig config = popupConfig.get(PopupConfig.PopupType.POPUP_TYPE_INTERSTITIAL);
        if (config == null) {
            return false;
        }
        if (popupShown) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        // The 1000L forces long arithmetic. With int, a delay above about 24.8 days (2,147,483
        // seconds) would overflow.
        long minDelayInMillis = 1000L * config.getMinDelay();
        // With a 86,400 s delay and a last show at T, preloading is allowed once now exceeds T +
        // 86,400,000 − 120,000 ms, which is two minutes before display is allowed.
        long nextShownTime = (lastTimeInterstitialShown + minDelayInMillis) - INTERVAL_PRELOAD_IN_MS;
        if (nextShownTime < currentTime) {
            return true;
        } else {
            // make sure we're not in the future
            if (lastTimeInterstitialShown > currentTime) {
                // A stored time later than the clock is clamped to now and saved, so the next wait
                // is measured from now rather than from a future stamp.
                lastTimeInterstitialShown = currentTime;
                preferences.edit().putLong(PREFERENCE_POPUP_TIME_PREFIX + Integer.toString(PopupConfig.PopupType.POPUP_TYPE_INTERSTITIAL.ordinal()), lastTimeInterstitialShown).apply();
            }
            return false;
        }
    }

    @Override
    public boolean canDisplayInterstitial() {
        if (!restored) {
            throw new IllegalStateException("Call restoreConfigFromPreferencesIfNecessary() before using this method.");
        }
        PopupConfig config = popupConfig.get(PopupConfig.PopupType.POPUP_TYPE_INTERSTITIAL);
        if (config == null) {
            return false;
        }
        if (popupShown) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long minDelayInMillis = 1000L * config.getMinDelay();
        // Display uses the full delay without the preload margin; the comparison is strict, so the
        // exact boundary millisecond still returns false.
        long nextShownTime = lastTimeInterstitialShown + minDelayInMillis;
        if (nextShownTime < currentTime) {
            return true;
        } else {
            // make sure we're not in the future
            if (lastTimeInterstitialShown > currentTime) {
                lastTimeInterstitialShown = currentTime;
                preferences.edit().putLong(PREFERENCE_POPUP_TIME_PREFIX + Integer.toString(PopupConfig.PopupType.POPUP_TYPE_INTERSTITIAL.ordinal()), lastTimeInterstitialShown).apply();
            }
            return false;
        }
    }

    @Override
    public boolean canPreloadMoreapps() {
        if (!restored) {
            throw new IllegalStateException("Call restoreConfigFromPreferencesIfNecessary() before using this method.");
        }
        PopupConfig config = popupConfig.get(PopupConfig.PopupType.POPUP_TYPE_MOREAPPS);
        if (config == null) {
            return false;
        }
        if (popupShown) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long minDelayInMillis = 1000L * config.getMinDelay();
        // Same preload margin as the interstitial, but measured from the moreapps timestamp and
        // moreapps delay.
        long nextShownTime = (lastTimeMoreappsShown + minDelayInMillis) - INTERVAL_PRELOAD_IN_MS;
        if (nextShownTime < currentTime) {
            return true;
        } else {
            // make sure we're not in the future
            if (lastTimeMoreappsShown > currentTime) {
                lastTimeMoreappsShown = currentTime;
                preferences.edit().putLong(PREFERENCE_POPUP_TIME_PREFIX + Integer.toString(PopupConfig.PopupType.POPUP_TYPE_MOREAPPS.ordinal()), lastTimeMoreappsShown).apply();
            }
            return false;
        }
    }

    @Override
    public boolean canDisplayMoreapps() {
        if (!restored) {
            throw new IllegalStateException("Call restoreConfigFromPreferencesIfNecessary() before using this method.");
        }
        PopupConfig config = popupConfig.get(PopupConfig.PopupType.POPUP_TYPE_MOREAPPS);
        if (config == null) {
            return false;
        }
        if (popupShown) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long minDelayInMillis = 1000L * config.getMinDelay();
        // Full moreapps delay without the two-minute margin, as in canDisplayInterstitial.
        long nextShownTime = lastTimeMoreappsShown + minDelayInMillis;
        if (nextShownTime < currentTime) {
            return true;
        } else {
            // make sure we're not in the future
            if (lastTimeMoreappsShown > currentTime) {
                lastTimeMoreappsShown = currentTime;
                preferences.edit().putLong(PREFERENCE_POPUP_TIME_PREFIX + Integer.toString(PopupConfig.PopupType.POPUP_TYPE_MOREAPPS.ordinal()), lastTimeMoreappsShown).apply();
            }
            return false;
        }
    }

    @Override
    public void notifyInterstitialShown() {
        if (AdFactory.LOG) Log.d("VENDOR", "ManagerPopupInterval.notifyInterstitialShown");
        popupShown = true;
        // The time is kept in memory for the can* checks and written to preferences so it survives
        // restarts.
        lastTimeInterstitialShown = System.currentTimeMillis();
        storeTimeIntoPreferences(PopupConfig.PopupType.POPUP_TYPE_INTERSTITIAL, lastTimeInterstitialShown);
    }

    @Override
    public void notifyMoreappsShown() {
        if (AdFactory.LOG) Log.d("VENDOR", "ManagerPopupInterval.notifyMoreappsShown");
        popupShown = true;
        lastTimeMoreappsShown = System.currentTimeMillis();
        storeTimeIntoPreferences(PopupConfig.PopupType.POPUP_TYPE_MOREAPPS, lastTimeMoreappsShown);
    }

    void storeTimeIntoPreferences(PopupConfig.PopupType type, long newTime) {
        // The key is the prefix plus the enum ordinal, so reordering PopupType would make stored
        // times load under the wrong type.
        preferences.edit().putLong(PREFERENCE_POPUP_TIME_PREFIX + Integer.toString(type.ordinal()), newTime).apply();
    }

    long retrieveLastTimeFromPreferences(PopupConfig.PopupType type) {
        return preferences.getLong(PREFERENCE_POPUP_TIME_PREFIX + Integer.toString(type.ordinal()), 0);
    }

    // OVERRIDDEN METHODS
    @Override
    protected String getUrlUpdateServer() {
        // The app's package name is sent as the app query parameter.
        return "http://moreapps.vendor.example/popups.php?app=" + context.getPackageName();
    }

    @Override
    protected HashMap<PopupConfig.PopupType, PopupConfig> parseStringIntoConfig(String data) {
        if (data == null) {
            return null;
        }

        // Both types are filled with null first, so a type absent from "popups" stays in the map
        // as null and is disabled.
        HashMap<PopupConfig.PopupType, PopupConfig> config = new HashMap<>(0);

        // put nulls at first, it will be changed later
        config.put(PopupConfig.PopupType.POPUP_TYPE_INTERSTITIAL, null);
        config.put(PopupConfig.PopupType.POPUP_TYPE_MOREAPPS, null);

        try {
            JSONObject jsonRoot = new JSONObject(data);
            // make sure we have a valid json
            if (jsonRoot.getBoolean("success") && jsonRoot.has("content")) {
                JSONObject jsonContent = jsonRoot.getJSONObject("content");
                // isNull is true both for a missing "popups" key and for an explicit JSON null.
                if (jsonContent.isNull("popups")) {
                    // if got an empty content, returns null for the cache
                    return null;
                }
                JSONObject jsonPopups = jsonContent.getJSONObject("popups");

                // loads interstitial config
                if (jsonPopups.has("interstitial")) {
                    // getFromJSON returns null when "count" or "again_min_delay" is missing, so a
                    // malformed entry disables that type.
                    PopupConfig interstitialConfig = PopupConfig.getFromJSON(jsonPopups.getJSONObject("interstitial"), PopupConfig.PopupType.POPUP_TYPE_INTERSTITIAL);
                    config.put(PopupConfig.PopupType.POPUP_TYPE_INTERSTITIAL, interstitialConfig);
                }

                // loads moreapps config
                if (jsonPopups.has("moreapps")) {
                    PopupConfig moreappsConfig = PopupConfig.getFromJSON(jsonPopups.getJSONObject("moreapps"), PopupConfig.PopupType.POPUP_TYPE_MOREAPPS);
                    config.put(PopupConfig.PopupType.POPUP_TYPE_MOREAPPS, moreappsConfig);
                }

                // returns the cache
                return config;
            }
        } catch (JSONException e) {
            // Any parse error falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected HashMap<PopupConfig.PopupType, PopupConfig> getDefaultConfig() {
        HashMap<PopupConfig.PopupType, PopupConfig> config = new HashMap<>();
        // default delay before the moreapps is shown (once a day)
        PopupConfig moreapps = new PopupConfig();
        // 60 × 60 × 24 = 86,400 seconds.
        moreapps.setMinDelayInSeconds(60 * 60 * 24);
        config.put(PopupConfig.PopupType.POPUP_TYPE_MOREAPPS, moreapps);
        // default delay before the interstitial is shown (once every two weeks)
        PopupConfig interstitial = new PopupConfig();
        // 60 × 60 × 24 × 7 × 2 = 1,209,600 seconds.
        interstitial.setMinDelayInSeconds(60 * 60 * 24 * 7 * 2);
        config.put(PopupConfig.PopupType.POPUP_TYPE_INTERSTITIAL, interstitial);
        return config;
    }

    @Override
    protected long getIntervalFailedRequestInMillis() {
        return INTERVAL_AFTER_FAILED_REQUEST_IN_MS;
    }

    @Override
    protected long getIntervalSuccessRequestInMillis() {
        return INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS;
    }

    @Override
    protected String getPreferencesKey() {
        return PREFERENCE_KEY_FULL_CONFIG;
    }
}
