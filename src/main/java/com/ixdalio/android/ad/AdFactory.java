/*
 * Builds banner, interstitial and native ad objects from per-type, per-network placement ids that
 * callers register first. Setup goes through addId for ids, addGlobalId for one-time SDK setup,
 * addConfigurations for per-network configuration lists and setBannerType for banner subtypes.
 * Each factory method then resolves the requested network, takes the first stored id for it and
 * constructs the matching wrapper with the listener attached. Resolution accepts a network only if
 * it is on the type's static support list and has a non-empty first id. Otherwise it falls back to
 * the last such network registered for that type. Location is dropped unless
 * setSensitiveDataEnabled(true) was called.
 */
package com.ixdalio.android.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.amazon.Amazon300x250NativeAd;
import com.ixdalio.android.ad.amazon.AmazonBannerAdView;
import com.ixdalio.android.ad.amazon.AmazonInterstitialAd;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.ad.facebook.Facebook;
import com.ixdalio.android.ad.facebook.FacebookBannerAdView;
import com.ixdalio.android.ad.facebook.FacebookInterstitialAd;
import com.ixdalio.android.ad.facebook.FacebookNativeAdView;
import com.ixdalio.android.ad.google.AdmobBannerNativeAdView;
import com.ixdalio.android.ad.google.AdmobNativeAdvancedAdView;
import com.ixdalio.android.ad.google.DfpBannerAdView;
import com.ixdalio.android.ad.google.DfpBannerNativeAdView;
import com.ixdalio.android.ad.google.DfpInterstitialAd;
import com.ixdalio.android.ad.google.DfpNativeBannerAdView;
import com.ixdalio.android.ad.google.Google;
import com.ixdalio.android.ad.google.GoogleBannerAdView;
import com.ixdalio.android.ad.google.GoogleInterstitialAd;
import com.ixdalio.android.ad.leadbolt.LeadboltHtmlBannerAdView;
import com.ixdalio.android.ad.leadbolt.LeadboltHtmlNativeAdView;
import com.ixdalio.android.ad.mogoads.MogoadsBannerAdView;
import com.ixdalio.android.ad.smaato.Smaato;
import com.ixdalio.android.ad.smaato.SmaatoBannerAdView;
import com.ixdalio.android.ad.smaato.SmaatoInterstitialAd;
import com.ixdalio.android.ad.smaato.SmaatoNativeAdView;
import com.ixdalio.android.ad.melsadex.MelsadexNativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logging, sensitive-data and SDK-init flags are static and shared by every instance, while ids,
 * fallbacks, configurations and layout ids belong to each instance.
 */
public class AdFactory {

    public static final String TAG = "IDMOBILE";
    /**
     * Public and mutable, so any caller can switch on the verbose decision logging for every
     * instance at once.
     */
    public static boolean LOG = false;

    /**
     * While false, all three factory methods replace the Location argument with null before
     * building a view, so no view built here receives a position.
     */
    private static boolean SENSITIVE_DATA_ENABLED = false;

    public static boolean TEST_ADS = false;

    public static final int MIN_API = 15;

    public static void setSensitiveDataEnabled(boolean enabled) {
        AdFactory.SENSITIVE_DATA_ENABLED = enabled;
    }

    /**
     * Support lists consulted by isNetworkImplemented. Membership alone is not enough, since an id
     * must also be registered, and the order has no effect because only membership is checked.
     */
    private static AdNetwork NATIVES[] = {AdNetwork.MELSADEX, AdNetwork.SMAATO, AdNetwork.LEADBOLT, AdNetwork.ADMOB_ADVANCED, AdNetwork.ADMOB, AdNetwork.DFP, AdNetwork.FACEBOOK, AdNetwork.AMAZON};
    private static AdNetwork BANNERS[] = {AdNetwork.SMAATO, AdNetwork.LEADBOLT, AdNetwork.ADMOB, AdNetwork.DFP, AdNetwork.MOGOADS, AdNetwork.FACEBOOK, AdNetwork.AMAZON};
    private static AdNetwork INTERSTITIALS[] = {AdNetwork.SMAATO, AdNetwork.ADMOB, AdNetwork.DFP, AdNetwork.FACEBOOK, AdNetwork.AMAZON};


