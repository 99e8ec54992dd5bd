/*
 * Carries the ad unit ID, width in dp and layout format for an AdMob native view; the width
 * defaults to 0 and the format to null until set.
 */
package com.ixdalio.advertadmob;

public class NativeConfigAdmobView {

    public enum FORMAT {
        BANNER, SQUARE;
    }
    int widthAd;
    FORMAT format;
    String placementId;
    public NativeConfigAdmobView(String placeId){
        this.placementId = placeId;
    }
    public int getWidthAd() {
        return widthAd;
    }
    public void setWidthAd(int widthAd) {
        this.widthAd = widthAd;
    }
    public FORMAT getFormat() {
        return format;
    }
    public void setFormat(FORMAT format) {
        this.format = format;
    }
}
