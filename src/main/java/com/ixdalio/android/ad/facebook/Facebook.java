/*
 * Static helpers shared by the Facebook banner, interstitial and native ad classes. They start the
 * SDK once per process behind a flag, map the app's size names to Audience Network banner sizes,
 * return a Base64 hash of the app's signing certificate, and register a fixed set of test devices.
 * Each ad class calls initialize, and registerFacebookTestDevices when test ads are on, before it
 * builds any SDK ad object.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.ixdalio.android.ad.AdFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Facebook {

    /**
     * Process-wide flag, read and written only inside the synchronized initialize, so concurrent
     * first calls start the SDK once.
     */
    private static boolean INITIALIZED = false;

    public static synchronized void initialize(Context context) {
        if (!INITIALIZED) {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", "Facebook.initialize: initializing");
            }
            // Set before the SDK call; every later call, from any of the ad classes, returns
            // without doing anything.
            INITIALIZED = true;
            AudienceNetworkAds.initialize(context);
        }
    }

    /**
     * Matching is exact and case-sensitive. "BANNER" gives the fixed 320x50 size, and
     * "FULL_BANNER" and "LEADERBOARD" give the height-only 50 and 90 sizes. Anything else, e.g.
     * "banner" or null, is logged and falls back to BANNER_HEIGHT_50.
     */
    public static AdSize parseFacebook(String size) {

        if (size == null) {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Facebook.parseFacebook: size is null");
            }
            return AdSize.BANNER_HEIGHT_50;
        }

        if (size.equals("BANNER")) {
            return AdSize.BANNER_320_50;
        }
        if (size.equals("FULL_BANNER")) {
            return AdSize.BANNER_HEIGHT_50;
        }
        if (size.equals("LEADERBOARD")) {
            return AdSize.BANNER_HEIGHT_90;
        }

        if (AdFactory.LOG) {
            Log.e("IDMOBILE", "Facebook.parseFacebook: unsupported AdSize " + size);
        }
        return AdSize.BANNER_HEIGHT_50;
    }

    /**
     * Hashes each signing certificate with the "SHA" MessageDigest and Base64-encodes the digest.
     * The loop overwrites the result, so with several signatures only the last one's hash is
     * returned. If the package lookup or the digest algorithm fails, it logs and returns null.
     */
    public static String getAppSignature(Context context) {

        String appSignature = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                appSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
           }
        } catch (PackageManager.NameNotFoundException e) {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Facebook.getAppSignature: NameNotFoundException", e);
            }
        } catch (NoSuchAlgorithmException e) {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Facebook.getAppSignature: NoSuchAlgorithmException", e);
            }
        }

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "Facebook.getAppSignature: appSignature=" + appSignature);
        }

        return appSignature;
    }

    /**
     * Adds fixed device hashes to the SDK's test devices so those devices are served test ads.
     * Callers invoke it only when AdFactory.TEST_ADS is set, and each ad instance calls it again
     * on construction.
     */
    public static void registerFacebookTestDevices() {
        AdSettings.addTestDevice("60d0702e68672b1c10e33f9f23d20b9c");
        AdSettings.addTestDevice("ea716630e9dec5aace277a2125ae932a");
        AdSettings.addTestDevice("4107b69dcfa3662e9c609fe97f7fbe7f");
        AdSettings.addTestDevice("97804a1fe7e9be85ee966871c7212966");
        AdSettings.addTestDevice("5868c84d1cdc537bc26a36f237ad269f");
        AdSettings.addTestDevice("56d7e08e5c588c6687682c982dd9ae24");
        AdSettings.addTestDevice("c21e7402c54556c23916246122c53d47");
        AdSettings.addTestDevice("4a70acde23002027c1f227ba3ddbb317");
        AdSettings.addTestDevice("87b263f9d84807aa82a2c2871db2a91e");
        AdSettings.addTestDevice("c469501c8843e172d47941f1ffda9958");
        AdSettings.addTestDevice("de77d43e-c859-43e6-8d0f-8a1ff05c7b5d");

    }
}
