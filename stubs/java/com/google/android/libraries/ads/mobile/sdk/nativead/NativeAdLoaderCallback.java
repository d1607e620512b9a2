// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): nativead.NativeAdLoaderCallback.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

/** Told on the main thread how a native ad load ended. */
public interface NativeAdLoaderCallback {
    default void onNativeAdLoaded(NativeAd nativeAd) {
    }

    default void onAdFailedToLoad(LoadAdError adError) {
    }

    /** Called after onNativeAdLoaded or onAdFailedToLoad, once the load is over. */
    default void onAdLoadingCompleted() {
    }
}
