// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): rewarded.RewardItem.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

/** The reward a user earned by watching a rewarded ad. */
public class RewardItem {
    RewardItem() {
    }
}
