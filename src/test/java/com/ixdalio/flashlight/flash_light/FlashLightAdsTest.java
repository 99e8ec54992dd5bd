/*
 * End-to-end Robolectric test showing that FlashLightActivity's ads follow server-defined
 * configuration. After WebServices.start(), the first launch must save the ad cascade under
 * "server_defined_configs" and open MoreappsActivity on the first ivswitch click. The second
 * launch must fill the banner from that saved cascade and show the interstitial on its next click,
 * which is detected through an analytics event. The order of the two launches matters, because the
 * second depends on preferences written during the first.
 */
package com.ixdalio.flashlight.flash_light;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.moreapps.MoreappsActivity;
import com.ixdalio.flashlight.Device;
import com.ixdalio.flashlight.R;
import com.ixdalio.stubs.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FlashLightAdsTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Waits until the interstitial helper reports it is ready. It then sleeps 100 ms and drains
     * the main looper, so work posted from other threads in that window also runs before the
     * click.
     */
    private static void awaitPopups(final FlashLightActivity activity) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.managerPopupDisplay.helperInterstitialDisplay.isReadyToBeDisplayed();
            }
        });
        Thread.sleep(100);
        idleFor(0);
    }

    /**
     * The banner placement's first child holds the ad views. The method returns "" while that
     * container is empty, and otherwise the text of the first TextView in the first ad view.
     */
    private static String bannerText(FlashLightActivity activity) {
        ViewGroup placement = (ViewGroup) activity.findViewById(R.id.bannerPlacement);
        ViewGroup combo = (ViewGroup) placement.getChildAt(0);
        if (combo.getChildCount() == 0) return "";
        return ((TextView) ((ViewGroup) combo.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void theServersCascadeFillsTheBannerAndThePopupRulesBringTheInterstitial() throws Exception {
        WebServices.start();
        Device.installTorch();
        // Collection is enabled so that Device.analyticsEventSent can see the event checked at the
        // end.
        Analytics.setAnalyticsCollectionEnabled(true);

        // First start: the cascade is fetched, and the rules give more apps at the first action.
        ActivityController<FlashLightActivity> first = Robolectric.buildActivity(FlashLightActivity.class).setup();
        awaitPopups(first.get());
        // The cascade must be saved before the first activity is destroyed, because the second
        // launch reads it.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return application.getSharedPreferences("server_defined_configs", Context.MODE_PRIVATE).contains("ads_cascades_json");
            }
        });
        first.get().findViewById(R.id.ivswitch).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper by 100 ms, so delayed work posted for the
                // popup can run while the test waits.
                idleFor(100);
                return shadowOf(application).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MoreappsActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        // The first activity is torn down completely, so the second launch is a separate start
        // that reads the saved state.
        first.pause().stop().destroy();

        // Second start: the banner comes from the server's cascade (AdMob first)...
        final FlashLightActivity second = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Polled, because the banner is filled asynchronously after the second activity is
                // set up.
                return bannerText(second).equals("AdMob test ad");
            }
        });
        // ...and the second start is the interstitial's turn.
        awaitPopups(second);
        second.findViewById(R.id.ivswitch).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Device.analyticsEventSent("dfp-interstitial-shown");
            }
        });
    }
}
