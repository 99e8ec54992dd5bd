package com.ixdalio.android.ad.common;

/**
 * AdvertProvider.getAdNetwork maps provider codes onto only some of these values; the others have
 * no provider code there.
 */
public enum  AdNetwork {
	/**
	 * No ads will be displayed
	 */
	NONE,
	/**
	 * Ads will be provided from several ad networks
	 */
	COMBO,
	/**
	 * Ads will be provided from Mogoads ad network
	 */
	MOGOADS,
	/**
	 * Ads will be provided from AdMob ad network
	 */
	ADMOB,
    ADMOB_ADVANCED,
	/**
	 * Ads will be provided from DFP ad network
	 */
	DFP,
	AMAZON,
    FACEBOOK,
    LEADBOLT,
    SMAATO,
    MELSADEX,
    YEAHMOBI,
    TENCENT,
	INNERACTIVE,
	@Deprecated
	OGURY,
	@Deprecated
    ADINCUBE,
    @Deprecated
	ADX,
	@Deprecated
	INMOBI,
	@Deprecated
	MOBFOX,
    @Deprecated
    DFP_ADVANCED,
	;
}
