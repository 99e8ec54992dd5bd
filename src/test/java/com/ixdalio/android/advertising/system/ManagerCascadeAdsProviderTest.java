/*
 * Checks that ManagerCascadeAdsProvider fetches per-container cascades from the server run by
 * WebServices and stores them in the server_defined_configs preferences. It then serves them to
 * providers created later. A new provider serves what is already stored, while the fetch finishes
 * only after the looper runs, so the tests wait for a key to appear.
 */
package com.ixdalio.android.advertising.system;

import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.stubs.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ManagerCascadeAdsProviderTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * The preferences the provider writes to; the tests watch this file, not the provider, to know
     * when the request is done.
     */
    private final SharedPreferences configs = application.getSharedPreferences("server_defined_configs", Context.MODE_PRIVATE);

    /**
     * Runs the looper until the key exists, which means the request has finished and its result
     * has been stored.
     */
    private void awaitStored(final String key) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return configs.contains(key);
            }
        });
    }

    @Test
    public void theServersCascadePerPlaceReplacesTheDefaultAndIsKept() throws Exception {
        WebServices.start();
        // Before the server has answered: the default, empty cascade.
        assertEquals(0, new ManagerCascadeAdsProvider(application).getCascadeForContainer(0).getSize());
        awaitStored("ads_cascades_json");

        // A new provider serves what the first one stored: container 0 gets three networks in
        // server order and container 1 gets two.
        ManagerCascadeAdsProvider later = new ManagerCascadeAdsProvider(application);
        assertEquals(Arrays.asList(AdNetwork.ADMOB, AdNetwork.FACEBOOK, AdNetwork.AMAZON), later.getCascadeForContainer(0).toAdNetworkList());
        assertEquals(Arrays.asList(AdNetwork.DFP, AdNetwork.FACEBOOK), later.getCascadeForContainer(1).toAdNetworkList());
        // A container the server gave no cascade falls back to the empty default.
        assertEquals(0, later.getCascadeForContainer(7).getSize());
    }

    @Test
    public void whenTheServerFailsTheDefaultStaysAndItIsAskedAgainSooner() throws Exception {
        WebServices.stop();
        // Taken before the provider starts, so any next-request time it stores can be checked
        // against this start time.
        long before = System.currentTimeMillis();
        assertEquals(0, new ManagerCascadeAdsProvider(application).getCascadeForContainer(0).getSize());
        awaitStored("ads_cascades_jsontimestamp");
        // The stored value is the time of the next allowed request. With start time T it must lie
        // from T plus the failure interval up to, but not including, T plus the success interval,
        // which proves the retry after a failure is sooner.
        long next = configs.getLong("ads_cascades_jsontimestamp", 0);
        assertTrue(next >= before + ManagerCascadeAdsProvider.INTERVAL_AFTER_FAILED_REQUEST_IN_MS);
        assertTrue(next < before + ManagerCascadeAdsProvider.INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS);
        // A provider built after the failed request still serves the empty default.
        assertEquals(0, new ManagerCascadeAdsProvider(application).getCascadeForContainer(0).getSize());
    }
}
