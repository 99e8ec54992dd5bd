/*
 * Keeps a map from placement number to an ordered cascade of ad providers, loaded from a server
 * JSON response and kept in preferences by the base class's refresh cycle. A lookup first restores
 * the stored map, or an empty default, and starts a background refresh when one is due. That
 * refresh requests the URL built here and parses the reply with the parser here; a null parse
 * leaves the previous map in place.
 */
package com.ixdalio.android.ad.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixdalio.android.util.AppUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerCascadeAdsProvider extends ConfigUpdatedFromBO<HashMap<Integer, Cascade>> {


    private final String KEY_PREFERENCES_JSON_CASCADES = "ads_cascades_json";

    /**
     * 24 hours is 86,400,000 ms and 12 hours 43,200,000 ms; the base class caps how far ahead a
     * stored refresh time may be at the larger, 24 hours.
     */
    static final long INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS = 24 * 60 * 60 * 1000;
    static final long INTERVAL_AFTER_FAILED_REQUEST_IN_MS = 12 * 60 * 60 * 1000;

    public ManagerCascadeAdsProvider(Context context) {
        super(context);
    }

    /**
     * Only affects URLs built afterwards; while store is null the store parameter is left out.
     */
    public void setStore(int storeId) {
        store = storeId;
    }

    Integer store;

    /**
     * restoreStateIfNeeded runs first so the map is never null; a placement missing from it, e.g.
     * while the map is still the empty default, gets the default cascade.
     */
    public Cascade getCascadeForContainer(int containerId) {

        restoreStateIfNeeded();
        HashMap<Integer, Cascade> currentConfig = getCurrentConfig();
        Cascade result;
        if (currentConfig.containsKey(containerId)) {
            result = currentConfig.get(containerId);
        } else {
            // The cascade was not found, returns the default one
            result = Cascade.getDefaultCascade();
        }

        return result;
    }
    
    @Override
    protected String getUrlUpdateServer() {

        // Stays empty when the package lookup fails, so the request still goes out with an empty
        // version.
        String versionName = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The language is the first two characters of the default locale string, e.g. "fr_FR"
        // sends fr.
        String url = "https://mogoads.appspot.com/get_app_cascades?package=" + context.getPackageName() +
                ((store != null) ? "&store=" + store : "") +
                "&lang=" + Locale.getDefault().toString().substring(0, 2) +
                "&version=" + versionName;

        // The app's minSdkVersion is sent only when it is known
        int minSDK = AppUtil.getMinSdkVersion(context);
        if (minSDK > 0) {
            url += "&aapi=" + minSDK;
        }

        return url;
    }

    @Override
    protected long getIntervalSuccessRequestInMillis() {
        return INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS;
    }

    @Override
    protected long getIntervalFailedRequestInMillis() {
        return INTERVAL_AFTER_FAILED_REQUEST_IN_MS;
    }

    @Override
    protected String getPreferencesKey() {
        return KEY_PREFERENCES_JSON_CASCADES;
    }

    @Override
    protected HashMap<Integer, Cascade> getDefaultConfig() {
        return new HashMap<>();
    }

    /**
     * Returns null for null input, a false success flag, a JSON error, or any entry lacking
     * "cascade" or "place", so one bad entry discards the whole response; a repeated place
     * replaces the earlier cascade.
     */
    @Override
    protected HashMap<Integer, Cascade> parseStringIntoConfig(String jsonToParse) {

        if (jsonToParse == null) {
            return null;
        }

        HashMap<Integer, Cascade> parsedResult = null;
        try {

            JSONObject json = new JSONObject(jsonToParse);
            boolean success = json.getBoolean("success");
            if (success) {
                JSONArray cascades = json.getJSONArray("content");
                parsedResult = new HashMap<>();
                for (int i = 0; i < cascades.length(); i++) {
                    JSONObject currentCascade = cascades.getJSONObject(i);
                    if (currentCascade.has("cascade") && currentCascade.has("place")) {

                        JSONArray cascadeJSON = currentCascade.getJSONArray("cascade");
                        Cascade cascade = new Cascade();
                        for (int k = 0; k < cascadeJSON.length(); k++) {
                            // Codes are added in array order through AdvertProvider.getInstance,
                            // so an unlisted code is added as UNKNOWN rather than skipped.
                            cascade.addProvider(AdvertProvider.getInstance((int)cascadeJSON.get(k)));
                        }

                        parsedResult.put(currentCascade.getInt("place"), cascade);
                    } else {
                        return null;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A response that does not parse whole is no config at all.
            parsedResult = null;
        }

        return parsedResult;
    }
}
