/*
 * Shows one banner in a container by walking a provider cascade. For each provider the supplier
 * builds a banner, which is set up with this manager and replaced by the next provider's banner
 * when onBannerErrorLoading is called. When the cascade runs out, one fallback banner is built
 * from the default provider, or from NONE if the default has no factory, and then the walk stops.
 * A loaded view replaces whatever the container held, and pause, resume and destroy are passed on
 * to the current banner.
 */
package com.ixdalio.android.advertising.system.banner;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;

public class ManagerBannerDisplay {

    private Context activity;
    private Cascade cascade;

    /**
     * Index of the next cascade entry to try; onDestroy resets it to 0.
     */
    private int pointerProvider;
    private LinearLayout layoutContainer;
    private SupplierBannerView bannerViewSupplier;
    
    AbstractBanner banner;
    /**
     * Set once the fallback banner is built. onDestroy does not reset it, so a restarted cascade
     * skips the fallback when it runs out again.
     */
    boolean lastBannerConstructed = false;
    AdvertProvider defaultAdvertProvider;

    boolean bannerReadyToBeDisplayed;

    /**
     * Without a layout container, loaded views are not attached until setLayoutContainer is
     * called.
     */
    public ManagerBannerDisplay(Context activity, Cascade cascade,
            SupplierBannerView supplier) {

        if (cascade == null || supplier == null) {
            throw new IllegalStateException(
                    "Cascade, supplier or layout is null");
        }
        this.activity = activity;
        this.cascade = cascade;
        this.bannerViewSupplier = supplier;
        this.pointerProvider = 0;
        this.defaultAdvertProvider = AdvertProvider.DFP;
    }

    public ManagerBannerDisplay(Context activity, Cascade cascade,
            SupplierBannerView supplier, LinearLayout adContainerLayout) {

        if (cascade == null || supplier == null) {
            throw new IllegalStateException(
                    "Cascade, supplier or layout is null");
        }
        this.activity = activity;
        this.cascade = cascade;
        this.layoutContainer = adContainerLayout;
        this.bannerViewSupplier = supplier;
        this.pointerProvider = 0;
        this.defaultAdvertProvider = AdvertProvider.DFP;
    }

    public void setLayoutContainer(LinearLayout layoutContainer) {
        this.layoutContainer = layoutContainer;
    }

    public void setDefaultProvider(AdvertProvider defaultProvider) {
        if (defaultProvider != null) {
            this.defaultAdvertProvider = defaultProvider;
        }
    }

    public void startBannerCascade() {
        updateCascadeIfNecessary();
    }

    public void onResume() {
        if (banner != null) {
            banner.resumeBanner();
        }
    }

    public void onPause() {
        if (banner != null) {
            banner.pauseBanner();
        }
    }

    public void onDestroy() {
        if (banner != null) {
            banner.destroyBannerSpecific();
        }
        if (layoutContainer != null) {
            layoutContainer.removeAllViews();
        }
        pointerProvider = 0;
    }

    public int getHeightAdView() {
        int height = 0;
        if (banner != null) {
            height = banner.getHeightAdView();
        } else {
            height = 0;
        }
        return height;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Skips providers the supplier has no factory for by recursing. With cascade [A, B, C] and a
     * factory only for C, the pointer goes 0→1→2→3 and C's banner is returned. Once the pointer
     * reaches the cascade size it returns null.
     */
    AbstractBanner getNextBannerInCascade() {
        AbstractBanner banner = null;
        if (pointerProvider < cascade.getSize()) {
            AdvertProvider nextProvider = cascade.get(pointerProvider++);
            banner = bannerViewSupplier.getBanner(nextProvider);

            if (banner == null) {
                banner = getNextBannerInCascade();
            }
        }
        return banner;
    }

    /**
     * The old banner is destroyed only after a replacement exists. Once the cascade and the
     * fallback are both used up, the current banner stays in place.
     */
    void updateCascadeIfNecessary() {
        AbstractBanner nextBanner = getNextBannerInCascade();
        if (nextBanner != null) {
            if (banner != null) {
                banner.destroyBannerSpecific();
            }
            banner = nextBanner;
            banner.setupBanner(this);
            
        } else if (!lastBannerConstructed) {  // on evite de replanter et de reboucler
            lastBannerConstructed = true;
            AbstractBanner aabp = bannerViewSupplier.getBanner(defaultAdvertProvider);
            if (banner != null) {
                banner.destroyBannerSpecific();
            }
            this.banner = aabp != null ? aabp : bannerViewSupplier.getBanner(AdvertProvider.NONE);
            this.banner.setupBanner(this);
        }
    }

    void onBannerErrorLoading() {
        updateCascadeIfNecessary();
    }

    /**
     * The flag is set even without a container, and the new view replaces any earlier one.
     */
    void onBannerLoaded(View viewToDisplay) {

        bannerReadyToBeDisplayed = true;
        if (layoutContainer != null) {
            layoutContainer.removeAllViews();
            layoutContainer.addView(viewToDisplay);
        }
    }

    /**
     * hideBanner pauses before hiding and showBanner shows before resuming. Both do nothing
     * without a container.
     */
    public void hideBanner() {
        if (layoutContainer != null) {
            if (banner != null) {
                banner.pauseBanner();
            }
            layoutContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void showBanner() {
        if (layoutContainer != null) {
            layoutContainer.setVisibility(View.VISIBLE);
            if (banner != null) {
                banner.resumeBanner();
            }
        }
    }
}
