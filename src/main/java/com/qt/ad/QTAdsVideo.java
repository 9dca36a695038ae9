/*
 * load() picks a network through QTAds.getVideoAdPlatform, arms a timeout thread and asks that
 * network's SDK for one rewarded video; whichever of arrival, error or timeout comes first settles
 * the attempt, and isLoadOverTime marks it as still open. A failed attempt is added to
 * QTAds.videoShowed, which tilts the next pick towards the other network, and one retry is
 * scheduled after waitDelayTime seconds. show() plays whichever video is held, and a close or
 * playback error ends in showed(), whose load() fetches the next video. The helper threads only
 * sleep and then post their work to the UI thread through runOnUiThread.
 */
package com.qt.ad;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.qt.ad.QTAds.AdPlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that preloads one rewarded video from the chosen platform, keeps it until show(), and
 * preloads the next one after each close. Every registered callback hears the outcome.
 */
public class QTAdsVideo {

    public interface Callback {
        void onReady();
        void onShow();
        void onCompleted(Code code);
    }

    public enum Code {
        Success, Cancel, Failed
    }

    /**
     * At most one thread polls for QTAds to become ready; it nulls this field before posting
     * load(), so a later call made while still unready can start a new poller.
     */
    private Thread waitReadyThread;
    /**
     * At most one delayed retry is pending; failures that arrive while it sleeps schedule no
     * second retry.
     */
    private Thread waitFailedThread;
    /**
     * True from the start of a load until arrival, error or timeout settles it; load() starts
     * nothing while it is set, and the timer and the two settle methods act on an open attempt
     * only while it is set.
     */
    private boolean isLoadOverTime;
    /**
     * Set during a show by the network's reward callback and read at close to choose Success or
     * Cancel.
     */
    private boolean isRewarded;
    private List<Callback> callbacks;

    private RewardVideoAD gdtRewardVideoAD;
    /**
     * The GDT object exists from the start of its load, so this flag is what tells a received
     * video from a pending one.
     */
    private boolean gdtRewardVideoADReceived;

    private TTRewardVideoAd toutiaoRewardVideoAd;

    private QTAdsVideo() {
        waitReadyThread = null;
        waitFailedThread = null;
        isLoadOverTime = false;
        isRewarded = false;
        callbacks = new ArrayList<>();
        gdtRewardVideoAD = null;
        gdtRewardVideoADReceived = false;
        toutiaoRewardVideoAd = null;
    }

