/*
 * Decides when to show a moreapps popup or an interstitial, using a per-app configuration fetched
 * by a background AsyncTask from a popups web service and cached in SharedPreferences. The host
 * calls notifyStart or notifyLoad, which bump persisted counters, load the configuration if it is
 * missing, and pick at most one popup into popupOnNextAction; notifyAction then shows it through
 * showPopup. Interstitials go through two host-supplied Runnables, one to load and one to show,
 * and onInterstitialLoaded completes a show that was requested before loading ended. The shared
 * flags aborted and isShowing gate every step, and the preferences also hold per-popup last
 * display times and display counts that the trigger rules read.
 */
package com.ixdalio.android.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manager to handle two kind of popups : moreapps and interstitials.
 *
 * The popup configuration is loaded from the network (or from the preferences as a fallback),
 * and popups are triggered on start, on load or after a time interval, then shown on the
 * next user action.
 */
@SuppressLint("UseSparseArrays")
public class PopupManager {

    /**
     * Compared in milliseconds by isOutOfDate, so the cached configuration counts as stale once
     * more than 3,600,000 ms have passed since the last successful save.
     */
    public static final int VALIDITY_TIME = 60*60; // 1 hour in seconds
    public static final String PREFERENCE_CREATION_TIME = "popup_creation_time";
    public static final String PREFERENCE_LOAD_TIME = "popup_load_time";
    public static final String PREFERENCE_LOAD_COUNT = "popup_load_count";
    public static final String PREFERENCE_START_COUNT = "popup_start_count";
    /**
     * Each popup's keys are this prefix plus its type value; the bare key holds the JSON settings,
     * and the "_popup_count" and "_last_popup_time" suffixes hold how many times it was shown and
     * when.
     */
    public static final String PREFERENCE_ITEM_PREFIX = "popup_item_";
    public static final String PREFERENCE_COUNT_LOAD = "popup_count_load";
    public static final String PREFERENCE_COUNT_START = "popup_count_start";
    public static final String PREFERENCE_COUNT_FORALL = "popup_count_forall";
    public static final String PREFERENCE_COUNT_DAY = "popup_count_day";
    public static final String PREFERENCE_COUNT_WEEK = "popup_count_week";
    public static final String PREFERENCE_COUNT_MONTH = "popup_count_month";

    /**
     * Read only in the constructors and in isReady, so it must be set before a manager is built;
     * it replaces the network configuration with the fixed interstitial from getTestPopups and
     * makes isReady always true.
     */
    public static boolean USE_TEST_POPUPS = false;
    /**
     * When set, a load task refetches from the network even while the cached configuration is
     * still fresh.
     */
    public static boolean DEBUG_FORCE_LOADING = false;

    /**
     * Gates nearly all logging in this class; a few debug messages are logged regardless of it.
     */
    public static boolean LOG_POPUPS;

    /** the moreapps popup */
    private MoreappsManager moreappsManager;

    /** the context, obviously */
    private Context context;

    /**
     * Configuration keyed by popup type value, holding at most an interstitial and a moreapps
     * entry. It stays null until the first load task finishes, and that task replaces it from its
     * background thread.
     */
    private Map<Integer, Popup> popups;

    /**
     * App store identifier; it selects the Google Play behavior (moreapps manager, moreapps
     * priority) and is sent by name with the network query.
     */
    private int store = 0;
    /**
     * Non-null only while a load task runs; load refuses to start a second task until the running
     * one clears it.
     */
    private AsyncTask task = null;

    private SharedPreferences preferences;
    /**
     * First-run timestamp in epoch milliseconds, kept in preferences so it survives restarts.
     */
    private long creationTime;

    private String language;
    private String version;
    private String app;
    /**
     * Passed by notifyStart and notifyLoad to load, which then also fetches the moreapps content.
     */
    private boolean loadMoreapps;
    /**
     * Set once the host reports through onInterstitialLoaded that the interstitial is ready;
     * showPopup then shows it without loading first.
     */
    private boolean isInterstitialLoaded = false;
    /**
     * Epoch milliseconds of a show request made before the interstitial was loaded; -1 means none
     * is pending.
     */
    private long interstitialTriggerTime = -1;
    /**
     * Once true, blocks new loads, listener callbacks, pending delayed shows and showInterstitial.
     * Only abort and showMoreapps set it and nothing in this class clears it, so a manager stays
     * inert afterward.
     */
    private boolean aborted = false;
    /**
     * True while a show is in progress, including while a delayed or posted show is still pending;
     * showPopup skips any request made while it is set.
     */
    private boolean isShowing = false;
    /**
     * Limits the moreapps popup triggered through showPopup to one display per manager instance;
     * the explicit showMoreapps call ignores it but also sets it.
     */
    private boolean moreappsPopupViewed = false;

    /**
     * Popup chosen by notifyStart or notifyLoad, held until notifyAction shows it. A later notify
     * that selects nothing leaves it in place.
     */
    private Popup popupOnNextAction = null;

    // Callback for loading interstitial
    private Runnable loadInterstitialRunnable;

    // Callback for showing interstitial
    private Runnable showInterstitialRunnable;

    /**
     * The analytics id is registered under both analytics networks, and the store is handed to the
     * analytics layer.
     */
    public PopupManager(Context context, int store, String language, String analyticsId,
            boolean loadMoreappsAnyway) {

        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.new: analyticsId=" + analyticsId + " loadMoreappsAnyway="
                    + loadMoreappsAnyway);

        this.context = context;
        loadMoreapps = loadMoreappsAnyway;
        this.language = language;
        this.store = store;
        version = AppUtil.getVersionName(context);

