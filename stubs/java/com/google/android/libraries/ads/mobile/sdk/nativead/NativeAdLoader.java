// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): nativead.NativeAdLoader.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

/** Loads native ads from this machine: no network, the answer is posted on the main looper. */
public final class NativeAdLoader {
    private NativeAdLoader() {
    }

    /** A request naming an ad unit is filled with an ad of that unit; one naming none fails. */
    public static void load(NativeAdRequest request, NativeAdLoaderCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.getAdUnitId().isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "No ad unit id"));
            } else {
                callback.onNativeAdLoaded(new NativeAd(request.getAdUnitId()));
            }
            callback.onAdLoadingCompleted();
        });
    }
}
