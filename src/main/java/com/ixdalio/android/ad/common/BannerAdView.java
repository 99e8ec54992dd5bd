package com.ixdalio.android.ad.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base for banners laid out as a RelativeLayout, like NativeAdView. It holds the listener; the
 * network's banner is shown as soon as it has loaded.
 */
public abstract class BannerAdView extends RelativeLayout implements Ad {

    protected AdListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * @return the ad unit id (or key) the banner loads
     */
    public abstract String getAdId();
}
