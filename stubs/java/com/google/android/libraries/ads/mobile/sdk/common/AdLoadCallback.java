// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): common.AdLoadCallback.
package com.google.android.libraries.ads.mobile.sdk.common;

/** Told on the main thread whether a load gave an ad. */
public interface AdLoadCallback<T> {
    default void onAdLoaded(T ad) {
    }

    default void onAdFailedToLoad(LoadAdError adError) {
    }
}
