/*
 * Builds the "more apps" menu from a list of keywords and turns each into an AppItemMenu with a
 * title, an icon and a view intent for the current store. The list is either sent by a server or a
 * default of the all-apps and developer entries. The constructor fills static keyword-to-icon and
 * keyword-to-title tables and rejects any store number other than 0, 1 or 2. The overrides give
 * the ConfigUpdatedFromBO superclass its server URL, preference key, JSON parser, default list and
 * retry intervals, and getListApps restores inherited state before reading the current keywords.
 * Keywords without an icon, a title or a URL are left out of the menu.
 */
package com.ixdalio.android.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.common.ConfigUpdatedFromBO;
import com.ixdalio.android.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuAppsManager extends ConfigUpdatedFromBO<List<String>> {

    // should be same keyword and app bundle preferably
    static final String KEYWORD_IDMOBILE = "idmobile";
    /**
     * This keyword is not a package; it selects the store's developer-page URL instead of a
     * per-app URL.
     */
    static final String KEYWORD_ALLAPPS = "allapps";
    static final String URL_IDMOBILE = "http://company.example/";
    // one marker specific, other global apps
    final static String URL_GOOGLE_APP = "market://details?id=";
    /**
     * Each *_APP prefix has the package keyword appended in getItemMenuFromKeyword, while each
     * *_DEV URL is used whole for the all-apps entry.
     */
    final static String URL_GOOGLE_DEV = "market://search?q=pub:Example+Developer";
    final static String URL_AMAZON_APP = "amzn://apps/android?p=";
    final static String URL_AMAZON_DEV = "amzn://apps/android?p=com.ixdalio.horoscope&showAll=1";
    final static String URL_SAMSUNG_APP = "samsungapps://ProductDetail/";
    final static String URL_SAMSUNG_DEV = "samsungapps://SellerDetail/SELLER_ID";
    /**
     * The store name is appended in getPreferencesKey, giving each store its own saved
     * configuration.
     */
    static final String PREFERENCES_KEY_PREFIX = "menu_config_bo_";
    /**
     * 72 × 60 × 60 × 1000 = 259,200,000 ms, returned to the superclass as the interval after a
     * successful request.
     */
    static final long INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS = 72 * 60 * 60 * 1000L;
    /**
     * 36 × 60 × 60 × 1000 = 129,600,000 ms, half the success interval, returned as the interval
     * after a failed request.
     */
    static final long INTERVAL_AFTER_FAILED_REQUEST_IN_MS = 36 * 60 * 60 * 1000L;
    /**
     * These tables are static and rebuilt by every constructor call, so all instances share the
     * tables from the latest construction. Keys are package names or the two special keywords.
     */
    static HashMap<String, Integer> mapIcons;
    static HashMap<String, Integer> mapTitles;

    int storeId;
    /**
     * Holds the all-apps and developer keywords, in that order, and is handed to the superclass
     * through getDefaultConfig.
     */
    final List<String> defaultConfig;

    public MenuAppsManager(final Context context, final int storeId) {
        super(context);

        mapIcons = new HashMap<>(0);
        // store app icons here

        // developer stuff
        mapIcons.put(KEYWORD_ALLAPPS, R.drawable.ic_app_ourapps);
        mapIcons.put(KEYWORD_IDMOBILE, R.drawable.ic_app_idmobile);

        // our mobile applications
        mapIcons.put("com.ixdalio.meteo", R.drawable.ic_app_weathernewspro);
        mapIcons.put("com.ixdalio.ellehoroscope", R.drawable.ic_app_ellehoroscope);
        mapIcons.put("com.ixdalio.horoscope", R.drawable.ic_app_my_horoscope);
        mapIcons.put("com.ixdalio.flashlight", R.drawable.ic_menu_app_flashlite);

        // Swiss stuff
        mapIcons.put("com.ixdalio.charity", R.drawable.ic_app_swiss_charity);
        mapIcons.put("com.ixdalio.contests", R.drawable.ic_app_swiss_contests);
        mapIcons.put("com.ixdalio.mogoroad", R.drawable.ic_app_swiss_traffic);

        // Europe stuff
        mapIcons.put("com.ixdalio.denmarkmeteo", R.drawable.ic_app_meteo_da);
        mapIcons.put("com.ixdalio.turkeymeteo", R.drawable.ic_app_meteo_tr);
        mapIcons.put("com.ixdalio.ukrainemeteo", R.drawable.ic_app_meteo_ukraine);
        mapIcons.put("com.ixdalio.austriameteo", R.drawable.ic_app_meteo_austria);
        mapIcons.put("com.ixdalio.belgiummeteo", R.drawable.ic_app_meteo_be);
        mapIcons.put("com.ixdalio.swissmeteo", R.drawable.ic_app_meteo_ch);
        mapIcons.put("com.ixdalio.worldmeteo", R.drawable.ic_app_meteo_world);
        mapIcons.put("com.ixdalio.francemeteo", R.drawable.ic_app_meteo_fr);
        mapIcons.put("com.ixdalio.italymeteo", R.drawable.ic_app_meteo_it);
        mapIcons.put("com.ixdalio.deutschlandmeteo", R.drawable.ic_app_meteo_de);
        mapIcons.put("com.ixdalio.portugalmeteo", R.drawable.ic_app_meteo_pt);
        mapIcons.put("com.ixdalio.spainmeteo", R.drawable.ic_app_meteo_es);
        mapIcons.put("com.ixdalio.swedenmeteo", R.drawable.ic_app_meteo_se);
        mapIcons.put("com.ixdalio.usameteo", R.drawable.ic_app_meteo_usa);
        mapIcons.put("com.ixdalio.norwaymeteo", R.drawable.ic_app_meteo_no);
        mapIcons.put("com.ixdalio.brazilmeteo", R.drawable.ic_app_meteo_br);
        mapIcons.put("com.ixdalio.ukmeteo", R.drawable.ic_app_meteo_uk);
        mapIcons.put("com.ixdalio.finlandmeteo", R.drawable.ic_app_meteo_fi);
        mapIcons.put("com.ixdalio.japanmeteo", R.drawable.ic_app_meteo_jp);
        mapIcons.put("com.ixdalio.chinameteo", R.drawable.ic_app_china);
        mapIcons.put("com.ixdalio.rumeteo", R.drawable.ic_app_meteo_ru);
        mapIcons.put("com.ixdalio.netherlandsmeteo", R.drawable.ic_app_meteo_nl);
        mapIcons.put("com.ixdalio.australiameteo", R.drawable.ic_app_meteo_au);

        mapTitles = new HashMap<>(0);
        // update with new tittles

        // developer stuff
        mapTitles.put(KEYWORD_ALLAPPS, R.string.all_apps);
        mapTitles.put(KEYWORD_IDMOBILE, R.string.idmobile);

        // our mobile applications
        mapTitles.put("com.ixdalio.meteo", R.string.weather_news_pro);
        mapTitles.put("com.ixdalio.ellehoroscope", R.string.ellehoroscope);
        mapTitles.put("com.ixdalio.horoscope", R.string.horoscope);
        mapTitles.put("com.ixdalio.flashlight", R.string.flashlight);

        // Swiss stuff
        mapTitles.put("com.ixdalio.charity", R.string.swiss_charity_title);
        mapTitles.put("com.ixdalio.contests", R.string.swiss_contests_title);
        mapTitles.put("com.ixdalio.mogoroad", R.string.swiss_charity_title);

        // Australia
        mapTitles.put("com.ixdalio.australiameteo", R.string.australia_meteo);

        // Brazil
        mapTitles.put("com.ixdalio.brazilmeteo", R.string.brazil_meteo);

        // China
        mapTitles.put("com.ixdalio.chinameteo", R.string.china_meteo);

        // Europe stuff
        mapTitles.put("com.ixdalio.austriameteo", R.string.austria_meteo);
        mapTitles.put("com.ixdalio.belgiummeteo", R.string.belgium_meteo);
        mapTitles.put("com.ixdalio.turkeymeteo", R.string.turkey_meteo);
        mapTitles.put("com.ixdalio.ukrainemeteo", R.string.ukraine_meteo);
        mapTitles.put("com.ixdalio.denmarkmeteo", R.string.denmark_meteo);
        mapTitles.put("com.ixdalio.swissmeteo", R.string.swiss_meteo);
        mapTitles.put("com.ixdalio.worldmeteo", R.string.world_meteo);
        mapTitles.put("com.ixdalio.francemeteo", R.string.france_meteo);
        mapTitles.put("com.ixdalio.italymeteo", R.string.italy_meteo);
        mapTitles.put("com.ixdalio.deutschlandmeteo", R.string.deutschland_meteo);
        mapTitles.put("com.ixdalio.portugalmeteo", R.string.portugal_meteo);
        mapTitles.put("com.ixdalio.spainmeteo", R.string.spain_meteo);
        mapTitles.put("com.ixdalio.swedenmeteo", R.string.sweden_meteo);
        mapTitles.put("com.ixdalio.usameteo", R.string.usa_meteo);
        mapTitles.put("com.ixdalio.norwaymeteo", R.string.norway_meteo);
        mapTitles.put("com.ixdalio.ukmeteo", R.string.uk_meteo);
        mapTitles.put("com.ixdalio.finlandmeteo", R.string.finland_meteo);
        mapTitles.put("com.ixdalio.japanmeteo", R.string.japan_meteo);
        mapTitles.put("com.ixdalio.rumeteo", R.string.russia_meteo);
        mapTitles.put("com.ixdalio.netherlandsmeteo", R.string.netherlands_meteo);

        this.storeId = storeId;

        // supported stores: 0 (Google), 1 (Amazon), 2 (Samsung)
        if (storeId == 0
                || storeId == 2
                || storeId == 1) {
            // we're ok
        } else {
            // Rejecting any other store here means the store switches in getItemMenuFromKeyword
            // always set a URL.
            throw new IllegalStateException("This store is null or unknown");
        }

        defaultConfig = new ArrayList<>();
        defaultConfig.add(KEYWORD_ALLAPPS);
        defaultConfig.add(KEYWORD_IDMOBILE);
        // add your application here if you need a default apps
    }

    /**
     * Returns the current keyword list turned into menu items, possibly empty; it is null when the
     * superclass gives no list.
     */
    public List<AppItemMenu> getListApps() {
        // The inherited state is restored before getCurrentConfig reads the keyword list, so this
        // order must be kept.
        restoreStateIfNeeded();
        return getListItemMenusFromKeywords(getCurrentConfig());
    }

    List<AppItemMenu> getListItemMenusFromKeywords(final List<String> keywords) {
        // A null keyword list yields null rather than an empty list, so callers must check for it.
        if (keywords == null) {
            return null;
        }

        List<AppItemMenu> apps = new ArrayList<>(0);
        // Keyword order is kept and unknown keywords are skipped, so the result can be shorter
        // than the input or empty.
        for (String keyword : keywords) {
            AppItemMenu app = getItemMenuFromKeyword(keyword);
            if (app != null) {
                apps.add(app);
            }
        }

        return apps;
    }

    AppItemMenu getItemMenuFromKeyword(final String keyword) {

        // Both lookups return null for any keyword missing from the constructor's tables, such as
        // a package sent by the server but not listed there, and that item is then dropped.
        final Integer stringTitleId = mapTitles.get(keyword);
        final Integer iconId = mapIcons.get(keyword);
        String myUrl = null;

        if (keyword.equals(KEYWORD_IDMOBILE)) {
            myUrl = URL_IDMOBILE;
        } else if (keyword.equals(KEYWORD_ALLAPPS)) {
            switch (storeId) {
                case 0:
                    myUrl = URL_GOOGLE_DEV;
                    break;
                case 1:
                    myUrl = URL_AMAZON_DEV;
                    break;
                case 2:
                    myUrl = URL_SAMSUNG_DEV;
                    break;
            }
        } else {
            switch (storeId) {
                case 0:
                    myUrl = URL_GOOGLE_APP + keyword;
                    break;
                case 1:
                    myUrl = URL_AMAZON_APP + keyword;
                    break;
                case 2:
                    myUrl = URL_SAMSUNG_APP + keyword;
                    break;
            }
        }

        // For stores 0 to 2 the URL is always set, so in practice the icon and title tables decide
        // whether an item is built.
        if (iconId != null && stringTitleId != null && myUrl != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(myUrl));
            // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            String title = context.getString(stringTitleId);
            Drawable appIcon = context.getResources().getDrawable(iconId);
            if (title == null || appIcon == null) {
                return null;
            }
            return new AppItemMenu(title, appIcon, intent);
        }

        return null;
    }

    @Override
    protected String getUrlUpdateServer() {
        // The query carries the package name, the fixed os value and the store name, so the server
        // can answer per app and per store.
        return "http://moreapps.company.example/appmenusws.php" +
                "?bundle=" + context.getPackageName() +
                "&os=android" +
                "&store=" + AppUtil.getStoreName(storeId);
    }

    @Override
    protected String getPreferencesKey() {
        return PREFERENCES_KEY_PREFIX + AppUtil.getStoreName(storeId);
    }

    @Override
    protected List<String> parseStringIntoConfig(final String content) {
        /*
        format
        {"success":true,"content":{"apps":["com.ixdalio.pencil","com.ixdalio.leesinbible","com.ixdalio.greeklearning"]}}
		 */

        if (content == null) {
            return null;
        }

        try {

            // For example, {"success":true,"content":{"apps":["com.ixdalio.meteo"]}} yields the
            // list ["com.ixdalio.meteo"].
            JSONObject response = new JSONObject(content);
            // A missing or false success flag, or a missing content object, returns null.
            if (!(response.has("success") && response.getBoolean(
                    "success") && response.has("content"))) {
                return null;
            }

            JSONObject json = response.getJSONObject("content");

            // Without an apps array the method falls through to null, while an empty array returns
            // an empty list.
            if (json.has("apps")) {
                JSONArray appsJson = json.getJSONArray("apps");

                List<String> configs = new ArrayList<>(0);

                for (int i = 0; i < appsJson.length(); i++) {
                    String app = appsJson.getString(i);
                    configs.add(app);
                }

                return configs;
            }

        } catch (JSONException ignored) {
        }

        // Malformed JSON, or fields of the wrong type, end here with null after the JSONException
        // is caught.
        return null;
    }

    @Override
    protected List<String> getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    protected long getIntervalFailedRequestInMillis() {
        return INTERVAL_AFTER_FAILED_REQUEST_IN_MS;
    }

    @Override
    protected long getIntervalSuccessRequestInMillis() {
        return INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS;
    }
}
