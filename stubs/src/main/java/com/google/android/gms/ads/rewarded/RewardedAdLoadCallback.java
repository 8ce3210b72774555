// Stand-in for com.google.android.gms.ads.rewarded.RewardedAdLoadCallback (Google ad service).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
