package com.ixdalio.flashlightlibrepair.light_manager;

/**
 * A checked exception, so callers must catch or declare it.
 */
public class ExceptionCameraUnavailable extends Exception {
    /**
     * @param message the message that describes the error.
     */
    public ExceptionCameraUnavailable(String message)
    {
        super(message);
    }
}
