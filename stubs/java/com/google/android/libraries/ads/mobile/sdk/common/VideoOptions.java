// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): common.VideoOptions.
package com.google.android.libraries.ads.mobile.sdk.common;

/** How video assets of an ad play. */
public class VideoOptions {
    private VideoOptions() {
    }

    /** No media plays here, so muting takes no effect. */
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
