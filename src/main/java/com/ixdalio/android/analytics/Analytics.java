/*
 * Sends app analytics events to Firebase Analytics through one shared instance, tagging each event
 * with a category derived from a store number. getInstance creates the instance on its first call
 * and applies the collection flag, which setAnalyticsCollectionEnabled may already have stored.
 * Page views, sessions and errors become action strings that funnel into onEvent(action, label,
 * value), which does nothing while collection is disabled. The store number and the collection
 * flag are static, so every caller shares them.
 */
package com.ixdalio.android.analytics;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdalio.android.util.AppUtil;

/**
 * A singleton wrapper for analytics, backed by Firebase Analytics.
 */
public class Analytics {

    /** The store number of Google Play, as AppUtil.GOOGLE_STORE. */
    public static final int APP_STORE_GOOGLEPLAY = AppUtil.GOOGLE_STORE;

    /**
     * Written by both setAppStore and setStore, and read by onEvent, which turns it into the
     * category through AppUtil.getStoreName; it stays 0 until one of them is called.
     */
    private static int store;

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Starts false, so no event is sent until setAnalyticsCollectionEnabled(true) is called. It is
     * static so that a value set before getInstance can be applied when Firebase is obtained.
     */
    private static boolean ANALYTICS_COLLECTION_ENABLED;

    public static boolean LOG = false;

    private static Analytics instance;

    private Context context = null;

    private Analytics() {
        // singleton
    }

    public static Analytics getInstance(Context context) {
        // Only the first call builds the instance; the context passed to any later call is ignored
        // and the first one is kept.
        if (instance == null) {
            instance = new Analytics();
            instance.context = context;

            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Applies whatever value setAnalyticsCollectionEnabled stored earlier, or false if it
            // was never called.
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(
                    ANALYTICS_COLLECTION_ENABLED);
        }

        return instance;
    }

    /**
     * Enable or disable the sending of analytics data
     *
     * @param enabled true if analytics is enabled
     */
    public static void setAnalyticsCollectionEnabled(final boolean enabled) {
        if (LOG) {
            Log.d("IDMOBILE", "Analytics.setAnalyticsCollectionEnabled: "
                    + "enabled=" + enabled);
        }

        // make it work also when called before FirebaseAnalytics initialisation
        ANALYTICS_COLLECTION_ENABLED = enabled;

        // This is null until the first getInstance call, which then applies the stored flag
        // instead.
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
        }
    }

    public static void setAppStore(final int store) {
        Analytics.store = store;
    }

    public void onPageView(final String page) {
        if (ANALYTICS_COLLECTION_ENABLED) {
            if (LOG) {
                Log.i("IDMOBILE", "Analytics.onPageView: " + page);
            }

            // For example, page "settings" produces the action "pageview_settings".
            String category = "pageview_" + page;
            onEvent(category);
        }
    }

    public void onStartSession() {
        onStartSession("home");
    }

    public void onStartSession(final Uri uri) {
        // The Uri is passed along but the action depends only on the origin, so this sends
        // "startsession-start", and the no-argument form sends "startsession-home".
        onStartSession("start", uri);
    }

    public void onStartSession(final String origin) {
        onStartSession(origin, null);
    }

    public void onStartSession(final String origin, final Uri uri) {


        String category = "startsession-" + origin;
        onEvent(category);

    }

    /**
     * Ends an app session for analytics purpose
     */
    public void onEndSession() {
        onEvent("endsession");
    }

    public void onEvent(final String action) {
        onEvent(action, (String) null);
    }

    public void onEvent(final String action, final String label) {
        onEvent(action, label, null);
    }

    public void onEvent(final String action, final String label,
                        final Integer value) {
        if (ANALYTICS_COLLECTION_ENABLED) {
            // Every event built here carries the store name as its category, so events from
            // different stores can be told apart.
            String category = AppUtil.getStoreName(store);

            if (LOG) {
                Log.i("IDMOBILE",
                        "Analytics.onEvent: " + "category=" + category);
            }

            sendFlurryAnalyticsEvent(category, action, label, value);
            sendFirebaseAnalyticsEvent(category, action, label, value);
        }
    }

    /**
     * mirror onEvent to Firebase analytics, used for custom events to set meaningful
     * parameters instead of generic action and label
     *
     * @param event
     * @param bundle
     */
    public void onEvent(final String event, final Bundle bundle) {
        if (ANALYTICS_COLLECTION_ENABLED) {
            // The caller's bundle is logged unchanged under its own event name, and a second
            // generic event follows with ITEM_ID as its label; the bundle must not be null, since
            // getString is called on it.
            mFirebaseAnalytics.logEvent(event, bundle);

            String category = AppUtil.getStoreName(store);
            sendFirebaseAnalyticsEvent(category, event,
                    bundle.getString(FirebaseAnalytics.Param.ITEM_ID), null);
        }
    }

    private void sendFirebaseAnalyticsEvent(
            final String category, final String action, final String label,
            final Integer value) {
        if (LOG) {
            Log.i("IDMOBILE", "Analytics.sendFirebaseAnalyticsEvent: "
                    + category + "/" + action + "/" + label + "/" + value);
        }

        if (ANALYTICS_COLLECTION_ENABLED) {
            // Only the category and action go into the bundle, and every event sent this way is
            // logged under the single name "event".
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            mFirebaseAnalytics.logEvent("event", bundle);
        }
    }

    public void onError(String error) {
        if (LOG) {
            Log.i("IDMOBILE",
                    "Analytics.onError: " + "error=" + error);
        }

        // For example, error "timeout" is sent as the action "error-timeout", so it is subject to
        // the same collection flag as any other event.
        onEvent("error-" + error);
    }

    public void setStore(final int store) {
        Analytics.store = store;
    }

    public enum AnalyticsNetwork {
        FLURRY,
        GOOGLE,
        FACEBOOK,
        IDMOBILE,
        FIREBASE
    }

    @SuppressWarnings("unused")
    public static void addId(final AnalyticsNetwork analyticsNetwork,
                             final String id) {
    }

    public static String getId() {
        return null;
    }

    @SuppressWarnings("unused")
    public static void setLogLevel(int level) {
    }

    @SuppressWarnings("unused")
    private void sendFlurryAnalyticsEvent(
            final String category, final String action, final String label,
            final Integer value) {
    }
}
