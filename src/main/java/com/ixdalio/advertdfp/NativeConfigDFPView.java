/*
 * Holds the placement id, format and maximum width that NativeDFPFactory reads to choose and build
 * a native view.
 */
package com.ixdalio.advertdfp;

public class NativeConfigDFPView {

    public NativeConfigDFPView(String placementId, NativeDFPFactory.FORMAT format, int maxWidth) {
        this.placementId = placementId;
        this.format = format;
        this.maxWidth = maxWidth;
    }

    String placementId;
    NativeDFPFactory.FORMAT format;
    int maxWidth;
}
