/*
 * Reads and writes privacy choices in private SharedPreferences. The Boolean getters tell "never
 * set" apart from false, while the boolean getters default to false. Writes use apply(), so they
 * are saved asynchronously.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's privacy choices, kept in the "privacy" preferences. A choice never stored reads as
 * null where the getter returns a Boolean.
 */
public class PrivacyDao {

    private static final String PREFERENCES_NAME = "privacy";
    private static final String KEY_ACCEPT_PRIVACY = "accept_privacy";
    private static final String KEY_USE_IDENTIFIERS = "use_identifiers";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final String KEY_USE_LOCATION = "use_location";

    private final SharedPreferences preferences;

    public PrivacyDao(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean getAcceptPrivacy() {
        return preferences.getBoolean(KEY_ACCEPT_PRIVACY, false);
    }

    public void saveAcceptPrivacy(boolean accepted) {
        preferences.edit().putBoolean(KEY_ACCEPT_PRIVACY, accepted).apply();
    }

    public Boolean getUseIdentifiers() {
        return getBoolean(KEY_USE_IDENTIFIERS);
    }

    public void setUseIdentifiers(boolean useIdentifiers) {
        preferences.edit().putBoolean(KEY_USE_IDENTIFIERS, useIdentifiers).apply();
    }

    public boolean getOptOut() {
        return preferences.getBoolean(KEY_OPT_OUT, false);
    }

    public Boolean getUseLocation() {
        return getBoolean(KEY_USE_LOCATION);
    }

    /**
     * The contains() check is what makes the difference: an absent key gives null, a stored false
     * gives Boolean.FALSE.
     */
    private Boolean getBoolean(String key) {
        return preferences.contains(key) ? Boolean.valueOf(preferences.getBoolean(key, false)) : null;
    }
}