    /**
     * Callbacks hear onReady only while the attempt is still open; a video that arrives after the
     * timeout is still held and counted by haveLoaded(), but no callback is told.
     */
    private void loadSuccess() {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            for (Callback callback : callbacks) {
                callback.onReady();
            }
        }
    }

    private void loadFailed(final AdPlatform adPlatform) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            // Recorded only for the first settlement, so a timeout followed by the late error
            // counts once. Example: with an empty list GDT is picked; once its failure is recorded
            // GDT has 1 against TouTiao's 0 and the retry goes to TouTiao.
            QTAds.getInstance().videoShowed.add(adPlatform);
        }
        if (waitFailedThread == null) {
            waitFailedThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // waitDelayTime is in seconds; at the default of 5 the retry comes 5000 ms
                        // later.
                        Thread.sleep(QTAds.getInstance().waitDelayTime * 1000);// 等待重试
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared before posting, so a failure of the retried load can schedule a
                    // retry of its own.
                    waitFailedThread = null;
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            load();
                        }
                    });
                }
            });
            waitFailedThread.start();
        }
    }

    private void shown() {
        // Cleared at the start of each show so a reward from an earlier video does not carry into
        // this one's Code.
        isRewarded = false;
        for (Callback callback : callbacks) {
            callback.onShow();
        }
    }

    /**
     * Called when a video closes or cannot play: records the platform, reports the outcome and
     * preloads the next video.
     */
    private void showed(final AdPlatform adPlatform, Code code) {
        // Counted like a failed load, so the pick turns to the other network: GDT is chosen only
        // while its count is at most TouTiao's.
        QTAds.getInstance().videoShowed.add(adPlatform);
        for (Callback callback : callbacks) {
            callback.onCompleted(code);
        }
        // This load only proceeds because each caller first drops the held video
        // (gdtRewardVideoADReceived false or toutiaoRewardVideoAd null); with it still held
        // haveLoaded() would be true and nothing would be fetched.
        load();
    }

    private boolean haveLoaded() {
        // GDT needs both its object and its received flag; the TouTiao object is stored only once
        // it has arrived.
        return (gdtRewardVideoAD != null && gdtRewardVideoADReceived) || toutiaoRewardVideoAd != null;
    }

    public static QTAdsVideo getInstance() {
        return QTAdsVideoHolder.instance;
    }

    public void addCallback(Callback callback) {
        // Duplicates by equals() are ignored, so a listener added twice hears each event once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public boolean isReady() {
        return haveLoaded();
    }

    public void load() {
        if (QTAds.getInstance().isReady) {
            // Does nothing while a video is held or an attempt is open, so repeated calls start at
            // most one request.
            if (!haveLoaded() && !isLoadOverTime) {
                final AdPlatform adPlatform = QTAds.getInstance().getVideoAdPlatform();
                Log.d("QTAD", "Video Platform " + adPlatform.toString());
                // With no id set for either network nothing is requested and no retry is
                // scheduled.
                if (adPlatform != AdPlatform.NO) {
                    isLoadOverTime = true;
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // loadOverTime is in seconds; at the default of 10 the attempt
                                // fails 10000 ms after it began unless something settled it first.
                                Thread.sleep(QTAds.getInstance().loadOverTime * 1000);// 超时则判为失败
                                if (isLoadOverTime) {
                                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("QTAD", "Video Load Over Time!");
                                            loadFailed(adPlatform);
                                        }
                                    });
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    if (adPlatform == AdPlatform.GDT) {// 广点通
                        gdtRewardVideoAD = new RewardVideoAD(QTAds.getInstance().activity, QTAds.getInstance().gdtVideoId, new RewardVideoADListener() {
                            @Override
                            public void onADLoad() {
                                Log.d("QTAD", "GDT Video Receive");
                                // Set before loadSuccess so the video counts as held even when the
                                // attempt had already timed out.
                                gdtRewardVideoADReceived = true;
                                loadSuccess();
                            }
                            @Override
                            public void onADShow() {
                                shown();
                            }
                            @Override
                            public void onReward() {
                                isRewarded = true;
                            }
                            @Override
                            public void onADClose() {
                                Log.d("QTAD", "GDT Video Closed");
                                // Cleared before showed() so its load() sees no video held.
                                gdtRewardVideoADReceived = false;
                                showed(adPlatform, isRewarded ? Code.Success : Code.Cancel);
                            }
                            @Override
                            public void onError(AdError adError) {
                                Log.d("QTAD", "GDT Video Failed，ErrorCode=" + adError.getErrorCode());
                                // A loaded video that errs could not play; otherwise the load failed.
                                if (gdtRewardVideoADReceived) {
                                    gdtRewardVideoADReceived = false;
                                    showed(adPlatform, Code.Failed);
                                } else {
                                    loadFailed(adPlatform);
                                }
                            }
                        });
                        gdtRewardVideoAD.loadAD();
                    } else if (adPlatform == AdPlatform.TouTiao) {// 头条
                        // Asks for a single video by the TouTiao id, with deep links allowed.
                        AdSlot adSlot = new AdSlot.Builder()
                                .setCodeId(QTAds.getInstance().toutiaoVideoId)
                                .setSupportDeepLink(true)
                                .setAdCount(1)
                                .build();
                        TTAdNative toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);
                        toutiaoAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                Log.d("QTAD", "TouTiao Video Failed，ErrorCode=" + code);
                                loadFailed(adPlatform);
                            }
                            @Override
                            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                                Log.d("QTAD", "TouTiao Video Receive");
                                // The interaction listener is attached before the ad is stored and
                                // announced, so a show started from onReady already reports back.
                                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                                    @Override
                                    public void onAdShow() {
                                        shown();
                                    }
                                    @Override
                                    public void onRewardVerify(boolean rewardVerify) {
                                        isRewarded = rewardVerify;
                                    }
                                    @Override
                                    public void onAdClose() {
                                        Log.d("QTAD", "TouTiao Video Closed");
                                        toutiaoRewardVideoAd = null;
                                        showed(adPlatform, isRewarded ? Code.Success : Code.Cancel);
                                    }
                                    @Override
                                    public void onVideoError() {
                                        Log.d("QTAD", "TouTiao Video Error");
                                        toutiaoRewardVideoAd = null;
                                        showed(adPlatform, Code.Failed);
                                    }
                                });
                                // Stored before loadSuccess so isReady() already returns true
                                // inside the onReady callbacks.
                                toutiaoRewardVideoAd = ad;
                                loadSuccess();
                            }
                        });
                    }
                }
            }
        } else {// 还未初始化
            // Polls once a second until QTAds.init has run, then retries load() on the UI thread;
            // further calls meanwhile start no second poller.
            if (waitReadyThread == null) {
                waitReadyThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            do {
                                Thread.sleep(1 * 1000);// 1秒后检查
                            } while (!QTAds.getInstance().isReady);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        waitReadyThread = null;
                        QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                load();
                            }
                        });
                    }
                });
                waitReadyThread.start();
            }
        }
    }

    public void show() {
        // GDT is preferred when both are held; with neither held show() does nothing and starts no
        // load.
        if (gdtRewardVideoAD != null && gdtRewardVideoADReceived) {
            gdtRewardVideoAD.showAD();
        } else if (toutiaoRewardVideoAd != null) {
            toutiaoRewardVideoAd.showRewardVideoAd(QTAds.getInstance().activity);
        }
    }

    private static class QTAdsVideoHolder {
        private static QTAdsVideo instance = new QTAdsVideo();
    }
}
