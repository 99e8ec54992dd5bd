/*
 * Holds one popup type's server settings and builds them from a JSON object with "count" and
 * "again_min_delay" keys. ManagerPopupInterval stores one of these per PopupType and reads
 * getMinDelay as seconds.
 */
package com.ixdalio.android.popup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class describing the BO config for a given popup (moreapps or interstitial)
 */
public class PopupConfig {

	enum PopupType {
		POPUP_TYPE_MOREAPPS, POPUP_TYPE_INTERSTITIAL
	}

	private PopupType type;
	private int count;
	/**
	 * Stored in seconds; callers multiply by 1000L to get milliseconds.
	 */
	private int minDelay;

	public static PopupConfig getFromJSON(JSONObject json, PopupType type) {
		if (json == null || type == null) {
			return null;
		}
		try {
			PopupConfig config = new PopupConfig();
			config.setType(type);
            // getInt throws JSONException when a key is missing or not numeric, and the catch
            // turns that into a null config.
            config.setCount(json.getInt("count"));
            config.setMinDelayInSeconds(json.getInt("again_min_delay"));
			return config;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setType(PopupType type) {
		this.type = type;
	}

	public void setMinDelayInSeconds(int minDelaySeconds) {
		this.minDelay = minDelaySeconds;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public PopupType getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public int getMinDelay() {
		return minDelay;
	}

}
