/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served here: only the members
 * the app calls. A request with an ad unit id loads a placeholder naming the network; one without
 * fails with ERROR_CODE_INVALID_REQUEST. Callbacks come on the main looper, as the SDK's do.
 */

package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public class PublisherAdRequest extends AdRequest {

    private PublisherAdRequest(AdRequest request) {
        super(request.testDevices, request.networkExtras, request.location);
    }

    public static class Builder {
        private final AdRequest.Builder builder = new AdRequest.Builder();

        public Builder addTestDevice(String deviceId) {
            builder.addTestDevice(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            builder.addNetworkExtrasBundle(adapterClass, extras);
            return this;
        }

        public Builder setLocation(Location location) {
            builder.setLocation(location);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(builder.build());
        }
    }
}
