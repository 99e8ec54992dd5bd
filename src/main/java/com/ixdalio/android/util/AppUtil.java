/*
 * Static helpers used across the app: device identifiers, version and install checks, store links
 * and intents, locale switching, text sharing and reading the manifest's minimum SDK. Store
 * methods take one of the integer store codes defined here and switch on it. getAppIntent builds a
 * URL with getRateUrl and, for all but SAMSUNG_STORE, wraps it with getUrlIntent. isIdmobileDevice
 * compares the id from getAndroidDeviceIdFromAndroidId with the fixed list in getTestDeviceIds.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.ixdalio.android.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class AppUtil {

    public final static SimpleDateFormat DATE_HOUR_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Store codes 0 to 3, accepted by the store methods below. Each method handles an unknown code
     * with its own default.
     */
    public static final int GOOGLE_STORE = 0;
    public static final int AMAZON_STORE = 1;
    public static final int SAMSUNG_STORE = 2;
    public static final int XIAOMI_STORE = 3;

    public static final String AMAZON_STORE_KEYWORD = "amazon";
    public static final String SAMSUNG_STORE_KEYWORD = "samsung";
    public static final String GOOGLE_STORE_KEYWORD = "google";
    public static final String XIAOMI_STORE_KEYWORD = "amazon";

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAndroidDeviceIdFromAndroidId(Context context) {
        // Upper-cased with Locale.US so the result does not depend on the device locale, for
        // example a Turkish dotless i.
        return MdUtil.md5(getAndroidId(context)).toUpperCase(Locale.US);
    }

    public static final String getVersionCode(final Context context) {
        // "-" remains when getPackageInfo returns null, while "" marks a package not found, so
        // callers can tell the two apart.
        String versionCode = "-";
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                versionCode = String.valueOf(info.versionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            versionCode = "";
        }
        return versionCode;
    }

    public static final String getVersionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Intent getUrlIntent(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        // setFlags replaces any earlier flags with NEW_TASK only, which starting from a
        // non-activity context requires.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getAppIntent(int store, String appName) {
        String url = getRateUrl(store) + appName;
        // SAMSUNG_STORE gets a plain VIEW intent with CLEAR_TOP and NEW_TASK and no BROWSABLE
        // category.
        if (store == SAMSUNG_STORE){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            return intent;
        }
        else {
            return getUrlIntent(url);
        }
    }

    public static String getRateUrl(int store) {
        // Each case returns a prefix; the caller appends the app id directly.
        switch (store){
            case GOOGLE_STORE:
                return "market://details?id=";
            case AMAZON_STORE:
                return "amzn://apps/android?p=";
            case SAMSUNG_STORE:
                return "http://www.samsungapps.com/appquery/appDetail.as?appId=";
            case XIAOMI_STORE:
                return "xiaomi://details?id=";
        }
        // An unknown code is logged and falls back to a web store prefix, so callers still get a
        // usable URL.
        Log.e("SAMPLEAPPS", "AppUtil.getRateUrl: unknown store " + store);
        return "https://play.google.com/store/apps/details?id=";
    }

    public static String getDeveloperPageUrl(int store) {
        switch (store){
            case GOOGLE_STORE:
                return "https://play.google.com/store/apps/developer?id=Example+Developer";
            case AMAZON_STORE:
                return "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Example%20Developer&node=2350149011";
            case SAMSUNG_STORE:
                return "samsungapps://SellerDetail/EXAMPLE_SELLER_ID";
        }
        // Null for any code without a case, including XIAOMI_STORE, so callers must check before
        // parsing.
        Log.e("SAMPLEAPPS", "AppUtil.getDevelopperPageUrl: unknown store " + store);
        return null;
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission grants if either the calling process of an IPC or this app
        // holds the permission.
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static void setLocale(Context context, String languageCode) {
        // A copy is changed so the resources' own Configuration is only replaced through
        // updateConfiguration. Locale.setDefault also changes the JVM-wide default used by
        // locale-dependent formatting.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static String getSerial() {
        String serial = null;
        try {
            // Reached through reflection. Invoke passes the Class as receiver, which a static
            // method ignores. Any exception leaves serial null.
            Class<?> systemPropertiesClazz = Class.forName("android.os.SystemProperties");
            Method get = systemPropertiesClazz.getMethod("get", String.class);
            serial = (String) get.invoke(systemPropertiesClazz, "ro.serialno");
        } catch (Exception e) {
            Log.e("SAMPLEAPPS", "AppUtil.getSerial: ClassNotFoundException reading serial", e);
        }
        return serial;
    }

    /**
     * Each entry is compared with the value isIdmobileDevice derives. When a device does not
     * match, that method prints its value with Log.v.
     */
    public static String[] getTestDeviceIds() {
        // get your android id from logcat
        return new String[]{
                "87E5039A9FE6C817D7EC798F1172DE9D",
                "AB413EC15D3B5D34A14B6E10A986FEE3",
                "A10216D93B033C23A41E3D5792771860",
                "D2EC12370316B2F954443651B74435A9",
                "B302AC492381CFAEC1D8C1255A96CB5D",
                "F04EF20272BB2893D4B058E36276AEE5",
                "1049B17A6D8F60E73E2429D970538D2E",
                "C7AC1D8555E417346332FBA44DFD8280",
                "6E741685E004C73FF57C7BEB3684D88F",
                "EC576E2D598330CA6D8971AED2C36489",
                "A3B88BE8B5B1463A73CBE2B76E964588",
                "33F735C34DEE39721F43934045DB26AE",
                "71EBA24F83BB1C233B5DE10982B6543C",
                "AB7C4BE5CD6772E33636FA6ECEBBA988",
                "44AFFEC48A8E67C202C513F1F98C12CF",
                "6935ADEBE4786C22A8D8BF8B1E3AFA5E",
                "204EB57C5160DE6887ADFC40A76E610C",
                "0C99F8A3BE8F4B34DBA339AD0BED9F36",
        };
    }

    public static boolean isIdmobileDevice(Context context) {
        String deviceId = getAndroidDeviceIdFromAndroidId(context);
        // An exact, case-sensitive match, which is why the derived id is upper-cased.
        for (String testDeviceId : getTestDeviceIds()) {
            if (testDeviceId.equals(deviceId)) {
                return true;
            }
        }
        Log.v("SAMPLEAPPS", "AppUtil.isIdmobileDevice: deviceId=" + deviceId);
        return false;
    }

    public static void runOnUiThread(final Runnable runnable){
        // doInBackground only publishes progress. onProgressUpdate is delivered on the main
        // thread, so the runnable runs there after a hop through the background executor, not
        // immediately.
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                this.publishProgress();
                return null;
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                runnable.run();
            }
        };
        asyncTask.execute();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getApplicationInfo throws NameNotFoundException for a missing package instead of
            // returning null, so the catch is the usual false path.
            if (context.getPackageManager().getApplicationInfo(packageName, 0) != null) {
                return true;
            }
        }
        catch (PackageManager.NameNotFoundException exception){
            return false;
        }
        return false;
    }

    public static List<ResolveInfo> queryIntentActivities(Context context, String action, String[] packages) {
        List<ResolveInfo> returnedIntents = new ArrayList<ResolveInfo>();
        for (int i = 0; i < packages.length; i ++) {
            // A text/plain intent restricted to one package. Results are concatenated in the order
            // of packages, with no de-duplication.
            Intent shareIntent = new Intent(action).setType("text/plain").setPackage(packages[i]);
            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!resInfos.isEmpty()){
                for (ResolveInfo info : resInfos) {
                    returnedIntents.add(info);
                }
            }
        }
        return returnedIntents;
    }

    public static void shareWithActivities(Activity activity, List<String> packages, String dialogTitle, String contentExtra, int requestCode){
        Log.d("SAMPLEAPPS", "AppUtil.shareWithActivities: dialogTitle="+dialogTitle+" contentExtra="+contentExtra+" packages="+packages+" code="+requestCode);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("text/plain"),0);
        if(!resInfos.isEmpty()){
            for(ResolveInfo info : resInfos) {
                Log.d("SAMPLEAPPS", "AppUtil.shareWithActivities: info.activityInfo.name="+info.activityInfo.name);
                // Entries of packages are compared with the activity class name in
                // activityInfo.name, not with packageName.
                if (packages.contains(info.activityInfo.name)){
                    Log.d("SAMPLEAPPS", "AppUtil.shareWithActivities: found in packages");
                    Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShareIntent.setType("text/plain");
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT,contentExtra);
                    targetedShareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }
            Log.d("SAMPLEAPPS", "AppUtil.shareWithActivities: targetedShareIntents.size()="+targetedShareIntents.size());
            if (targetedShareIntents.size()>0){
                // The first matching intent is removed and becomes the chooser's main target; the
                // rest are passed as EXTRA_INITIAL_INTENTS. With no match, nothing is started and
                // no result arrives for requestCode.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), dialogTitle);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
                activity.startActivityForResult(chooserIntent, requestCode);
            }
        }
    }

    public static final int getMinSdkVersion(Context context) {
        XmlResourceParser xmlParser;
        try {
            xmlParser = context.getAssets().openXmlResourceParser("AndroidManifest.xml");
            int evtType = xmlParser.getEventType();
            while(evtType != XmlResourceParser.END_DOCUMENT) {
                if (evtType == XmlResourceParser.START_TAG) {
                    // The first uses-sdk start tag with an attribute named exactly minSdkVersion
                    // wins. The name is compared without a namespace. The method returns 0 when no
                    // such attribute is found or parsing fails.
                    if ("uses-sdk".equals(xmlParser.getName())) {
                        for (int i = 0; i < xmlParser.getAttributeCount(); ++i) {
                            if (xmlParser.getAttributeName(i).equals("minSdkVersion")) {
                                return Integer.parseInt(xmlParser.getAttributeValue(i));
                            }
                        }
                    }
                }
                // nextToken also yields comments and text; they are skipped because only START_TAG
                // events are examined.
                evtType = xmlParser.nextToken();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getStoreStringResId(int store) {
        // Stays 0 for an unknown code, which is not a valid resource id, so callers should check
        // before looking up the string.
        int resId = 0;
        switch (store){
            case GOOGLE_STORE:
                resId = R.string.google_store;
                break;
            case AMAZON_STORE:
                resId = R.string.amazon_store;
                break;
            case SAMSUNG_STORE:
                resId = R.string.samsung_store;
                break;
            case XIAOMI_STORE:
                resId = R.string.xiaomi_store;
                break;
        }
        return resId;
    }

    public static Intent getAppIntent(int store, String appId, String source) {
        // Example: the GOOGLE_STORE prefix, then "com.example.app", then "&utm_source=menu". The
        // source is appended as given.
        String url = getRateUrl(store) + appId + "&utm_source=" + source;
        if (store == SAMSUNG_STORE){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            return intent;
        }
        else {
            return getUrlIntent(url);
        }
    }

    public static String getStoreName(int store) {
        // "undefined" for codes without a case.
        String storeName = "undefined";
        switch (store){
            case GOOGLE_STORE:
                storeName = GOOGLE_STORE_KEYWORD;
                break;
            case AMAZON_STORE:
            case XIAOMI_STORE:
                storeName = AMAZON_STORE_KEYWORD;
                break;
            case SAMSUNG_STORE:
                storeName = SAMSUNG_STORE_KEYWORD;
                break;
        }
        return storeName;
    }
}
