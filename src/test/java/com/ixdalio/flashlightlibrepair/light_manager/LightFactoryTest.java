/*
 * Checks under Robolectric how LightFactory chooses and builds lights. It covers the saved
 * selection, the fallback for a name it does not know, stopping the light it picks first on one
 * phone model, and turning a list of names into lights.
 */
package com.ixdalio.flashlightlibrepair.light_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdalio.flashlightlibrepair.lights.AbstractLight;
import com.ixdalio.flashlightlibrepair.lights.GalaxyTabLight;
import com.ixdalio.flashlightlibrepair.lights.OldRobertoLight;
import com.ixdalio.flashlightlibrepair.lights.ReflectionLight;
import com.ixdalio.flashlightlibrepair.lights.StandardLight;
import com.ixdalio.flashlightlibrepair.lights_marshmallow.StandardLightMarshmallow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LightFactoryTest {

    private final LightFactory factory = new LightFactory(RuntimeEnvironment.getApplication());

    @Test
    public void theSelectedLightIsTheDefaultUntilOneIsSavedAndStandardForAnUnknownName() {
        // With nothing saved the factory gives an OldRobertoLight, and a saved name changes what
        // later calls build. A name with no light class gives a plain StandardLight; this is
        // checked by exact class, so a subclass of StandardLight would fail.
        assertTrue(factory.createSelectedLight() instanceof OldRobertoLight);
        factory.setSelectedLight("GalaxyTabLight");
        assertTrue(factory.createSelectedLight() instanceof GalaxyTabLight);
        factory.setSelectedLight("NoSuchLight");
        assertEquals(StandardLight.class, factory.createSelectedLight().getClass());
    }

    @Test
    public void theDefaultLightStopsOnAPhoneWhoseFlashFollowsAutofocus() throws Exception {
        // The model is set before the light is built, so everything the light does on creation and
        // start already sees it.
        ShadowBuild.setModel("LG-MS910");
        try {
            AbstractLight light = factory.createSelectedLight();
            light.initAsync(null, RuntimeEnvironment.getApplication(), null);
            light.startFlashAsync();
            light.stopFlashAsync();
            // get throws on a five-second timeout or on an exception inside the task at the head
            // of AbstractLight.tasks, and either one fails the test.
            AbstractLight.tasks.peek().get(5, TimeUnit.SECONDS);
        } finally {
            // Static fields outlive a single test in the same class loader, so this flag, which
            // the run may have turned on, is put back to false even when the test fails.
            ReflectionHelpers.setStaticField(OldRobertoLight.class, "mUseCancelAutoFocus", false);
        }
    }

    @Test
    public void namesBecomeLightsInOrderAndUnknownNamesAreDropped() {
        // Three names give two lights: "Nothing" matches no light and is skipped, and the two that
        // match keep their input order.
        ArrayList<AbstractLight> lights = factory.createLightArrayFromNames(
                Arrays.asList("ReflectionLight", "Nothing", "StandardLightMarshmallow").iterator());
        assertEquals(2, lights.size());
        assertTrue(lights.get(0) instanceof ReflectionLight);
        assertTrue(lights.get(1) instanceof StandardLightMarshmallow);
    }
}
