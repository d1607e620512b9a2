// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): rewarded.RewardedAd.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

/**
 * A rewarded ad loaded from this machine (no network; the answer is posted on the main looper).
 * Showing it plays nothing and grants the reward at once.
 */
public class RewardedAd {
    private RewardedAd() {
    }

    /** A request naming an ad unit is filled with an ad of that unit; one naming none fails. */
    public static void load(AdRequest request, AdLoadCallback<RewardedAd> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.getAdUnitId().isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "No ad unit id"));
            } else {
                callback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        listener.onUserEarnedReward(new RewardItem());
    }
}
