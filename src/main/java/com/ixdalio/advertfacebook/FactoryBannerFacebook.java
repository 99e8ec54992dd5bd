/*
 * Builds a banner for the advertising system from a format and an id set beforehand. LARGE_BANNER,
 * the default, yields a native-ad banner, and BANNER yields a standard AdView banner; both get the
 * same id.
 */
package com.ixdalio.advertfacebook;

import com.ixdalio.android.advertising.system.banner.AbstractBanner;
import com.ixdalio.android.advertising.system.banner.AbstractBannerFactory;

public class FactoryBannerFacebook extends AbstractBannerFactory<AbstractBanner> {

    public enum FORMAT {
        BANNER,
        LARGE_BANNER
    }

    FORMAT format = FORMAT.LARGE_BANNER;
    /**
     * Passed unchanged to whichever banner constructor runs, as its placement id; null if setId
     * was never called.
     */
    String id;

    public void setFormat(FORMAT format) { this.format = format; }

    public void setId(String id) { this.id = id; }

    @Override
    public AbstractBanner build() {
        AbstractBanner banner;

        switch (format) {
            case LARGE_BANNER:
                banner = new ViewBannerNativeFacebook(id);
                break;
            case BANNER:
            default:
                banner = new ViewBannerFacebook(id);
                break;
        }

        return banner;
    }
}
