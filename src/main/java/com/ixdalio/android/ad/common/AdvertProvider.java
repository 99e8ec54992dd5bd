/*
 * Converts ad providers between three forms: the integer code and short name used in server
 * configuration, and the matching AdNetwork value. Every constant maps back to itself through both
 * getInstance overloads, and any input they do not recognise falls back to UNKNOWN instead of
 * null.
 */
package com.ixdalio.android.ad.common;

import android.util.Log;

public enum AdvertProvider {

	DFP("dfp", 10),
    FACEBOOK("facebook", 5),
	UNKNOWN("unknown", -1),
	NONE("none", 0),
	AMAZON("amazon", 9),
	MOGOADS("mogoads", 1),
	OGURY("ogury", 15),
    INNERACTIVE("inneractive", 21),
    ADINCUBE("adincube", 22),
    ADMOB("admob", 2),
    DFP_ADVANCED("dfpadv", 23),
    ADMOB_ADVANCED("admobadv", 17);

	public int codeProvider;
	public String pseudoProvider;

	AdvertProvider(String provider, int code) {
		this.codeProvider = code;
		this.pseudoProvider = provider;
	}

	/**
	 * Codes not listed, including UNKNOWN's own -1, give UNKNOWN; e.g. 17 gives ADMOB_ADVANCED, 3
	 * gives UNKNOWN.
	 */
	public static AdvertProvider getInstance(int code) {
        switch (code) {
            case 1:
                return MOGOADS;
            case 17:
                return ADMOB_ADVANCED;
			case 2:
				return ADMOB;
			case 5:
				return FACEBOOK;
            case 10:
                return DFP;
			case 15:
				return OGURY;
            case 21:
                return INNERACTIVE;
            case 22:
                return ADINCUBE;
            case 23:
                return DFP_ADVANCED;
			case 9:
				return AMAZON;
			case 0:
				return NONE;
			default:
				return UNKNOWN;
		}
	}

	/**
	 * Matching is exact and case-sensitive, so "AdMob" gives UNKNOWN; null is checked first
	 * because a string switch on null would throw.
	 */
	public static AdvertProvider getInstance(String pseudoProvider) {
		if (pseudoProvider == null) {
			return UNKNOWN;
		}
		switch (pseudoProvider) {
			case "admob":
				return ADMOB;
            case "admobadv":
                return ADMOB_ADVANCED;
            case "adincube":
                return ADINCUBE;
            case "amazon":
				return AMAZON;
            case "facebook":
                return FACEBOOK;
            case "dfp":
                return DFP;
            case "dfpadv":
                return DFP_ADVANCED;
			case "inneractive":
				return INNERACTIVE;
			case "none":
				return NONE;
			case "mogoads":
				return MOGOADS;
			case "ogury":
				return OGURY;
			default:
				return UNKNOWN;
		}
	}

    /**
     * Switches on the code rather than the constant; every constant except UNKNOWN has a case, so
     * UNKNOWN alone logs an error and returns null, which callers must handle.
     */
    public AdNetwork getAdNetwork() {
        switch (codeProvider) {
            case 0:
                return AdNetwork.NONE;
            case 1:
                return AdNetwork.MOGOADS;
            case 17:
                return AdNetwork.ADMOB_ADVANCED;
            case 2:
                return AdNetwork.ADMOB;
            case 5:
                return AdNetwork.FACEBOOK;
            case 15:
                return AdNetwork.OGURY;
            case 21:
                return AdNetwork.INNERACTIVE;
            case 22:
                return AdNetwork.ADINCUBE;
            case 23:
                return AdNetwork.DFP_ADVANCED;
            case 10:
                return AdNetwork.DFP;
            case 9:
                return AdNetwork.AMAZON;
            default:
                Log.e("IDMOBILE", "AdvertProvider.getAdNetwork: unknown codeProvider " + codeProvider);
                return null;
        }
    }
}
