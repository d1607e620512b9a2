// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): rewarded.OnUserEarnedRewardListener.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

/** Told when the user has earned the reward of a shown rewarded ad. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
