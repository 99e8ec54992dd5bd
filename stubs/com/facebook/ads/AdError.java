/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), whose own dependencies are not served
 * here: only the members the app calls. A placement id loads a placeholder naming the network; an
 * empty one fails with AdError.INTERNAL_ERROR. Callbacks come on the main looper.
 */

package com.facebook.ads;

public class AdError {

    public static final int INTERNAL_ERROR_CODE = 2001;
    public static final AdError INTERNAL_ERROR = new AdError(INTERNAL_ERROR_CODE, "Internal Error");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
