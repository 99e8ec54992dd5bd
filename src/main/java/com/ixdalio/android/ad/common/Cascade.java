package com.ixdalio.android.ad.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad providers of one placement, in the order they are tried.
 */
public class Cascade {

    private final List<AdvertProvider> providers = new ArrayList<AdvertProvider>();

    /**
     * The cascade of a placement the server has not configured: empty, so no network is tried
     * until the server's cascade arrives.
     */
    public static Cascade getDefaultCascade() {
        return new Cascade();
    }

    public void addProvider(AdvertProvider provider) {
        providers.add(provider);
    }

    public int getSize() {
        return providers.size();
    }

    public AdvertProvider get(int index) {
        return providers.get(index);
    }

    /**
     * @return each provider's network, in order; a provider without one gives null, which the
     *         ad factory drops
     */
    public List<AdNetwork> toAdNetworkList() {
        List<AdNetwork> networks = new ArrayList<AdNetwork>();
        for (AdvertProvider provider : providers) {
            networks.add(provider.getAdNetwork());
        }
        return networks;
    }
}
