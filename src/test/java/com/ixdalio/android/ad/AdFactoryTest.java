package com.ixdalio.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdFactoryTest {

    @Test
    public void aCascadeKeepsOnlyTheNetworksWithAnIdForTheTypeAndAnUnknownOneFallsBack() {
        AdFactory factory = new AdFactory();
        factory.addId(AdType.BANNER, AdNetwork.ADMOB, "banner");
        factory.addId(AdType.BANNER, AdNetwork.FACEBOOK, "");
        factory.addId(AdType.INTERSTITIAL, AdNetwork.AMAZON, "key");
        factory.addId(AdType.BANNER, AdNetwork.AMAZON, "key");

        // Facebook has no banner id, Mogoads none at all, and null is no network; NONE always stays.
        assertEquals(Arrays.asList(AdNetwork.AMAZON, AdNetwork.NONE, AdNetwork.ADMOB),
                factory.getImplementedCascade(AdType.BANNER, Arrays.asList(AdNetwork.AMAZON, AdNetwork.FACEBOOK, null, AdNetwork.NONE, AdNetwork.MOGOADS, AdNetwork.ADMOB)));
        // A network without an id is replaced by the last one added for the type.
        assertEquals(AdNetwork.AMAZON, factory.resolveAdNetwork(AdType.BANNER, AdNetwork.DFP));
        assertEquals(AdNetwork.ADMOB, factory.resolveAdNetwork(AdType.BANNER, AdNetwork.ADMOB));
        // NONE, and a network given as resolved without an interstitial id, make no interstitial.
        assertNull(factory.getNewInterstitial(null, AdNetwork.NONE, false, null, null, null));
        assertNull(factory.getNewInterstitial(null, AdNetwork.DFP, true, null, null, null));
    }
}