    /**
     * Ad type to network to ids, kept in insertion order without duplicates. The factories use
     * only the first id, except the standard DFP banner, which receives the whole list.
     */
    private Map<AdType, Map<AdNetwork, List<String>>> maps = new HashMap<AdType, Map<AdNetwork, List<String>>>();
    /**
     * Per type, the network from the latest addId call that passed isNetworkImplemented.
     * resolveAdNetwork returns it when a requested network fails the check, and it stays null
     * until such a call happens.
     */
    private Map<AdType, AdNetwork> fallbacks = new HashMap<AdType, AdNetwork>();
    /**
     * Subtype per network, read by getNewBannerAdView only for DFP.
     */
    private Map<AdNetwork, AdType> bannerTypes = new HashMap<AdNetwork, AdType>();

    /**
     * Configuration lists keyed by an int code and a network. The factories look up code 1 for
     * banners, 2 for interstitials and 3 for natives.
     */
    private Map<AdViewConfiguration.Key, List<AdViewConfiguration>> configurations = new HashMap<AdViewConfiguration.Key, List<AdViewConfiguration>>();

    /**
     * Layout ids start at the bundled layouts and can be replaced by the setters below; a change
     * affects only views built afterwards.
     */
    private int facebookLayoutResId = R.layout.view_facebook_native_ad;
    private int admobAdvancedAppInstallLayoutResId = R.layout.view_admob_app_install;
    private int admobAdvancedContentLayoutResId = R.layout.view_admob_content;
    private int adincubeNativeLayoutResId = R.layout.view_adincube_native_ad;

    /**
     * Static guards that make the ADMOB app-id setup and the FACEBOOK initialization run at most
     * once per process, across all instances. ADMOB and ADMOB_ADVANCED share one guard, and a
     * later call with a different id is ignored.
     */
    private static boolean admobInitialized = false;
    private static boolean facebookInitialized = false;

    /**
     * Keeps, in the caller's order, only the networks that pass isNetworkImplemented. NONE always
     * passes. For example, [FACEBOOK, MOGOADS, NONE] for INTERSTITIAL with a FACEBOOK id
     * registered yields [FACEBOOK, NONE], because MOGOADS is not on the interstitial list.
     */
    public List<AdNetwork> getImplementedCascade(AdType type, List<AdNetwork> cascade) {
        List<AdNetwork> result = new ArrayList<AdNetwork>();

        for (int i = 0; i < cascade.size(); i++) {
            AdNetwork n = cascade.get(i);
            if (isNetworkImplemented(type, n)) {
                result.add(n);
            }
        }

        return result;
    }

