/*
 * Exposes one app-scoped permission name as a compile-time string constant for reuse.
 */
package com.ixdalio.flashlight;

@SuppressWarnings("unused")
public final class Manifest {


    /** Manifest permissions */
    public static final class permission {

        public static final String C2D_MESSAGE = "com.ixdalio.flashlight.permission.C2D_MESSAGE";
    }
}
