/*
 * Sends screen views, session starts and events to Google Analytics through one shared instance
 * and one lazily built tracker. Static setters hold the tracking ID, app store and log level, and
 * must run before any reporting method. onPageView and onStartSession need the tracking ID,
 * onEvent needs the store and then the ID, and each throws IllegalStateException otherwise. Screen
 * hits set the tracker's screen name, send, then clear it, while events go out with the store name
 * as category.
 */
package com.ixdalio.android;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixdalio.android.util.AppUtil;

public class Analytics {

    /**
     * True only when setLogLevel is given a level below 3; it gates the Log.i tracing in the
     * reporting methods.
     */
    public static boolean LOG_ANALYTICS = false;

    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

    private static Analytics instance;

    private static String googleAnalyticsTrackingID = null;
    private static Integer store = null;

    /**
     * Handed to the Google Analytics logger only when the instance is first created, so a later
     * setLogLevel changes just LOG_ANALYTICS.
     */
    private static int logLevel = 3;

    private Context context = null;
    private Tracker tracker = null;

    private Analytics() {

    }

    /**
     * Only the first call stores its context and sets the logger level; later calls return the
     * same instance and ignore their context argument.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
            instance.context = context;
            GoogleAnalytics.getInstance(context).getLogger()
                    .setLogLevel(logLevel);
        }
        return instance;
    }

    public static void setGoogleAnalyticsTrackingID(String trackingID) {
        Analytics.googleAnalyticsTrackingID = trackingID;
    }

    public static void setAppStore(int store) {
        Analytics.store = store;
    }

    public static void setLogLevel(int logLevel) {
        Analytics.logLevel = logLevel;
        LOG_ANALYTICS = logLevel < 3;
    }

    public void onPageView(String pageName) {
        if (LOG_ANALYTICS) {
            Log.i("IDMOBILE", "Analytics.onPageView: " + pageName);
        }
        if (googleAnalyticsTrackingID != null) {
            getTracker().setScreenName(pageName);
            getTracker().send(new HitBuilders.ScreenViewBuilder().build());
            // Clearing the screen name keeps later hits from this tracker from carrying this page
            // name.
            getTracker().setScreenName(null);
        } else {
            throw new IllegalStateException(
                    "Analytics.onPageView: setGoogleAnalyticsTrackingID must be called before onEvent");
        }
    }

    public void onStartSession() {
        onStartSession("home");
    }

    /**
     * Uses the screen name "start" and takes campaign or referral data from the URI.
     */
    public void onStartSession(Uri uri) {
        onStartSession("start", uri);
    }

    public void onStartSession(String startScreenName) {
        onStartSession(startScreenName, null);
    }

    public void onStartSession(String startScreenName, Uri uri) {
        if (LOG_ANALYTICS) {
            Log.i("IDMOBILE", "Analytics.onStartSession: " + startScreenName);
        }
        if (googleAnalyticsTrackingID != null) {
            getTracker().setScreenName(startScreenName);
            HitBuilders.ScreenViewBuilder screenViewBuilder;
            if (uri == null) {
                screenViewBuilder = new HitBuilders.ScreenViewBuilder();
            } else {
                screenViewBuilder = getReferrerBuilderFromUri(uri);
            }
            // setNewSession marks this hit as starting a new session, on top of any campaign
            // fields the URI builder already set.
            getTracker().send(screenViewBuilder.setNewSession().build());
            getTracker().setScreenName(null);
        } else {
            throw new IllegalStateException(
                    "Analytics.onStartSession: setGoogleAnalyticsTrackingID must be called before onEvent");
        }
    }

    public void onEndSession() {
        // Only traces; nothing is sent to the tracker here.
        if (LOG_ANALYTICS) {
            Log.i("IDMOBILE", "Analytics.onEndSession");
        }
    }

    public void onEvent(String action) {
        onEvent(action, null);
    }

    public void onEvent(String action, String label) {
        onEvent(action, label, null);
    }

    /**
     * The store is checked before the tracking ID, so with neither set the error names
     * setAppStore. The category is the name AppUtil gives for the store code.
     */
    public void onEvent(String action, String label, Integer value) {
        if (store != null) {
            if (googleAnalyticsTrackingID != null) {
                String category = AppUtil.getStoreName(store);
                sendGoogleAnalyticsEvent(category, action, label, value);
            } else {
                throw new IllegalStateException(
                        "Analytics.onEvent: setGoogleAnalyticsTrackingID must be called before onEvent");
            }

        } else {
            throw new IllegalStateException(
                    "Analytics.onEvent: setAppStore must be called before onEvent");
        }

    }

    private void sendGoogleAnalyticsEvent(String category, String action,
                                          String label, Integer value) {
        if (LOG_ANALYTICS) {
            Log.i("IDMOBILE",
                    "Analytics.sendGoogleAnalyticsEvent: " + category + "/"
                            + action + "/" + label + "/" + value);
        }
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action);
        // Null or empty labels are left off the hit rather than sent as empty text.
        if (label != null && !label.equals("")) {
            eventBuilder.setLabel(label);
        }
        if (value != null) {
            eventBuilder.setValue(value);
        }
        getTracker().send(eventBuilder.build());
    }

    /**
     * Built on first use with the tracking ID set at that moment; changing the ID afterwards does
     * not replace it. Advertising ID collection is switched on for it.
     */
    private Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(
                    googleAnalyticsTrackingID);
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    /**
     * A URI with a utm_source parameter is handed whole to setCampaignParamsFromUrl. Otherwise, if
     * it has an authority, the hit gets campaign medium "referral" and campaign source equal to
     * that authority. A URI with neither yields a plain screen view builder.
     */
    private HitBuilders.ScreenViewBuilder getReferrerBuilderFromUri(Uri uri) {
        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
        if (uri != null) {
            if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
                screenViewBuilder.setCampaignParamsFromUrl(uri.toString());
            } else if (uri.getAuthority() != null) {
                screenViewBuilder.set("&cm", "referral");
                screenViewBuilder
                        .set("&cs", uri.getAuthority());
            }
        }
        return screenViewBuilder;
    }

}
