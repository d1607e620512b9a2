// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): nativead.NativeAdRequest.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions;

import java.util.List;

/** A request for a native ad of one ad unit. */
public class NativeAdRequest {
    private final String adUnitId;

    private NativeAdRequest(Builder builder) {
        adUnitId = builder.adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public static class Builder {
        private final String adUnitId;

        /** Only native ads are served here, whatever the types asked for. */
        public Builder(String adUnitId, List<NativeAd.NativeAdType> nativeAdTypes) {
            this.adUnitId = adUnitId;
        }

        /** No media is loaded here, so the video options take no effect. */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdRequest build() {
            return new NativeAdRequest(this);
        }
    }
}
