// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): common.AdRequest.
package com.google.android.libraries.ads.mobile.sdk.common;

/** A request for one full-screen or banner ad of the given ad unit. */
public class AdRequest {
    private final String adUnitId;

    private AdRequest(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public AdRequest build() {
            return new AdRequest(adUnitId);
        }
    }
}
