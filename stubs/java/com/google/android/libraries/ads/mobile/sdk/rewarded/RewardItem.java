// Stand-in for the Google Mobile Ads next-gen SDK (not served from Maven here): rewarded.RewardItem.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

/** The reward a user earned by watching a rewarded ad. */
public class RewardItem {
    private final String type;
    private final int amount;

    RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
