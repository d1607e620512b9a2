// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): interstitial.InterstitialAd.
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

/**
 * An interstitial ad loaded from this machine (no network; the answer is posted on the main
 * looper). Showing it displays nothing.
 */
public class InterstitialAd {
    private InterstitialAd() {
    }

    /** A request naming an ad unit is filled with an ad of that unit; one naming none fails. */
    public static void load(AdRequest request, AdLoadCallback<InterstitialAd> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.getAdUnitId().isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "No ad unit id"));
            } else {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void show(Activity activity) {
    }
}
