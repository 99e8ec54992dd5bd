/*
 * Supplies, per ad container id, the ordered list of ad providers to try. The list is fetched as
 * JSON from a remote config server and kept by the ConfigUpdatedFromBO superclass. This subclass
 * only fills in the hooks that superclass calls: an empty default map, two request intervals, a
 * preferences key, the request URL and the JSON parser. Callers set the store first when it should
 * be sent, then call getCascadeForContainer, which restores saved state before reading the current
 * map.
 */
package com.ixdalio.android.advertising.system;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.ad.common.ConfigUpdatedFromBO;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerCascadeAdsProvider extends ConfigUpdatedFromBO<HashMap<Integer, Cascade>> {
   
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, a product that fits in an int before it is
     * widened to long.
     */
    static final long INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS = 24 * 60 * 60 * 1000; 
    /**
     * Twelve hours, 43,200,000 ms, returned as the failed-request interval.
     */
    static final long INTERVAL_AFTER_FAILED_REQUEST_IN_MS = 12 * 60 * 60 * 1000;
   
    /**
     * Stays null unless setStore is called, and while null the store parameter is left out of the
     * URL.
     */
    Integer store;
    
    private final String KEY_PREFERENCES_JSON_CASCADES = "ads_cascades_json";

    public ManagerCascadeAdsProvider(Context context) {
        super(context);
    }
    
    @Override
    protected HashMap<Integer, Cascade> getDefaultConfig() {
        return new HashMap<Integer, Cascade>();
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
        return KEY_PREFERENCES_JSON_CASCADES;
    }
    
    public void setStore(int store) {
        this.store = store;
    }
    
    /**
     * Restores saved state before reading the map. Returns the mapped cascade, or
     * Cascade.getDefaultCascade() for a container id the map does not hold.
     */
    public Cascade getCascadeForContainer(int containerID) {
        restoreStateIfNeeded();
        Map<Integer, Cascade> map = getCurrentConfig();
        if (map.containsKey(containerID)) {
            return map.get(containerID);
        }
        return Cascade.getDefaultCascade();
    }
    
    @Override
    protected String getUrlUpdateServer() {
        // Stays empty if the package lookup fails, so the URL then carries an empty version
        // parameter.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }        
        // The language is the first two characters of the default locale string, so "en_US" gives
        // "en". Store 3 adds "&store=3".
        String url = "http://ads-config.example/get_app_cascades?package=" + context.getPackageName()
                + (store != null ? "&store=" + store : "")
                + "&lang=" + Locale.getDefault().toString().substring(0, 2) + "&version=" + versionName;

        // Adding Android API if available
        int aapi = AppUtil.getMinSdkVersion(context);
        // The min SDK parameter is added only when the lookup returns a positive value.
        if (aapi > 0) {
            url += "&aapi=" + aapi;
        }
        
        return url;
    }

    @Override
    protected HashMap<Integer, Cascade> parseStringIntoConfig(String result) {
        if (result == null) {
            return null;
        }
        HashMap<Integer, Cascade> newMap = null;
        try {
            JSONObject jsonResult = new JSONObject(result);

            if (jsonResult.getBoolean("success")) {
                JSONArray jsonCascades = jsonResult.getJSONArray("content");
                newMap = new HashMap<Integer, Cascade>();

                for (int i = 0; i < jsonCascades.length(); i++) {
                    JSONObject jsonCascade = jsonCascades.getJSONObject(i);
                    if (jsonCascade.has("cascade") && jsonCascade.has("place")) {
                        JSONArray jsonProviders = jsonCascade.getJSONArray("cascade");
                        Cascade cascade = new Cascade();
                        for (int j = 0; j < jsonProviders.length(); j++) {
                            int providerId = ((Integer) jsonProviders.get(j)).intValue();
                            AdvertProvider provider = AdvertProvider.getInstance(providerId);
                            cascade.addProvider(provider);
                        }
                        int place = jsonCascade.getInt("place");
                        newMap.put(place, cascade);
                    } else {
                        return null;
                    }
                }
            }
        
        } catch (JSONException e) {
            // The exception is only logged, and the map built so far is returned: null if the
            // error came before content was read, partly filled otherwise.
            e.printStackTrace();
        }
 
        return newMap;
    }
}
