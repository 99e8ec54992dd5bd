/*
 * Immutable pair of a Facebook placement id and a layout resource id, which native ad views use to
 * request an ad and to inflate its layout.
 */
package com.ixdalio.advertfacebook;

public class NativeConfigFacebookView {

    private String placementId;
    private int layoutId;

    public NativeConfigFacebookView(String placementId, int layoutId) {
        this.placementId = placementId;
        this.layoutId = layoutId;
    }

    public String getPlacementId() { return placementId; }

    public int getLayoutId() { return layoutId; }

}