    @SuppressLint("NewApi")
    public void addGlobalId(Context context, AdNetwork network, String id) {
        if (network != null && id != null && !"".equals(id)) {
            if (network == AdNetwork.SMAATO) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    Smaato.setPublisherId(Long.parseLong(id));
                }
            } else if ((network == AdNetwork.ADMOB_ADVANCED || network == AdNetwork.ADMOB) && !admobInitialized) {
                // The flag is set before the setup call, so if that call throws, a later
                // addGlobalId will not retry it.
                admobInitialized = true;
                Google.setAdMobAppId(context, id);
            } else if (network == AdNetwork.FACEBOOK && !facebookInitialized) {
                facebookInitialized = true;
                Facebook.initialize(context);
            }
        }
    }

    @SuppressLint("NewApi")
    public void addId(AdType type, AdNetwork network, String id) {
        if (type != null && network != null && id != null && !"".equals(id)) {
            if (network == AdNetwork.SMAATO && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                return;
            }

            Map<AdNetwork, List<String>> map = maps.get(type);
            if (map == null) {
                map = new HashMap<AdNetwork, List<String>>();
                maps.put(type, map);
            }

            List<String> ids = map.get(network);
            if (ids == null) {
                ids = new ArrayList<String>();
                map.put(network, ids);
            }

            if (!ids.contains(id)) {
                ids.add(id);
            }

            // Checked after the id is stored, so a new id for a listed network makes it the type's
            // fallback. Ids for unlisted networks are kept but never become fallbacks, and an
            // AdType other than BANNER, INTERSTITIAL or NATIVE reaches the
            // IllegalArgumentException there after its id is stored.
            if (isNetworkImplemented(type, network)) {
                fallbacks.put(type, network);
            }
        }
    }

    public void setBannerType(AdNetwork network, AdType type) {
        if (type != null && network != null) {
            bannerTypes.put(network, type);
        }
    }

    /**
     * Null until some addId call for this type has passed isNetworkImplemented.
     */
    public AdNetwork getFallbackAdNetwork(AdType type) {
        return fallbacks.get(type);
    }

    /**
     * Rejects unknown types first, even when network is NONE, then treats NONE as implemented. Any
     * other network must be on the type's list and have a non-null, non-empty first id; later ids
     * are not examined. For example, BANNER with MOGOADS ids ["123"] gives true, while
     * INTERSTITIAL with MOGOADS gives false, whatever ids it has.
     */
    public boolean isNetworkImplemented(AdType type, AdNetwork network) {
        AdNetwork[] networksImplemented = null;
        switch (type) {
            case BANNER:
                networksImplemented = BANNERS;
                break;
            case INTERSTITIAL:
                networksImplemented = INTERSTITIALS;
                break;
            case NATIVE:
                networksImplemented = NATIVES;
                break;
            default:
                throw new IllegalArgumentException("unsupported AdType " + type);

        }

        if (network == AdNetwork.NONE) {
            return true;
        }

        for (int i = 0; i < networksImplemented.length; i++) {
            if (networksImplemented[i] == network) {
                Map<AdNetwork, List<String>> map = maps.get(type);
                if (map == null) {
                    if (LOG) {
                        Log.v(TAG, "AdFactory.isNetworkImplemented: returns false cause no map for type=" + type);
                    }
                    return false;
                }
                List<String> ids = maps.get(type).get(network);
                if (LOG) {
                    Log.v(TAG, "AdFactory.isNetworkImplemented: network=" + network + " ids=" + ids + ", returns " + (ids != null && ids.size() > 0 && ids.get(0) != null && !ids.get(0).equals("")));
                }
                return ids != null && ids.size() > 0 && ids.get(0) != null && !ids.get(0).equals("");
            }
        }
        if (LOG) {
            Log.d(TAG, "AdFactory.isNetworkImplemented: false for network=" + network + " type=" + type);
        }
        return false;
    }

    /**
     * NONE and implemented networks come back unchanged; any other network is swapped for the
     * type's fallback, which may be null. For example, asking NATIVE for AMAZON with no AMAZON id,
     * after SMAATO was the last native registered, returns SMAATO.
     */
    public AdNetwork resolveAdNetwork(AdType type, AdNetwork network) {
        if (network == AdNetwork.NONE) {
            return network;
        }

        if (!isNetworkImplemented(type, network)) {
            if (LOG) {
                Log.i(TAG, "AdFactory.resolveAdNetwork: type=" + type + " network=" + network + " is not implemented, returns " + fallbacks.get(type));
            }
            return fallbacks.get(type);
        }

        return network;
    }

    /**
     * Same as the full overload with a null adSize, which only the SMAATO interstitial reads.
     */
    public InterstitialAd getNewInterstitial(Activity activity, AdNetwork network, boolean resolved, Location location, String url, AdListener listener) {
        return getNewInterstitial(activity, network, resolved, location, url, null, listener);
    }

    /**
     * With resolved true, the network is used as given and the support check is skipped, so a
     * network without an interstitial id simply gives null. FACEBOOK and AMAZON take no location.
     */
    public InterstitialAd getNewInterstitial(Activity activity, AdNetwork network, boolean resolved, Location location, String url, String adSize, AdListener listener) {
        if (!SENSITIVE_DATA_ENABLED) {
            location = null;
        }

        AdNetwork resolvedNetwork = network;
        if (!resolved) {
            resolvedNetwork = resolveAdNetwork(AdType.INTERSTITIAL, network);
        }
        if (resolvedNetwork == null) {
            if (LOG) {
                Log.w(TAG, "AdFactory.getNewInterstitial: no network resolved");
            }
            return null;
        }

        InterstitialAd view = null;
        Map<AdNetwork, List<String>> interstitialIds = maps.get(AdType.INTERSTITIAL);
        List<String> ids = interstitialIds == null ? null : interstitialIds.get(resolvedNetwork);
        // Returns null when no interstitial id is stored for the resolved network, as for NONE.
        if (ids == null || ids.size() == 0) {
            return null;
        }
        String id = ids.get(0);
        if (LOG) {
            Log.i(TAG, "AdFactory.getNewInterstitial: network=" + network + " resolved=" + resolvedNetwork + " id=" + id);
        }
        // ADINCUBE and ADX are not on INTERSTITIALS, so they can only get here when resolved is
        // true; they share the ADMOB wrapper.
        switch (resolvedNetwork) {
            case ADMOB:
            case ADINCUBE:
            case ADX:
                view = new GoogleInterstitialAd(activity, id, location);
                view.setAdListener(listener);
                break;
            case DFP:
                view = new DfpInterstitialAd(activity, id, location);
                view.setAdListener(listener);
                break;
            case SMAATO:
                // SMAATO needs a stored id to get this far but is built from the code-2
                // configuration list instead, which is null if addConfigurations never registered
                // one.
                List<AdViewConfiguration> configurations = this.configurations.get(new AdViewConfiguration.Key(2, resolvedNetwork));
                view = new SmaatoInterstitialAd(activity, configurations, location, adSize);
                view.setAdListener(listener);
                break;
            case FACEBOOK:
                view = new FacebookInterstitialAd(activity, id);
                view.setAdListener(listener);
                break;
            case AMAZON:
                view = new AmazonInterstitialAd(activity, id);
                view.setAdListener(listener);
                break;
            case NONE:
            default:
                break;
        }

        return view;
    }

    /**
     * Follows the same resolve, id and switch steps as getNewInterstitial, with banner ids and the
     * code-1 configurations.
     */
    public BannerAdView getNewBannerAdView(Activity activity, AdNetwork network, boolean resolved, String adSize, Location location, String url, AdListener listener) {
        AdNetwork resolvedNetwork = network;

        if (!SENSITIVE_DATA_ENABLED) {
            location = null;
        }

        BannerAdView view = null;

        if (!resolved) {
            resolvedNetwork = resolveAdNetwork(AdType.BANNER, network);
        }
        if (resolvedNetwork == null) {
            if (LOG) {
                Log.w(TAG, "AdFactory.getNewBannerAdView: no network resolved");
            }
            return null;
        }

        List<String> ids = maps.get(AdType.BANNER).get(resolvedNetwork);
        if (ids == null || ids.size() == 0) {
            return null;
        }
        String id = ids.get(0);
        if (LOG) {
            Log.i(TAG, "AdFactory.getNewBannerAdView: network=" + network + " resolved=" + resolvedNetwork + " id=" + id);
        }

        // Looked up once here but read only by the SMAATO and LEADBOLT cases.
        List<AdViewConfiguration> configurations = this.configurations.get(new AdViewConfiguration.Key(1, resolvedNetwork));

        switch (resolvedNetwork) {
            case ADMOB:
            case ADINCUBE:
            case ADX:
                view = new GoogleBannerAdView(activity, id, adSize, location);
                view.setAdListener(listener);
                break;
            case DFP:
                if (LOG) {
                    Log.v(TAG, "AdFactory.getNewBannerAdView: bannerTypes.get(resolved)=" + bannerTypes.get(resolvedNetwork));
                }
                // setBannerType(DFP, NATIVE) selects the native-banner view, which gets only the
                // first id and no size or location. Any other subtype, or none, gives the standard
                // DFP banner with every stored id.
                if (bannerTypes.get(resolvedNetwork) == AdType.NATIVE) {
                    view = new DfpNativeBannerAdView(activity, id);
                } else {
                    view = new DfpBannerAdView(activity, ids, adSize, location);
                }
                view.setAdListener(listener);
                break;
            case SMAATO:
                view = new SmaatoBannerAdView(activity, configurations, location);
                view.setAdListener(listener);
                break;
            case MOGOADS:
                // The id must be a decimal int, or NumberFormatException escapes this method; url
                // is read only in this case.
                int siteId = Integer.parseInt(id);
                view = new MogoadsBannerAdView(activity, siteId, 1, url);
                view.setAdListener(listener);
                break;
            case LEADBOLT:
                if (LOG) {
                    Log.d(TAG, "AdFactory.getNewBannerAdView: configurations=" + configurations);
                }
                // LEADBOLT gets the listener through its constructor instead of setAdListener.
                view = new LeadboltHtmlBannerAdView(activity, id, "banner", configurations, listener);
                break;
            case FACEBOOK:
                if (LOG) {
                    Log.v(TAG, "AdFactory.getNewBannerAdView: bannerTypes.get(resolved)=" + bannerTypes.get(resolvedNetwork));
                }
                view = new FacebookBannerAdView(activity, id, adSize);
                if (LOG) {
                    Log.v(TAG, "AdFactory.getNewBannerAdView: v=" + view);
                }
                view.setAdListener(listener);
                break;
            case AMAZON:
                view = new AmazonBannerAdView(activity, id, adSize);
                view.setAdListener(listener);
                break;
            // NONE returns null, and since the switch has no default, any network without a case
            // leaves view null as well.
            case NONE:
                return null;
        }

        return view;
    }

    /**
     * Builds through the eight-argument overload, with contentUri filling its adPlacementKey slot.
     * Each color is applied only when a view was built and that color is non-null; otherwise the
     * view keeps its own default.
     */
    public NativeAdView getNewNativeAdView(Activity activity, AdNetwork network, boolean resolved, String contentURL, Location location, String adSize, String contentUri, Integer backgroundColor, Integer textColor, AdListener listener) {
        NativeAdView adView = getNewNativeAdView(activity, network, resolved, contentURL, location, adSize, contentUri, listener);
        if (adView != null && backgroundColor != null) {
            adView.setBackgroundColor(backgroundColor);
        }
        if (adView != null && textColor != null) {
            adView.setTextColor(textColor);
        }
        return adView;
    }

    /**
     * Same resolve, id and switch steps, using native ids. Unlike the other two factories, a
     * resolved network without a case throws IllegalStateException here, while NONE still returns
     * null.
     */
    public NativeAdView getNewNativeAdView(Activity activity, AdNetwork network, boolean resolved, String contentURL, Location location, String adSize, String adPlacementKey, AdListener listener) {
        NativeAdView view = null;
        AdNetwork resolvedNetwork = network;

        if (LOG) {
            Log.i(TAG, "AdFactory.getNewNativeAdView: network=" + network + " Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        }
        if (!SENSITIVE_DATA_ENABLED) {
            location = null;
        }

        if (!resolved) {
            resolvedNetwork = resolveAdNetwork(AdType.NATIVE, network);
        }
        if (resolvedNetwork == null) {
            if (LOG) {
                Log.w(TAG, "AdFactory.getNewNativeAdView: no network resolved");
            }
            return null;
        }

        List<String> ids = maps.get(AdType.NATIVE).get(resolvedNetwork);
        if (ids == null || ids.size() == 0) {
            return null;
        }
        String id = ids.get(0);
        if (LOG) {
            Log.i(TAG, "AdFactory.getNewNativeAdView: network=" + network + " resolved=" + resolvedNetwork + " id=" + id);
        }

        switch (resolvedNetwork) {
            case MELSADEX:
                view = new MelsadexNativeAdView(activity, id);
                view.setAdListener(listener);
                break;
            case SMAATO:
                // The SMAATO native id must parse as a long, or NumberFormatException escapes.
                view = new SmaatoNativeAdView(activity, Long.parseLong(id), location);
                view.setAdListener(listener);
                break;
            case LEADBOLT:
                // Uses code-3 configurations, which may be null; the listener goes through the
                // constructor, as for the LEADBOLT banner.
                List<AdViewConfiguration> configurations = this.configurations.get(new AdViewConfiguration.Key(3, resolvedNetwork));
                view = new LeadboltHtmlNativeAdView(activity, id, "native", configurations, listener);
                break;
            case ADMOB_ADVANCED:
                // Configured through setters using the layout ids current at this call, so
                // setAdmobAdvancedLayoutResourceIds must run beforehand to take effect.
                AdmobNativeAdvancedAdView admobNativeAdvancedAdView = new AdmobNativeAdvancedAdView(activity);
                admobNativeAdvancedAdView.setLayoutResourceIds(admobAdvancedAppInstallLayoutResId, admobAdvancedContentLayoutResId);
                admobNativeAdvancedAdView.setAdUnitId(id);
                admobNativeAdvancedAdView.setLocation(location);
                admobNativeAdvancedAdView.setAdListener(listener);
                view = admobNativeAdvancedAdView;
                break;
            case ADMOB:
            // ADINCUBE is not on NATIVES, so it only reaches this shared case when resolved is
            // true.
            case ADINCUBE:
                view = new AdmobBannerNativeAdView(activity, id, location);
                view.setAdListener(listener);
                break;
            case DFP:
                view = new DfpBannerNativeAdView(activity, id, location);
                view.setAdListener(listener);
                break;
            case FACEBOOK:
                view = new FacebookNativeAdView(activity, id);
                ((FacebookNativeAdView) view).setLayoutResourceId(facebookLayoutResId);
                view.setAdListener(listener);
                break;
            case AMAZON:
                view = new Amazon300x250NativeAd(activity, id);
                view.setAdListener(listener);
                break;
            case NONE:
                return null;
            default:
                throw new IllegalStateException("unsupported native resolved network " + resolvedNetwork);
        }

        return view;
    }

    /**
     * Replaces any earlier list for the same code and network. The list reference itself is stored
     * and later handed to SMAATO and LEADBOLT views.
     */
    public void addConfigurations(int type, AdNetwork network, List<AdViewConfiguration> args) {
        configurations.put(new AdViewConfiguration.Key(type, network), args);
    }

    public void setFacebookNativeLayoutResourceId(int resId) {
        this.facebookLayoutResId = resId;
    }

    public void setAdmobAdvancedLayoutResourceIds(int appInstall, int content) {
        this.admobAdvancedAppInstallLayoutResId = appInstall;
        this.admobAdvancedContentLayoutResId = content;
    }

    public void setAdincubeNativeLayoutResourceId(int resId) {
        this.adincubeNativeLayoutResId = resId;
    }
}
