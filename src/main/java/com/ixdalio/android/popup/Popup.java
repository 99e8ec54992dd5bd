/*
 * Holds one popup's settings as int codes, with string overloads that map the names
 * "interstitial"/"moreapps" and "forall"…"month" to those codes and back. It is separate from
 * PopupConfig and its PopupType enum; the only link is that the type codes 0 and 1 are in the same
 * order as that enum's ordinals. A type or unit that was never set defaults to 0, which is
 * moreapps and forall.
 */
package com.ixdalio.android.popup;

import android.util.Log;

public class Popup {

	public static final int POPUP_TYPE_MOREAPPS = 0;
	public static final int POPUP_TYPE_INTERSTITIAL = 1;

	public static final int POPUP_UNIT_FORALL = 0;
	public static final int POPUP_UNIT_START = 1;
	public static final int POPUP_UNIT_LOAD = 2;
	public static final int POPUP_UNIT_DAY = 3;
	public static final int POPUP_UNIT_WEEK = 4;
	public static final int POPUP_UNIT_MONTH = 5;

	// type of popup (int, either POPUP_TYPE_MOREAPPS or POPUP_TYPE_INTERSTITIAL)
	private int type;
	// unit
	private int unit;
	// count (float)
	private float count;
	// temporisation (int)
	private int temporisation;
	// delay after popup (long)
	private long minDelay;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * An unrecognised string leaves the current type unchanged, and a null string throws
	 * NullPointerException at equals.
	 */
	public void setType(String s) {
		if (s.equals("interstitial")) {
			setType(POPUP_TYPE_INTERSTITIAL);
		} else if (s.equals("moreapps")) {
			setType(POPUP_TYPE_MOREAPPS);
		}
	}

	public String getTypeString() {
		// An unknown code is logged and returns null instead of throwing.
		switch (type) {
		case POPUP_TYPE_MOREAPPS:
			return "moreapps";
		case POPUP_TYPE_INTERSTITIAL:
			return "interstitial";
		default:
			Log.e("VENDOR", "Popup.getTypeString: unknown type " + type);
			return null;
		}
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	/**
	 * Like setType(String), this leaves the unit unchanged for an unknown name.
	 */
	public void setUnit(String s) {
		if (s.equals("forall")) {
			unit = POPUP_UNIT_FORALL;
		} else if (s.equals("start")) {
			unit = POPUP_UNIT_START;
		} else if (s.equals("load")) {
			unit = POPUP_UNIT_LOAD;
		} else if (s.equals("day")) {
			unit = POPUP_UNIT_DAY;
		} else if (s.equals("week")) {
			unit = POPUP_UNIT_WEEK;
		} else if (s.equals("month")) {
			unit = POPUP_UNIT_MONTH;
		}
	}

	/**
	 * The reverse of setUnit(String); a code outside 0–5 is logged and returns null.
	 */
	public String getUnitString() {
		switch (unit) {
		case POPUP_UNIT_FORALL:
			return "forall";
		case POPUP_UNIT_START:
			return "start";
		case POPUP_UNIT_LOAD:
			return "load";
		case POPUP_UNIT_DAY:
			return "day";
		case POPUP_UNIT_WEEK:
			return "week";
		case POPUP_UNIT_MONTH:
			return "month";
		default:
			Log.e("VENDOR", "Popup.getUnitString: unknown unit " + unit);
			return null;
		}
	}

	public float getCount() {
		return count;
	}

	public void setCount(float count) {
		this.count = count;
	}

	public int getTemporisation() {
		return temporisation;
	}

	public void setTemporisation(int temporisation) {
		this.temporisation = temporisation;
	}

	public long getMinDelay() {
		return minDelay;
	}

	public void setMinDelay(long minDelay) {
		this.minDelay = minDelay;
	}

	@Override
	public String toString() {
		// An unknown type or unit appears as "null" in the output.
		return "Popup [type=" + getTypeString() + ", unit=" + getUnitString()
				+ ", count=" + count + ", temporisation=" + temporisation
				+ ", minDelay=" + minDelay + "]";
	}

}
