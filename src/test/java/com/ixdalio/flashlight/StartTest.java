package com.ixdalio.flashlight;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsTheRepairScreenAndTheBugReportDemo() throws Exception {
        for (String activity : new String[] {Start.DEFAULT_ACTIVITY, "com.ixdalio.bugreport.ActivityLaunch"}) {
            File screenshot = Start.start(activity);
            assertTrue(screenshot.length() > 1000);
        }
    }
}
