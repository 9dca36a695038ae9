package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import standin.StandInAd;

/**
 * Stand-in for the TouTiao ad SDK's rewarded video (the SDK is not here): it covers the screen in
 * green and earns its reward after PLAY_MILLIS; its "关闭" control closes it at any time. A video
 * kept past EXPIRE_MILLIS cannot play.
 */
public class TTRewardVideoAd {

    public static final long PLAY_MILLIS = 15000;
    public static final long EXPIRE_MILLIS = 30 * 60 * 1000;

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onRewardVerify(boolean rewardVerify);
        void onAdClose();
        void onVideoError();
    }

    private final long loadedTime = SystemClock.elapsedRealtime();
    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(final Activity activity) {
        StandInAd.answer(new Runnable() {
            public void run() {
                if (SystemClock.elapsedRealtime() - loadedTime > EXPIRE_MILLIS) {
                    listener.onVideoError();
                    return;
                }
                View ad = StandInAd.closable(activity, "头条 激励视频", 0xFF2E7D32, new Runnable() {
                    public void run() {
                        listener.onAdClose();
                    }
                });
                StandInAd.cover(activity, ad);
                listener.onAdShow();
                StandInAd.whileShown(ad, PLAY_MILLIS, new Runnable() {
                    public void run() {
                        listener.onRewardVerify(true);
                    }
                });
            }
        });
    }
}