        Analytics.setAppStore(store);
        Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, analyticsId);
        Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, analyticsId);

        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.new: packageName=" + context.getPackageName());

        // One preferences file named after the package holds the cached configuration, the
        // counters and the display times.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // A missing value reads as 0, which marks the first run; the current time is then stored
        // with commit, so later constructions reuse it.
        creationTime = preferences.getLong(PREFERENCE_CREATION_TIME, 0);
        if (creationTime == 0) {
            creationTime = System.currentTimeMillis();
            preferences.edit().putLong(PREFERENCE_CREATION_TIME, creationTime).commit();
        }

        app = context.getPackageName();

        // Only Google Play gets a moreapps manager; on other stores it stays null, and every
        // moreapps path here checks for that.
        if (store == Analytics.APP_STORE_GOOGLEPLAY) {
            moreappsManager = new MoreappsManager(context, store, analyticsId);
        }

        // Preloading the map lets notifyStart and notifyLoad skip the network load and pick from
        // the test configuration at once.
        if (USE_TEST_POPUPS) {
            popups = getTestPopups();
        }
    }

    /**
     * Same setup as the other constructor without registering analytics ids or setting the
     * analytics store; the moreapps manager is built without an id.
     */
    public PopupManager(Context context, int store, String language, boolean loadMoreappsAnyway) {

        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.new: loadMoreappsAnyway=" + loadMoreappsAnyway);

        this.context = context;
        loadMoreapps = loadMoreappsAnyway;
        this.language = language;
        this.store = store;
        version = AppUtil.getVersionName(context);

        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.new: packageName=" + context.getPackageName());

        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        creationTime = preferences.getLong(PREFERENCE_CREATION_TIME, 0);
        if (creationTime == 0) {
            creationTime = System.currentTimeMillis();
            preferences.edit().putLong(PREFERENCE_CREATION_TIME, creationTime).commit();
        }

        app = context.getPackageName();

        if (store == Analytics.APP_STORE_GOOGLEPLAY) {
            moreappsManager = new MoreappsManager(context, store);
        }

        if (USE_TEST_POPUPS) {
            popups = getTestPopups();
        }

    }

    /**
     * Forwards straight to the analytics layer; this manager keeps no copy of the id.
     */
    public void addAnalyticsId(Analytics.AnalyticsNetwork analyticsNetwork, String id) {
        Analytics.addId(analyticsNetwork, id);
    }

    /**
     * Builds an interstitial that triggers on start with count 1: the remainder of (start count +
     * type) divided by 1 is always 0, so it fires on every start at least 5 seconds after the last
     * interstitial display.
     */
    private Map<Integer, Popup> getTestPopups() {

        Popup popupInterstitial = new Popup();
        popupInterstitial.setType("interstitial");
        popupInterstitial.setCount(1);
        popupInterstitial.setUnit("start");
        popupInterstitial.setMinDelay(5);
        popupInterstitial.setTemporisation(0);

        Log.w("EXAMPLECO", "PopupManager.getTestPopups: popup=" + popupInterstitial);

        Map<Integer, Popup> popups = new HashMap<Integer, Popup>();
        popups.put(Popup.POPUP_TYPE_INTERSTITIAL, popupInterstitial);

        return popups;
    }

    /**
     * Overrides the package name sent in the network query and passes it to the moreapps manager;
     * nothing is reloaded, so it only affects loads that start afterward.
     */
    public void setApp(String app) {
        Log.e("EXAMPLECO", "PopupManager.setApp() for debug, app=" + app);
        this.app = app;
        if (moreappsManager != null)
            moreappsManager.setApp(app);
    }

    /**
     * Notify the manager to update its language. This does not necessarly
     * start the loading of moreapps. It should be called as soon as we know
     * what the new language will be.
     */
    public void changeLanguage(String language) {

        // language must be non-null because equals is called on it; an unchanged language does
        // nothing.
        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.changeLanguage: newLanguage=" + language);

        if (!language.equals(this.language)) {
            // check if a popup is showing and if so, abort
            if (isShowing) {
                if (LOG_POPUPS)
                    Log.i("EXAMPLECO", "PopupManager.changeLanguage: isShowing => abort");
                abort();
            } else if (moreappsManager != null) {
                moreappsManager.cancel();
                moreappsManager.load(language, null);
            }
            // The new language is stored on both paths, so later network queries and moreapps
            // loads use it.
            this.language = language;
        }
    }

    /**
     *
     * @return true if the data has been fetched over VALIDITY_TIME seconds ago (or never)
     */
    public boolean isOutOfDate() {
        // A missing load time reads as 0, so a manager that never saved counts as out of date. A
        // saved time later than the clock gives a negative difference and counts as fresh.
        long timeFromPreferences = preferences.getLong(PREFERENCE_LOAD_TIME, 0);
        long time = System.currentTimeMillis() - timeFromPreferences;
        if (LOG_POPUPS)
            Log.v("EXAMPLECO", "PopupManager.isOutOfDate: timeFromPreferences=" + timeFromPreferences + " time=" + time
                + ", returns " + (time > VALIDITY_TIME * 1000));
        return time > VALIDITY_TIME * 1000;
    }

    /**
     * the popups are ready to be shown
     */
    public boolean isReady() {
        // Test mode skips every check. Otherwise an empty map also counts as not ready, which
        // happens when the server's content held no popups or nothing was saved.
        if (USE_TEST_POPUPS)
            return true;
        return !aborted && task == null && popups != null && popups.size() > 0
                && !isOutOfDate();
    }

    /**
     * if a popup is displayed.
     */
    public boolean isShowing() {
        // After abort this stays false even if a show left isShowing set.
        return !aborted && isShowing;
    }

    /**
     * Abort download and cancel showing a popup. This is to be used when moving to
     * a new activity to avoid a muddy animation
     */
    public void abort() {
        if (LOG_POPUPS)
            Log.w("EXAMPLECO", "PopupManager.abort");
        // The flag is set first so that any task or posted runnable checking it later bails out
        // even if cancelling does not stop it; cancel(true) also interrupts the background thread.
        aborted = true;
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (moreappsManager != null)
            moreappsManager.cancel();
        isShowing = false;
    }

    public void notifyStart() {

        // The start counter is incremented and persisted on every call, even when aborted, and
        // this new total is what the trigger rules test.
        int count = incrementPopupCount(Popup.POPUP_UNIT_START);
        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.notifyStart: aborted=" + aborted + " new count=" + count
                    + " popups=" + popups);
        if (!aborted) {
            // With no configuration yet, selection waits for the load task, whose listener runs on
            // the main thread; aborted is checked again there because abort may have been called
            // meanwhile.
            if (popups == null) {
                if (LOG_POPUPS)
                    Log.d("EXAMPLECO", "PopupManager.notifyStart: popups is null, loading, loadMoreapps=" + loadMoreapps);
                load(loadMoreapps, new TaskListener() {
                    public void onSucceed(Object result) {
                        if (LOG_POPUPS)
                            Log.v("EXAMPLECO", "PopupManager.notifyStart.onSucceed: result=" + result + " aborted="
                                    + aborted);
                        if (!aborted) {
                            Popup popupToTrigger = getStartPopup(count);
                            if (popupToTrigger != null)
                                popupOnNextAction = popupToTrigger;
                        }
                    };
                });
            } else {
                if (LOG_POPUPS)
                    Log.d("EXAMPLECO", "PopupManager.notifyStart: popups not null, getting start popup");
                // The configuration is already in memory, even if stale, so the start popup is
                // chosen right away.
                Popup popupToTrigger = getStartPopup(count);
                if (LOG_POPUPS)
                    Log.d("EXAMPLECO", "PopupManager.notifyStart: popup=" + popupToTrigger);
                if (popupToTrigger != null)
                    popupOnNextAction = popupToTrigger;
            }
        }

        if (LOG_POPUPS)
            Log.d("EXAMPLECO", "PopupManager.notifyStart: popupOnNextAction=" + popupOnNextAction);
    }

    public void notifyLoad() {

        // Same flow as notifyStart but with the load counter and the load trigger rules.
        final int count = incrementPopupCount(Popup.POPUP_UNIT_LOAD);

        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.notifyLoad: aborted=" + aborted + " new count=" + count);

        if (!aborted) {
            if (popups == null) {
                load(loadMoreapps, new TaskListener() {
                    public void onSucceed(Object result) {
                        if (LOG_POPUPS)
                            Log.i("EXAMPLECO", "PopupManager.notifyLoad.onSucceed: result=" + result);
                        if (!aborted) {
                            Popup popupToTrigger = getLoadPopup(count);
                            if (popupToTrigger != null)
                                popupOnNextAction = popupToTrigger;
                        }
                    };
                });
            } else {
                Popup popupToTrigger = getLoadPopup(count);
                if (popupToTrigger != null)
                    popupOnNextAction = popupToTrigger;
            }
        }
        if (LOG_POPUPS)
            Log.d("EXAMPLECO", "PopupManager.notifyLoad: popupOnNextAction=" + popupOnNextAction);
    }

    public void notifyAction() {
        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.notifyAction: popupOnNextAction=" + popupOnNextAction);
        // The pending popup is cleared even when showPopup returns early because a popup is
        // showing or the manager is aborted, so such a request is dropped, not retried.
        if (popupOnNextAction != null) {
            showPopup(popupOnNextAction);
            popupOnNextAction = null;
        }
    }

    public boolean showMoreapps() {

        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.showMoreapps: isShowing=" + isShowing);

        // Asking for moreapps while another popup shows aborts the manager, which stops that
        // popup's pending runnables and every later automatic popup.
        if (isShowing) {
            if (LOG_POPUPS)
                Log.i("EXAMPLECO", "PopupManager.showMoreapps: marking as aborted");
            aborted = true;
        }

        // Returns false only here, on stores without a moreapps manager; every other path reports
        // true even while the list is still loading.
        if (moreappsManager == null) {
            if (LOG_POPUPS)
                Log.w("EXAMPLECO", "PopupManager.showMoreapps: MoreappsManager is null, should not be on Google Play Store");
            return false;
        }

        isShowing = true;

        // Ready content shows at once and records the display time and count. Otherwise it loads
        // first; on failure showMoreapps is still called, but the display is neither marked viewed
        // nor recorded.
        if (moreappsManager.isReady()) {
            if (LOG_POPUPS)
                Log.v("EXAMPLECO", "PopupManager.showMoreapps: MoreappsManager is ready");
            moreappsManager.showMoreapps();
            moreappsPopupViewed = true;
            updateLastPopupTime(Popup.POPUP_TYPE_MOREAPPS);
            isShowing = false;
        } else {
            if (LOG_POPUPS)
                Log.v("EXAMPLECO", "PopupManager.showMoreapps: MoreappsManager is not ready");
            moreappsManager.load(language, new TaskListener() {
                public void onSucceed(Object result) {
                    moreappsManager.showMoreapps();
                    moreappsPopupViewed = true;
                    updateLastPopupTime(Popup.POPUP_TYPE_MOREAPPS);
                    isShowing = false;
                };

                @Override
                public void onFailed(Object result) {
                    moreappsManager.showMoreapps();
                    isShowing = false;
                }
            });
        }
        return true;
    }

    /**
     *
     * @return if the interstitial has been shown
     */
    public boolean showInterstitial() {
        if (LOG_POPUPS)
            Log.e("EXAMPLECO", "PopupManager.showInterstitial: isReady=" + isReady());
        // Returns true only when ready, not aborted, and a show Runnable was registered through
        // setShowInterstitial. Readiness requires a fresh, non-empty configuration, so a stale
        // cache makes this return false even if the ad itself is loaded.
        if (isReady()) {
            if (showInterstitialRunnable == null) {
                if (LOG_POPUPS)
                    Log.e("EXAMPLECO", "PopupManager.showInterstitial: cannot show interstitial cause setShowInterstitial(Runnable) was not called");
            } else if (!aborted) {
                showInterstitialRunnable.run();
                return true;
            }
        } else {
            if (LOG_POPUPS)
                Log.e("EXAMPLECO", "PopupManager.showInterstitial: cannot show interstitial cause not ready");
        }
        return false;
    }

    /**
     * Both showPopup and onInterstitialLoaded reach this Runnable through showInterstitial, so no
     * interstitial shows until it is set.
     */
    public void setShowInterstitial(Runnable showInterstitial) {
        this.showInterstitialRunnable = showInterstitial;
    }

    public boolean load(final boolean loadMoreapps, final TaskListener listener) {

        // Returns false without calling the listener when aborted or when a task already runs, so
        // a caller passing a listener gets no callback in that case.
        if (!aborted && task == null) {
            task = new AsyncTask() {

                @Override
                protected Object doInBackground(Object... params) {
                    if (!aborted && !isCancelled()) {
                        // The network is tried when the cache is older than VALIDITY_TIME or
                        // nothing is in memory; loadFromNetwork returns null on any failure.
                        if (isOutOfDate() || popups == null) {
                            if (LOG_POPUPS)
                                Log.d("EXAMPLECO", "PopupManager.load: popups are out of date");
                            popups = loadFromNetwork();
                        } else if (DEBUG_FORCE_LOADING) {
                            Log.e("EXAMPLECO", "PopupManager.load: Force loading popups for debug");
                            popups = loadFromNetwork();
                        } else {
                            if (LOG_POPUPS)
                                Log.v("EXAMPLECO", "PopupManager.load: popups are recent enough");
                        }
                    }
                    if (LOG_POPUPS)
                        Log.v("EXAMPLECO", "PopupManager.load: aborted=" + aborted + " popups=" + popups + " isCancelled()="
                                + isCancelled());
                    if (!aborted && !isCancelled()) {
                        // A null result here means the network failed, so the cached configuration
                        // is read instead; loadFromPreferences never returns null, so popups is
                        // non-null afterward. A network result is saved, which also refreshes the
                        // load time that isOutOfDate reads.
                        if (popups == null) {
                            popups = loadFromPreferences();
                        } else if (!isCancelled()) {
                            saveInPreferences(popups);
                        }
                    }
                    // Moreapps content is fetched in the same background pass only when asked and
                    // not already ready; the call passes no listener.
                    if (!aborted && !isCancelled()) {
                        if (loadMoreapps) {
                            if (moreappsManager != null && !moreappsManager.isReady()) {
                                if (LOG_POPUPS)
                                    Log.i("EXAMPLECO", "PopupManager.load: loading moreapps");
                                moreappsManager.load(language, null);
                            }
                        }
                    }
                    // Cleared before publishing so that the listener, running on the main thread,
                    // finds no task in progress: isReady can return true and another load can
                    // start.
                    task = null;
                    // The listener is delivered through onProgressUpdate, which AsyncTask runs on
                    // the main thread.
                    publishProgress();
                    return null;
                }

                @Override
                protected void onProgressUpdate(Object... values) {
                    if (LOG_POPUPS)
                        Log.v("EXAMPLECO", "PopupManager.onProgressUpdate: popups=" + popups);
                    // Aborted managers skip the listener entirely. Otherwise cancellation, a
                    // missing configuration and a loaded one map to onCancelled, onFailed and
                    // onSucceed with the map.
                    if (!aborted && listener != null) {
                        if (isCancelled()) {
                            listener.onCancelled();
                        } else if (popups == null) {
                            listener.onFailed(null);
                        } else {
                            listener.onSucceed(PopupManager.this.popups);
                        }
                    }
                    super.onProgressUpdate(values);
                }
            };
            task.execute();

            return true;
        } else {
            return false;
        }
    }

    public void loadMoreapps(TaskListener listener) {

        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.loadMoreapps: listener=" + listener);

        // Without a moreapps manager the listener is never called.
        if (moreappsManager != null) {
            moreappsManager.load(language, listener);
        }
    }

    private Popup getPopupFromPreferenceString(String string) {
        // Parses the single-entry object written by getStringForPopup; a null string or a read
        // error gives null.
        if (string == null) {
            return null;
        }
        JsonReader reader = new JsonReader(new StringReader(string));
        try {
            reader.beginObject();
            Popup popup = nextItem(reader);
            reader.endObject();
            return popup;
        } catch (IOException e) {
            if (LOG_POPUPS)
                Log.e("EXAMPLECO", "PopupManager.IOException reading string from preferences: " + string, e);
            return null;
        }
    }

    private String getStringForPopup(Popup popup) {

        // Writes one popup as an object whose only key is its type name and whose value holds
        // count, unit, again_min_delay and temporisation, the same shape nextItem reads from the
        // network, so saved and fetched items parse alike. Returns null if writing fails.
        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);
        try {
            writer.beginObject();
            writer.name(popup.getTypeString());
            writer.beginObject();
            writer.name("count").value(popup.getCount());
            writer.name("unit").value(popup.getUnitString());
            writer.name("again_min_delay").value(popup.getMinDelay());
            writer.name("temporisation").value(popup.getTemporisation());
            writer.endObject();
            writer.endObject();
            writer.flush();
            writer.close();

            return stringWriter.toString();

        } catch (IOException e) {
            if (LOG_POPUPS)
                Log.e("EXAMPLECO", "PopupManager.IOException writing in StringWriter", e);
            return null;
        }
    }

    private void saveInPreferences(int type, Popup newPopup) {

        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.saveInPreferences: popupType=" + type + " newPopup=" + newPopup);

        // A type missing from the new configuration has its saved settings removed; its display
        // time and count keys stay.
        if (newPopup == null) {
            if (LOG_POPUPS)
                Log.w("EXAMPLECO", "PopupManager.saveInPreferences: removing "
                    + PREFERENCE_ITEM_PREFIX + type);
            // remove the popup
            preferences.edit().remove(PREFERENCE_ITEM_PREFIX + type).commit();
        } else {

            // compare between new and old popup values :
            // if unit has changed from something to forall, reset the count
            String currentString = preferences.getString(PREFERENCE_ITEM_PREFIX + type, null);
            // Switching a popup to forall restarts its display count at 0, so forall's limit
            // counts from the switch: a popup shown 5 times under day that becomes forall with
            // count 3 can show 3 more times. Only a change from another unit resets it; forall to
            // forall keeps the count.
            SharedPreferences.Editor editor = preferences.edit();
            if (currentString != null) {
                Popup currentPopup = getPopupFromPreferenceString(currentString);
                if (LOG_POPUPS)
                    Log.v("EXAMPLECO", "PopupManager.saveInPreferences: currentPopup=" + currentPopup);
                if (currentPopup.getUnit() != Popup.POPUP_UNIT_FORALL && newPopup.getUnit() == Popup.POPUP_UNIT_FORALL) {
                    editor.putInt(PREFERENCE_ITEM_PREFIX + type + "_popup_count", 0);
                }
            }

            // The display time is rewritten with the value already stored, so saving a
            // configuration never changes it.
            editor.putString(PREFERENCE_ITEM_PREFIX + type, getStringForPopup(newPopup));
            editor.putLong(PREFERENCE_ITEM_PREFIX + type + "_last_popup_time", getLastPopupTime(newPopup.getType()));
            editor.commit();
        }
    }

    private void saveInPreferences(Map<Integer, Popup> popups) {


        if (LOG_POPUPS)
            Log.e("EXAMPLECO", "PopupManager.saveInPreferences: popups=" + popups);

        // Each type is saved on its own, so a type absent from the map is removed and an empty map
        // clears both. The load time is written last and restarts the validity hour.
        saveInPreferences(Popup.POPUP_TYPE_INTERSTITIAL, popups.get(Popup.POPUP_TYPE_INTERSTITIAL));
        saveInPreferences(Popup.POPUP_TYPE_MOREAPPS, popups.get(Popup.POPUP_TYPE_MOREAPPS));
        preferences.edit().putLong(PREFERENCE_LOAD_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * 0 means never shown, which makes elapsed-time checks see a delay as large as the current
     * epoch time.
     */
    private long getLastPopupTime(int type) {
        return preferences.getLong(PREFERENCE_ITEM_PREFIX + type + "_last_popup_time", 0);
    }

    /**
     * Also read by getPriorityOnDateAndType to prefer the type whose last display is older.
     */
    private void updateLastPopupTime(int type) {
        // Each display also counts towards the popup's own count, which forall compares.
        preferences.edit().putLong(PREFERENCE_ITEM_PREFIX + type + "_last_popup_time", System.currentTimeMillis())
                .putInt(PREFERENCE_ITEM_PREFIX + type + "_popup_count", preferences.getInt(PREFERENCE_ITEM_PREFIX + type + "_popup_count", 0) + 1).commit();
    }

    private int incrementPopupCount(int unit) {
        String key;
        // Any unit other than load selects the start counter. The value read, incremented and
        // committed is a running total kept across restarts.
        if (unit == Popup.POPUP_UNIT_LOAD) {
            key = PREFERENCE_LOAD_COUNT;
        } else {
            key = PREFERENCE_START_COUNT;
        }
        int count = preferences.getInt(key, 0) + 1;
        preferences.edit().putInt(key, count).commit();
        return count;
    }

    private Popup loadFromPreferences(int type) {
        // Returns null when no item is saved or when the saved one cannot be parsed.
        String key = PREFERENCE_ITEM_PREFIX + type;
        String currentString = preferences.getString(key, null);
        Popup currentPopup = null;
        if (currentString == null) {
            if (LOG_POPUPS)
                Log.v("EXAMPLECO", "PopupManager.loadFromPreferences: popupType=" + type
                    + " currentString=" + currentString);
            // no saved item
        } else {
            currentPopup = getPopupFromPreferenceString(currentString);
        }
        return currentPopup;
    }

    public Map<Integer, Popup> loadFromPreferences() {

        // Never returns null; with nothing saved the map is empty, which isReady treats as not
        // ready.
        Map<Integer, Popup> popupsFromPreferences = new HashMap<Integer, Popup>();

        Popup popup = loadFromPreferences(Popup.POPUP_TYPE_INTERSTITIAL);
        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.loadFromPreferences: popup=" + popup);
        if (popup != null)
            popupsFromPreferences.put(Popup.POPUP_TYPE_INTERSTITIAL, popup);

        popup = loadFromPreferences(Popup.POPUP_TYPE_MOREAPPS);
        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.loadFromPreferences: popup=" + popup);
        if (popup != null)
            popupsFromPreferences.put(Popup.POPUP_TYPE_MOREAPPS, popup);
        return popupsFromPreferences;
    }

    /**
     * Read the next popup item (its type name followed by its settings object) from the reader.
     *
     * @return the popup, or null if it cannot be parsed
     */
    private Popup nextItem(JsonReader reader) {
        // The object key becomes the popup type through setType. Null values are skipped and leave
        // the Popup defaults, and unknown keys are skipped. Count is read as a double and narrowed
        // to float, so fractional counts survive.
        Popup item = new Popup();
        try {
            item.setType(reader.nextName());
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("count")) {
                    if (reader.peek() == JsonToken.NULL)
                        reader.skipValue();
                    else
                        item.setCount((float) reader.nextDouble());
                } else if (name.equals("unit")) {
                    if (reader.peek() == JsonToken.NULL)
                        reader.skipValue();
                    else
                        item.setUnit(reader.nextString());
                } else if (name.equals("again_min_delay")) {
                    if (reader.peek() == JsonToken.NULL)
                        reader.skipValue();
                    else
                        item.setMinDelay(reader.nextLong());
                } else if (name.equals("temporisation")) {
                    if (reader.peek() == JsonToken.NULL)
                        reader.skipValue();
                    else
                        item.setTemporisation(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return item;
        } catch (IOException e) {
            if (LOG_POPUPS)
                Log.e("EXAMPLECO", "PopupManager.moreapps item cannot be parsed", e);
            return null;
        }
    }

    /**
     * Load the popups from the network as a Map with key=Popup.POPUP_TYPE_... and value=Popup.
     *
     * @return the popups, or null if they cannot be loaded or parsed
     */
    private Map<Integer, Popup> loadFromNetwork() {

        // The query carries package name, language, app version and the store's name, so each
        // combination can receive its own configuration.
        String url = "http://popups.example/popups.php?app=" + app
                + "&lang=" + language + "&version=" + version + "&store="
                + AppUtil.getStoreName(store);
        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.loadFromNetwork: url=" + url);

        InputStream iStream = null;
        try {
            iStream = NetworkUtil.getInputStreamForUrl(url);
        } catch (IOException e) {
            if (LOG_POPUPS)
                Log.e("EXAMPLECO", "PopupManager.cannot get InputStream for " + url, e);
        }
        // No stream means no network configuration; load then falls back to preferences.
        if (iStream == null)
            return null;

        // parse inputstream
        JsonReader reader = null;
        // Expected shape: a top-level object with optional success, error and content keys, where
        // content holds popups, an object mapping type names to settings. success and error are
        // only logged; the return value depends only on content.
        try {
            reader = new JsonReader(new InputStreamReader(iStream, "UTF-8"));
            reader.beginObject();
            Boolean success = null;
            String error = null;
            Map<Integer, Popup> popupsFromNetwork = null;
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("success")) {
                    success = reader.nextBoolean();
                    if (LOG_POPUPS)
                        Log.d("EXAMPLECO", "PopupManager.loadFromNetwork: success=" + success);
                } else if (name.equals("error")) {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        error = reader.nextString();
                        if (LOG_POPUPS)
                            Log.d("EXAMPLECO", "PopupManager.loadFromNetwork: error=" + error);
                    }
                } else if (name.equals("content")) {
                    // The map is created as soon as content appears, so a null content, or one
                    // without popups, yields an empty map, which load saves and so clears stored
                    // items, rather than the null that triggers the preferences fallback. A
                    // response with no content key returns null.
                    popupsFromNetwork = new HashMap<Integer, Popup>();
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            name = reader.nextName();
                            if (name.equals("popups")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                } else {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        Popup item = nextItem(reader);
                                        if (LOG_POPUPS)
                                            Log.v("EXAMPLECO", "PopupManager.loadFromNetwork: popup=" + item);
                                        // An item that cannot be parsed fails the whole load.
                                        if (item == null)
                                            throw new IOException("popup item cannot be parsed");
                                        // On stores other than Google Play the moreapps entry is
                                        // dropped, matching the absent moreapps manager. A
                                        // repeated type overwrites the earlier entry.
                                        if (store != Analytics.APP_STORE_GOOGLEPLAY && item.getType() == Popup.POPUP_TYPE_MOREAPPS) {
                                            if (LOG_POPUPS)
                                                Log.w("EXAMPLECO", "PopupManager.loadFromNetwork: ignoring moreapps popup cause not on Google Play");
                                        } else {
                                            popupsFromNetwork.put(Integer.valueOf(item.getType()),
                                                    item);
                                        }
                                    }
                                    reader.endObject();
                                }
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            if (LOG_POPUPS)
                Log.i("EXAMPLECO", "PopupManager.loadFromNetwork: popupsFromNetwork=" + popupsFromNetwork);
            return popupsFromNetwork;
        } catch (UnsupportedEncodingException e) {
            if (LOG_POPUPS)
                Log.e("EXAMPLECO", "PopupManager.utf8 is not supported", e);
        } catch (IOException e) {
            if (LOG_POPUPS)
                Log.e("EXAMPLECO", "PopupManager.error parsing moreapps json", e);
        } finally {
            // Reader and stream are closed on every path, including the successful return.
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    if (LOG_POPUPS)
                        Log.e("EXAMPLECO", "PopupManager.error closing JsonReader", e);
                }

            if (iStream != null)
                try {
                    iStream.close();
                } catch (IOException e) {
                    if (LOG_POPUPS)
                        Log.e("EXAMPLECO", "PopupManager.error closing InputStream", e);
                }
        }
        // Reached only after one of the exceptions above.
        return null;
    }

    /**
     *
     * @return if the popup should be triggered when loading
     */
    private boolean shouldPopupAtLoad(Popup popup, int loadCountToday) {

        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.shouldPopupAtLoad: popup=" + popup + " count=" + loadCountToday);

        // minDelay is in seconds: for a minDelay of 300 and a last display 120 s ago, a delay of
        // 120000 is below 300000 and the popup is skipped.
        long lastPopupTime = getLastPopupTime(popup.getType());
        long delay = System.currentTimeMillis() - lastPopupTime;

        if (delay < popup.getMinDelay() * 1000) {
            // can't display right now, delay is not elapsed
            if (LOG_POPUPS)
                Log.d("EXAMPLECO", "PopupManager.shouldPopupAtLoad: false because minDelay not elapsed, delay="
                    + delay + " popup.getMinDelay()*1000=" + popup.getMinDelay() * 1000);
            return false;
        }

        // The type value is added to the count before the remainder is taken, so interstitial and
        // moreapps popups with the same count can fall on different loads.
        int offset = popup.getType();

        long popupInterval;
        switch (popup.getUnit()) {
            case Popup.POPUP_UNIT_START:
                return false;
            case Popup.POPUP_UNIT_LOAD:
                // The remainder is taken in float, so a fractional count works: with count 2.5,
                // sums of 5 and 10 fire and 6 does not. Start and forall popups never fire on
                // load.
                return (loadCountToday + offset) % (float) popup.getCount() == 0.0f;
            case Popup.POPUP_UNIT_FORALL:
                return false;
            case Popup.POPUP_UNIT_DAY:
                // Day, week and month intervals are count times 86,400,000, 604,800,000 and
                // 2,592,000,000 ms, a month being 30 days; count 2 under day needs more than
                // 172,800,000 ms since the last display.
                popupInterval = (long) (popup.getCount() * 86400000f);
                return delay > popupInterval;
            case Popup.POPUP_UNIT_WEEK:
                popupInterval = (long) (popup.getCount() * 604800000f);
                return delay > popupInterval;
            case Popup.POPUP_UNIT_MONTH:
                popupInterval = (long) (popup.getCount() * 2592000000f);
                return delay > popupInterval;
            default:
                // An unrecognized unit throws instead of counting as false.
                throw new IllegalStateException("cannot determine if shouldPopupAtLoad");
        }
    }

    /**
     *
     * @return if the popup should be triggered when starting
     */
    private boolean shouldPopupAtStart(Popup popup, int startCountToday) {
        // The popup's own display count, which only forall compares.
        long popupCount = preferences.getInt(PREFERENCE_ITEM_PREFIX + popup.getType() + "_popup_count", 0);

        // A popup never shown has time 0, so the delay equals the current epoch time and passes
        // minDelay unless that is larger.
        long lastPopupTime = getLastPopupTime(popup.getType());
        long delay = System.currentTimeMillis() - lastPopupTime;

        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.shouldPopupAtStart: popup=" + popup + " count=" + startCountToday
                    + " lastPopupTime=" + lastPopupTime + " delay="+delay +
                    " minDelay=" + popup.getMinDelay()*1000);

        if (delay < popup.getMinDelay() * 1000) {
            // can't display right now, delay is not elapsed
            if (LOG_POPUPS)
                Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: false because minDelay not elapsed, delay="
                    + delay + " popup.getMinDelay()*1000=" + popup.getMinDelay() * 1000);
            return false;
        }

        int offset = popup.getType();

        long popupInterval;
        boolean ret;
        switch (popup.getUnit()) {
            case Popup.POPUP_UNIT_START:
                // Same remainder rule as at load, on the start total: with count 3, a sum of start
                // count and type of 9 fires and 10 does not.
                ret = (startCountToday + offset) % (float) popup.getCount() == 0.0f;
                if (LOG_POPUPS)
                    Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: START, count=" + startCountToday
                        + " popup.getCount()=" + popup.getCount()
                        + " modulo=" + ((startCountToday + offset) % popup.getCount()));
                return ret;
            case Popup.POPUP_UNIT_LOAD:
                // on start, should not trigger what is counted on load
                if (LOG_POPUPS)
                    Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: LOAD, false because starting, not loading");
                return false;
            case Popup.POPUP_UNIT_FORALL:
                // Forall compares the popup's own display count, reset when the popup switches to
                // forall, with the popup count. With a count of 3 it returns true until the popup
                // has been shown 3 times.
                if (popupCount < popup.getCount()) {
                    if (LOG_POPUPS)
                        Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: FORALL, true because popupCount not reached");
                    return true;
                } else {
                    if (LOG_POPUPS)
                        Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: FORALL, false because popupCount reached");
                    return false;
                }
            // Day, week and month follow the same rules as at load, so whichever of notifyStart or
            // notifyLoad comes first once the interval passes can choose the popup.
            case Popup.POPUP_UNIT_DAY:
                popupInterval = (long) (popup.getCount() * 86400000f);
                if (LOG_POPUPS)
                    Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: DAY, popupInterval=" + popupInterval + " delay="
                        + delay);
                if (delay > popupInterval) {
                    if (LOG_POPUPS)
                        Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: DAY, returns true");
                    return true;
                } else {
                    if (LOG_POPUPS)
                        Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: DAY, returns false");
                    return false;
                }
            case Popup.POPUP_UNIT_WEEK:
                popupInterval = (long) (popup.getCount() * 604800000f);
                if (LOG_POPUPS)
                    Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: WEEK, popupInterval=" + popupInterval + " delay="
                        + delay);
                if (delay > popupInterval) {
                    if (LOG_POPUPS)
                        Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: WEEK, returns true");
                    return true;
                } else {
                    if (LOG_POPUPS)
                        Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: WEEK, returns false");
                    return false;
                }
            case Popup.POPUP_UNIT_MONTH:
                popupInterval = (long) (popup.getCount() * 2592000000f);
                if (LOG_POPUPS)
                    Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: MONTH, popupInterval=" + popupInterval + " delay="
                        + delay);
                if (delay > popupInterval) {
                    if (LOG_POPUPS)
                        Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: MONTH, returns true");
                    return true;
                } else {
                    if (LOG_POPUPS)
                        Log.d("EXAMPLECO", "PopupManager.shouldPopupAtStart: MONTH, returns false");
                    return false;
                }
            default:
                throw new IllegalStateException("cannot determine if shouldPopupAtStart");
        }
    }

    /**
     * Get the priority between two popups, based on date and type.
     *
     * @return priority popup
     */
    private Popup getPriorityOnDateAndType(Popup popup1, Popup popup2) {
        // Without Google Play the interstitial is always preferred. On Google Play a random draw
        // gives moreapps a one-in-three chance, and moreapps is then forced if it was never shown
        // or if the interstitial was shown more recently.
        int priorityType = Popup.POPUP_TYPE_INTERSTITIAL;

        String priorityLabel = "interstitial";
        long lastInterstitialTime = getLastPopupTime(Popup.POPUP_TYPE_INTERSTITIAL);
        long lastMoreappsTime = getLastPopupTime(Popup.POPUP_TYPE_MOREAPPS);

        if (this.store == Analytics.APP_STORE_GOOGLEPLAY) {
            // Math.random() * 3 lies in [0, 3), so the cast gives 0, 1 or 2 with equal odds, and 0
            // picks moreapps.
            if ((int) (Math.random() * 3) == 0) {
                priorityLabel = "moreapps";
                priorityType = Popup.POPUP_TYPE_MOREAPPS;
            }

            if (LOG_POPUPS)
                Log.d("EXAMPLECO", "PopupManager.getPriorityOnDateAndType: priorityType=" + priorityType
                        + " (" + priorityLabel +") lastInterstitialTime=" + lastInterstitialTime
                    + " lastMoreappsTime=" + lastMoreappsTime);
            if (lastMoreappsTime == 0) {
                if (LOG_POPUPS)
                    Log.d("EXAMPLECO", "PopupManager.getPriorityOnDateAndType: lastMoreappsTime==0 => priorityType=Popup.POPUP_TYPE_MOREAPPS");
                priorityType = Popup.POPUP_TYPE_MOREAPPS;
            } else if (lastInterstitialTime > 0 && lastInterstitialTime > lastMoreappsTime) {
                if (LOG_POPUPS)
                    Log.d("EXAMPLECO", "PopupManager.getPriorityOnDateAndType: lastInterstitialTime>lastMoreappsTime => priorityType=Popup.POPUP_TYPE_MOREAPPS");
                priorityType = Popup.POPUP_TYPE_MOREAPPS;
            }
        }

        // Throws when neither popup has the chosen type.
        if (popup1.getType() == priorityType) {
            return popup1;
        } else if (popup2.getType() == priorityType) {
            return popup2;
        } else {
            throw new IllegalStateException("popups have no priority");
        }
    }

    /**
     * Null stands for no candidate, so folding a list from null returns its single or preferred
     * element, and two popups of one type throw. A forall popup in first position wins outright;
     * when the first is not forall the choice goes to date and type, even if the second is forall.
     */
    private Popup getPriority(Popup popup1, Popup popup2) {
        if (popup1 == null) {
            return popup2;
        } else if (popup2 == null) {
            return popup1;
        } else if (popup1.getType() == popup2.getType()) {
            throw new IllegalStateException("popups are same type");
        } else if (popup1.getUnit() == Popup.POPUP_UNIT_FORALL) {
            if (popup2.getUnit() == Popup.POPUP_UNIT_FORALL) {
                return getPriorityOnDateAndType(popup1, popup2);
            } else {
                // popup1 has priority
                return popup1;
            }
        } else {
            return getPriorityOnDateAndType(popup1, popup2);
        }
    }

    private Popup getStartPopup(int count) {

        // Collects every configured popup whose start rule passes, then reduces them with
        // getPriority; no candidates gives null.
        List<Popup> startPopups = new ArrayList<Popup>();

        Set<Integer> popupKeys = popups.keySet();
        if (LOG_POPUPS)
            Log.d("EXAMPLECO", "PopupManager.getStartPopup: keys=" + popupKeys);
        // HashMap iteration order is unspecified, so which popup comes first, and thus whether the
        // first-position forall rule in getPriority applies, follows the map's internal order.
        for (Integer key : popupKeys) {
            Popup popup = popups.get(key);
            if (LOG_POPUPS)
                Log.d("EXAMPLECO", "PopupManager.getStartPopup: popup=" + popup);
            if (popup != null && shouldPopupAtStart(popup, count)) {
                startPopups.add(popup);
            }
        }

        Popup popupToTrigger = null;
        // With one candidate no priority is computed, so getPriorityOnDateAndType and its random
        // draw run only when both types qualify.
        if (startPopups.size() == 1) {
            popupToTrigger = startPopups.get(0);
        } else {
            for (int i = 0; i < startPopups.size(); i++) {
                popupToTrigger = getPriority(popupToTrigger, startPopups.get(i));
            }
        }

        if (LOG_POPUPS)
            Log.d("EXAMPLECO", "PopupManager.getStartPopup: popupToTrigger=" + popupToTrigger);

        return popupToTrigger;
    }

    /**
     * Mirror of getStartPopup using the load rules and the load total.
     */
    private Popup getLoadPopup(final int count) {

        List<Popup> trueLoadPopups = new ArrayList<Popup>();

        for (Integer key : popups.keySet()) {
            Popup popup = popups.get(key);
            if (popup != null && shouldPopupAtLoad(popup, count)) {
                trueLoadPopups.add(popup);
            }
        }

        Popup popupToTrigger = null;
        if (trueLoadPopups.size() == 1) {
            popupToTrigger = trueLoadPopups.get(0);
        } else {
            for (int i = 0; i < trueLoadPopups.size(); i++) {
                popupToTrigger = getPriority(popupToTrigger, trueLoadPopups.get(i));
            }
        }

        if (LOG_POPUPS)
            Log.d("EXAMPLECO", "PopupManager.getLoadPopup: popupToTrigger=" + popupToTrigger);

        return popupToTrigger;
    }

    /**
     * @return true if the load interstitial callback has been run
     */
    private boolean loadInterstitial() {

        // Returns false when no load Runnable was registered or the manager is aborted.
        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.loadInterstitial: aborted=" + aborted
                    + " loadInterstitialRunnable=" + loadInterstitialRunnable);

        if (loadInterstitialRunnable == null) {
            if (LOG_POPUPS)
                Log.e("EXAMPLECO", "PopupManager.loadInterstitial: cannot load interstitial cause setLoadInterstitial(Runnable) was not called");
        } else if (!aborted) {
            if (LOG_POPUPS)
                Log.i("EXAMPLECO", "PopupManager.loadInterstitial: running loadInterstitialRunnable");
            loadInterstitialRunnable.run();
            return true;
        }
        return false;
    }

    /**
     * Run by loadInterstitial when an interstitial is triggered before one has been loaded.
     */
    public void setLoadInterstitial(Runnable loadInterstitial) {
        this.loadInterstitialRunnable = loadInterstitial;
    }

    /**
     * To be called when the interstitial has been loaded; shows it if it was triggered
     * while not yet loaded.
     */
    public void onInterstitialLoaded() {

        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.onInterstitialLoaded: aborted=" + aborted
                    + " isShowing=" + isShowing
                    + " interstitialTriggerTime=" + interstitialTriggerTime);

        // The loaded flag is set even when aborted, and nothing here resets it, so later
        // interstitial requests show directly.
        isInterstitialLoaded = true;

        // Only a trigger that arrived before loading finished is completed here; a positive
        // trigger time marks it.
        if (!aborted && interstitialTriggerTime > 0 && popups != null) {

            final Popup popup = popups.get(Popup.POPUP_TYPE_INTERSTITIAL);
            if (LOG_POPUPS)
                Log.v("EXAMPLECO", "PopupManager.onInterstitialLoaded: popup=" + popup);

            if (popup != null) {

                isShowing = true;

                // The trigger time is the moment of the request, so the difference is normally
                // negative and clamps to 0: triggered at T and loaded at T+2000, delay is -2000,
                // then 0, and the show is posted for the next turn of the message loop.
                int delay = (int) (interstitialTriggerTime - System.currentTimeMillis());
                // Cleared before scheduling so a second load notification does not show the same
                // request again.
                interstitialTriggerTime = -1;
                if (delay < 0)
                    delay = 0;

                if (LOG_POPUPS)
                    Log.v("EXAMPLECO", "PopupManager.onInterstitialLoaded: delay=" + delay);

                // A Handler built with no arguments uses the calling thread's Looper, so this
                // method must run on a thread that has one, normally the main thread.
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        if (LOG_POPUPS)
                            Log.v("EXAMPLECO", "PopupManager.onInterstitialLoaded.postDelayed.run: aborted=" + aborted);
                        if (!aborted) {
                            // Event, show, then display time and count, all skipped if the manager
                            // was aborted during the delay.
                            Analytics.getInstance(context).onEvent("show-interstitial");
                            showInterstitial();
                            updateLastPopupTime(popup.getType());
                            isShowing = false;
                        }
                    }

                }, delay);
            }

        }
    }

    private void showPopup(final Popup popup) {

        if (LOG_POPUPS)
            Log.i("EXAMPLECO", "PopupManager.showPopup: aborted=" + aborted + " isShowing=" + isShowing);

        // Requests made while aborted or while a popup is showing are dropped; isShowing is set
        // right away so a second request in the same turn is dropped too.
        if (aborted || isShowing)
            return;

        isShowing = true;

        switch (popup.getType()) {
            case Popup.POPUP_TYPE_MOREAPPS:
                if (LOG_POPUPS)
                    Log.v("EXAMPLECO", "PopupManager.showPopup: POPUP_TYPE_MOREAPPS, moreappsPopupViewed=" + moreappsPopupViewed);
                if (moreappsManager == null) {
                    if (LOG_POPUPS)
                        Log.w("EXAMPLECO", "PopupManager.showPopup: MoreappsManager is null, should not be on Google Play Store");
                } else if (moreappsPopupViewed) {
                    // Through this path the moreapps popup shows at most once per manager;
                    // isShowing is cleared so other popups can follow.
                    if (LOG_POPUPS)
                        Log.w("EXAMPLECO", "PopupManager.showPopup: not showing moreapps cause already viewed");
                    isShowing = false;
                } else {
                    if (LOG_POPUPS)
                        Log.v("EXAMPLECO", "PopupManager.showPopup: load");
                    // Content is reloaded for the current language on each trigger, and the show
                    // is posted 100 ms after the load reports success, checking aborted and viewed
                    // again in case either changed while waiting.
                    Analytics.getInstance(context).onEvent("popup-moreapps");
                    moreappsManager.load(language, new TaskListener() {
                        public void onSucceed(Object result) {
                            if (LOG_POPUPS)
                                Log.i("EXAMPLECO", "PopupManager.showPopup.load.onSucceed: aborted=" + aborted
                                        + " result=" + result
                                        + " moreappsManager.isReady()=" + moreappsManager.isReady());
                            if (!aborted && moreappsManager.isReady()) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (LOG_POPUPS)
                                            Log.v("EXAMPLECO", "PopupManager.showPopup.postDelayed.run: aborted=" + aborted);
                                        if (!aborted && !moreappsPopupViewed) {
                                            Analytics.getInstance(context).onEvent("show-moreapps");
                                            moreappsManager.showMoreapps();
                                            moreappsPopupViewed = true;
                                            updateLastPopupTime(popup.getType());
                                        }
                                        // Cleared whether or not the show ran, so later requests
                                        // are not blocked.
                                        isShowing = false;
                                    }
                                }, 100);
                            } else {
                                if (LOG_POPUPS)
                                    Log.w("EXAMPLECO", "PopupManager.showPopup.load.onSucceed: not showing Moreapps cause aborted or not ready");
                                isShowing = false;
                            }

                        };

                        public void onFailed(Object result) {
                            // Nothing to show: later popups are not blocked.
                            isShowing = false;
                        }
                    });
                }
                break;
            case Popup.POPUP_TYPE_INTERSTITIAL:
                if (LOG_POPUPS)
                    Log.v("EXAMPLECO", "PopupManager.showPopup: POPUP_TYPE_INTERSTITIAL, isInterstitialLoaded="
                        + isInterstitialLoaded);
                if (LOG_POPUPS)
                    Log.v("EXAMPLECO", "PopupManager.showPopup: isInterstitialLoaded=" + isInterstitialLoaded);
                // The event is logged when the popup is triggered, before it is known whether it
                // can show.
                Analytics.getInstance(context).onEvent("popup-interstitial");
                // A loaded ad is shown on the next turn of the message loop, and its display time
                // and count are recorded for the trigger rules.
                if (isInterstitialLoaded) {
                    new Handler().post(new Runnable() {
                        public void run() {
                            if (LOG_POPUPS)
                                Log.v("EXAMPLECO", "PopupManager.showPopup.post.run: aborted=" + aborted);
                            if (!aborted) {
                                showInterstitial();
                                updateLastPopupTime(popup.getType());
                                isShowing = false;
                            }
                        }
                    });
                } else {
                    // Not yet loaded: the load Runnable runs and showInterstitial is called right
                    // after; the trigger time recorded below also lets onInterstitialLoaded show
                    // the ad when the host reports it loaded.
                    new Handler().post(new Runnable() {
                        public void run() {
                            if (LOG_POPUPS)
                                Log.v("EXAMPLECO", "PopupManager.showPopup.post.run: aborted=" + aborted);
                            if (!aborted) {
                                if (loadInterstitial()) {
                                    showInterstitial();
                                    updateLastPopupTime(popup.getType());
                                    isShowing = false;
                                }
                            }
                        }
                    });
                    interstitialTriggerTime = System.currentTimeMillis();
                }
                break;
            default:
                // Only the two known types are handled; any other type throws after isShowing was
                // already set.
                throw new IllegalArgumentException("showPopup: popup type is unknown "
                    + popup.getType());
        }
    }

}
