package com.ixdalio.flashlightlibrepair.lights;

/**
 * The Galaxy Tab path of OldRobertoLight: lit like the Galaxy Ace, but stop only pulses the flash
 * off and keeps the preview; release closes the camera.
 */
public class GalaxyTabLight extends GalaxyAceLight {

    @Override
    public String getName() {
        return "GalaxyTab";
    }

    @Override
    public void stopFlash() {
        try {
            pulse(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
