/*
 * Maps the kit's ad size names to Amazon SDK sizes and writes or clears the GDPR consent entries
 * that the Amazon ad classes rely on in the app's default shared preferences.
 */
package com.ixdalio.android.ad.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.device.ads.AdSize;

public class Amazon {

	/**
	 * Matching is exact and case-sensitive: "BANNER" gives 320x50, "FULL_BANNER" 600x90 and
	 * "LEADERBOARD" 728x90. Any other name throws, and a null name fails at the first equals call.
	 */
	public static AdSize parseAmazon(String adSize) {
		if (adSize.equals("BANNER")) {
			return AdSize.SIZE_320x50;
		} else if (adSize.equals("FULL_BANNER")) {
			return AdSize.SIZE_600x90;
		} else if (adSize.equals("LEADERBOARD")) {
			return AdSize.SIZE_728x90;
		} else {
			throw new IllegalArgumentException("unsupported AdSize " + adSize);
		}
	}
	
	/**
	 * Sets Consent preferences for Amazon GDPR
	 */
	public static void setConsent(Context context, boolean consent) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		// The subject-to-GDPR flag is set to "1" whether or not consent is given; only the consent
		// entries differ.
		editor.putString("IABConsent_SubjectToGDPR", "1");
		if(consent) {
			editor.putString("IABConsent_ConsentString", "BOO_ch7OO_ch7AKABBENA2-AAAAZ97_______9______9uz_Gv_r_f__33e8_39v_h_7_u___m_-zzV4-_lvQV1yPA1OrfArgFA");
			editor.putString("aps_gdpr_pub_pref_li", "1");
		} else {
			editor.remove("IABConsent_ConsentString");
			editor.remove("aps_gdpr_pub_pref_li");
		}
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

}
