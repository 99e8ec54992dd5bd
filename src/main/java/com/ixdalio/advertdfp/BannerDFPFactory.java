/*
 * Stores an ad unit id through setIdBanner and passes it to every BannerViewDFPGoogle that build
 * creates; if it was never set, build passes null.
 */
package com.ixdalio.advertdfp;

import com.ixdalio.android.advertising.system.banner.AbstractBannerFactory;

public class BannerDFPFactory extends AbstractBannerFactory<BannerViewDFPGoogle> {
    String idBanner;

    public void setIdBanner(String idBanner) {
        this.idBanner = idBanner;
    }

    @Override
    public BannerViewDFPGoogle build() {
        return new BannerViewDFPGoogle(idBanner);
    }
}
