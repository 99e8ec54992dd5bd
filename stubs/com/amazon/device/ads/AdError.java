/*
 * Stand-in for Amazon Mobile Ads (com.amazon.device.ads), which is not served here: only the
 * members the app calls. With an app key registered an ad loads a placeholder naming the network;
 * without one it fails with REQUEST_ERROR. Callbacks come on the main looper.
 */

package com.amazon.device.ads;

public class AdError {

    public enum ErrorCode {
        NETWORK_ERROR,
        NETWORK_TIMEOUT,
        NO_FILL,
        INTERNAL_ERROR,
        REQUEST_ERROR
    }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
