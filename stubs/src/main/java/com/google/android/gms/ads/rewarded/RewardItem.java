// Stand-in for com.google.android.gms.ads.rewarded.RewardItem (Google ad service): the reward of a watched ad.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
