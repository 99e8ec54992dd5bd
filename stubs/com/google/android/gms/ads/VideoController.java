/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served here: only the members
 * the app calls. A request with an ad unit id loads a placeholder naming the network; one without
 * fails with ERROR_CODE_INVALID_REQUEST. Callbacks come on the main looper, as the SDK's do.
 */

package com.google.android.gms.ads;

/**
 * The placeholder natives hold no video.
 */
public final class VideoController {

    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        return 0f;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
