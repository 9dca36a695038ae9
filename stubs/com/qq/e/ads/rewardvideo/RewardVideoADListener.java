package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT ad SDK's rewarded video listener (the SDK is not here).
 */
public interface RewardVideoADListener {
    void onADLoad();
    void onADShow();
    void onReward();
    void onADClose();
    void onError(AdError adError);
}
