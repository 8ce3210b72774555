// Stand-in for com.google.android.gms.ads.rewarded.RewardedAdCallback (Google ad service).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);
}
