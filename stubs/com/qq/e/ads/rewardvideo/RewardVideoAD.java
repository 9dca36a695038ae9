package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.qq.e.comm.util.AdError;

import standin.StandInAd;

/**
 * Stand-in for the GDT ad SDK's rewarded video (the SDK is not here): a loaded video covers the
 * screen in purple and earns its reward after PLAY_MILLIS; its "关闭" control closes it at any
 * time. A video kept past EXPIRE_MILLIS cannot play.
 */
public class RewardVideoAD {

    public static final long PLAY_MILLIS = 15000;
    public static final long EXPIRE_MILLIS = 30 * 60 * 1000;

    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private long loadedTime = 0;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAd.answer(new Runnable() {
            public void run() {
                if (StandInAd.fills(posId)) {
                    loadedTime = SystemClock.elapsedRealtime();
                    listener.onADLoad();
                } else {
                    listener.onError(new AdError(AdError.NO_FILL, "no ad for " + posId));
                }
            }
        });
    }

    public void showAD() {
        StandInAd.answer(new Runnable() {
            public void run() {
                if (SystemClock.elapsedRealtime() - loadedTime > EXPIRE_MILLIS) {
                    listener.onError(new AdError(AdError.EXPIRED, "video expired"));
                    return;
                }
                View ad = StandInAd.closable(context, "广点通 激励视频", 0xFF6A1B9A, new Runnable() {
                    public void run() {
                        listener.onADClose();
                    }
                });
                StandInAd.cover((Activity) context, ad);
                listener.onADShow();
                StandInAd.whileShown(ad, PLAY_MILLIS, new Runnable() {
                    public void run() {
                        listener.onReward();
                    }
                });
            }
        });
    }
}
