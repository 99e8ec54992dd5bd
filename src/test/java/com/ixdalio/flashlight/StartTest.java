/*
 * Runs Start on three screens in turn: the default disclosure screen, the repair selector and the
 * bug-report launcher. Each must leave a PNG larger than 1000 bytes. The repair screen is then
 * polled until its counter reads one of five, which relies on the web services that Start started.
 */
package com.ixdalio.flashlight;

import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ixdalio.flashlightlibrepair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsTheLauncherTheRepairScreenAndTheBugReportDemo() throws Exception {
        Activity launcher = Start.start(Start.DEFAULT_ACTIVITY);
        assertTrue(launcher.findViewById(com.ixdalio.flashlight.R.id.privacy_button_ok).isShown());
        assertTrue(new File("target/screens/DisclosureActivity.png").length() > 1000);
        final Activity repair = Start.start("com.ixdalio.flashlightlibrepair.light_manager.ActivityRepairSelect");
        assertTrue(new File("target/screens/ActivityRepairSelect.png").length() > 1000);
        // The stand-in runs: the repair screen gets the server's list of five lights.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // This R is the repair library's, imported above. The app's R is written out in
                // full for the privacy button.
                return ((TextView) repair.findViewById(R.id.counter_method)).getText().toString().equals("Method : 1/5");
            }
        });
        Start.start("com.ixdalio.bugreport.ActivityLaunch");
        assertTrue(new File("target/screens/ActivityLaunch.png").length() > 1000);
    }
}
