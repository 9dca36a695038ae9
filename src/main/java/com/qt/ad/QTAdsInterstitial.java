/*
 * Preloads an interstitial from the network QTAds chooses and shows it on demand, limited by a
 * cool-down after each close. load refuses to start while an ad is ready or a request is in
 * flight, and each request ends in loadSuccess, which may auto-show, or loadFailed, which records
 * the platform and schedules a delayed retry. Closing an ad goes through showed, which stamps the
 * close time and immediately preloads the next ad. Calling show with nothing ready arms isAutoShow
 * for interstitialAutoShowTime seconds, so a load that finishes inside that window is displayed. A
 * single instance is shared through a lazy holder class.
 */
package com.qt.ad;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.qt.ad.QTAds.AdPlatform;

import java.util.List;

public class QTAdsInterstitial {

    /**
     * Ready-poller used while QTAds is not ready; non-null means one is already waiting.
     */
    private Thread waitReadyThread;
    /**
     * Pending delayed retry after a failure; nulled by the thread itself before it posts the
     * retry.
     */
    private Thread waitFailedThread;
    /**
     * Marks a request in flight; load will not start another while it is set, and a timeout clears
     * it through loadFailed.
     */
    private boolean isLoadOverTime;
    /**
     * Set by show when nothing is ready; loadSuccess consumes it to display the ad, and a timer
     * clears it after interstitialAutoShowTime seconds.
     */
    private boolean isAutoShow;
    /**
     * Uptime in milliseconds of the last close, set in showed; 0 means none yet, which show treats
     * as no cool-down.
     */
    private long interstitialLatestShowTime;
    /**
     * Platform of the latest request; auto-show fires only for a success from this platform.
     */
    private QTAds.AdPlatform currentAdPlatform;

    private UnifiedInterstitialAD gdtInterstitialAD;
    /**
     * True from a received ad until it is closed or a load fails; the GDT object itself is created
     * once and reused.
     */
    private boolean gdtInterstitialADReceived;

    private TTAdNative toutiaoAdNative;
    private TTNativeExpressAd toutiaoNativeExpressAd;
    /**
     * True from a successful render until the ad is dismissed or a load fails.
     */
    private boolean toutiaoADReceived;

    private QTAdsInterstitial() {
        waitReadyThread = null;
        waitFailedThread = null;
        isLoadOverTime = false;
        isAutoShow = false;
        interstitialLatestShowTime = 0;
        currentAdPlatform = AdPlatform.NO;

        gdtInterstitialAD = null;
        gdtInterstitialADReceived = false;

        toutiaoAdNative = null;
        toutiaoNativeExpressAd = null;
        toutiaoADReceived = false;
    }

    /**
     * A success after the timeout leaves the ad cached, because the received flag is set before
     * this call, but does not auto-show it; show() rechecks the cool-down.
     */
    private void loadSuccess(final AdPlatform adPlatform) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            if (isAutoShow) {
                isAutoShow = false;
                if (currentAdPlatform == adPlatform) {
                    show();
                }
            }
        }
    }

    /**
     * The platform is recorded only for the first outcome of the attempt; the retry calls load
     * unconditionally, so failures keep retrying every waitDelayTime seconds until an ad is ready
     * or the chosen platform is NO.
     */
    private void loadFailed(final AdPlatform adPlatform) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().interstitialShowed.add(adPlatform);
        }
        if (waitFailedThread == null) {
            waitFailedThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(QTAds.getInstance().waitDelayTime * 1000);// 等待重试
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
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

    /**
     * Reached when the user closes an ad; the received flag is cleared just before, so the load
     * here finds nothing cached and preloads the next ad, while the stamp starts show's cool-down.
     */
    private void showed(final AdPlatform adPlatform) {
        interstitialLatestShowTime = SystemClock.elapsedRealtime();
        QTAds.getInstance().interstitialShowed.add(adPlatform);
        load();
    }

    /**
     * True if either network has an ad ready to show; the TouTiao branch also needs the ad object,
     * which is set only once ads arrive.
     */
    private boolean haveLoaded() {
        return (gdtInterstitialAD != null && gdtInterstitialADReceived) ||
                (toutiaoAdNative != null && toutiaoNativeExpressAd != null && toutiaoADReceived);
    }

    public static QTAdsInterstitial getInstance() {
        return QTAdsInterstitialHolder.instance;
    }

    /**
     * Does nothing while an ad is ready or a request is in flight, which lets show and the close
     * handlers call it freely.
     */
    public void load() {
        if (QTAds.getInstance().isReady) {
            if (!haveLoaded() && !isLoadOverTime) {
                final AdPlatform adPlatform = QTAds.getInstance().getInterstitialAdPlatform();
                Log.d("QTAD", "Interstitial Platform " + adPlatform.toString());
                if (adPlatform != AdPlatform.NO) {
                    currentAdPlatform = adPlatform;
                    isLoadOverTime = true;
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(QTAds.getInstance().loadOverTime * 1000);// 超时则判为失败
                                // Checked on the worker thread before posting; if a result already
                                // cleared the flag, nothing is posted.
                                if (isLoadOverTime) {
                                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("QTAD", "Interstitial Load Over Time!");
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
                        // Created once, with a listener bound to this call's adPlatform; later GDT
                        // requests reuse the object and only call loadAD again.
                        if (gdtInterstitialAD == null) {
                            gdtInterstitialAD = new UnifiedInterstitialAD(QTAds.getInstance().activity, QTAds.getInstance().gdtInterstitialId, new UnifiedInterstitialADListener() {
                                @Override
                                public void onADReceive() {
                                    Log.d("QTAD", "GDT Interstitial Receive");
                                    gdtInterstitialADReceived = true;
                                    loadSuccess(adPlatform);
                                }
                                @Override
                                public void onVideoCached() {
                                }
                                @Override
                                public void onNoAD(AdError adError) {
                                    Log.d("QTAD", "GDT Interstitial Failed，ErrorCode=" + adError.getErrorCode());
                                    gdtInterstitialADReceived = false;
                                    loadFailed(adPlatform);
                                }
                                @Override
                                public void onADOpened() {
                                }
                                @Override
                                public void onADExposure() {
                                }
                                @Override
                                public void onADClicked() {
                                }
                                @Override
                                public void onADLeftApplication() {
                                }
                                @Override
                                public void onADClosed() {
                                    Log.d("QTAD", "GDT Interstitial Closed");
                                    gdtInterstitialADReceived = false;
                                    showed(adPlatform);
                                }
                            });
                        }
                        if (!gdtInterstitialADReceived) {
                            gdtInterstitialAD.loadAD();
                        }
                    } else if (adPlatform == AdPlatform.TouTiao) {// 头条
                        if (!toutiaoADReceived) {
                            final TTAdNative.NativeExpressAdListener nativeExpressAdListener = new TTAdNative.NativeExpressAdListener() {
                                @Override
                                public void onError(int code, String message) {
                                    Log.d("QTAD", "TouTiao Interstitial Failed，ErrorCode=" + code);
                                    toutiaoADReceived = false;
                                    loadFailed(adPlatform);
                                }
                                @Override
                                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                                    if (ads == null || ads.size() == 0) {
                                        Log.d("QTAD", "TouTiao Interstitial No Ad Fill");
                                        toutiaoADReceived = false;
                                        loadFailed(adPlatform);
                                        return;
                                    }
                                    // Only the first returned ad is used.
                                    toutiaoNativeExpressAd = ads.get(0);
                                    toutiaoNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                                        @Override
                                        public void onAdClicked(View view, int type) {
                                        }
                                        @Override
                                        public void onAdShow(View view, int type) {
                                        }
                                        @Override
                                        public void onRenderSuccess(View view, float width, float height) {
                                            Log.d("QTAD", "TouTiao Banner Render Success");
                                            // Set before loadSuccess so an auto-show triggered
                                            // from it finds the ad through haveLoaded.
                                            toutiaoADReceived = true;
                                            loadSuccess(adPlatform);
                                        }
                                        @Override
                                        public void onRenderFail(View view, String message, int code) {
                                            Log.d("QTAD", "TouTiao Banner Render Failed");
                                            toutiaoADReceived = false;
                                            loadFailed(adPlatform);
                                        }
                                        @Override
                                        public void onAdDismiss() {
                                            Log.d("QTAD", "TouTiao Interstitial Closed");
                                            toutiaoADReceived = false;
                                            showed(adPlatform);
                                        }
                                    });
                                    toutiaoNativeExpressAd.render();
                                }
                            };

                            // A new loader is created for each TouTiao request.
                            toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);
                            AdSlot adSlot = new AdSlot.Builder()
                                    .setCodeId(QTAds.getInstance().toutiaoInterstitialId)
                                    .setSupportDeepLink(true)
                                    .setAdCount(1)
                                    .setExpressViewAcceptedSize(300, 0)
                                    .build();
                            toutiaoAdNative.loadInteractionExpressAd(adSlot, nativeExpressAdListener);
                        }
                    }
                }
            }
        } else {// 还未初始化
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

                        // Cleared before posting so that, if an interrupt ended the wait early,
                        // the re-entered load can start a new poller.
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

    /**
     * Ignored entirely during the cool-down; for example, with interstitialWaitTime 30 and the
     * last close at 100000 ms of uptime, calls at or before 130000 ms do nothing, not even arming
     * auto-show. When an ad is ready, GDT is shown in preference to TouTiao.
     */
    public void show() {
        long nowTime = SystemClock.elapsedRealtime();
        long dTime = nowTime - interstitialLatestShowTime;
        if(dTime > QTAds.getInstance().interstitialWaitTime * 1000 || interstitialLatestShowTime == 0) {
            if (haveLoaded()) {
                if (gdtInterstitialAD != null && gdtInterstitialADReceived) {
                    gdtInterstitialAD.show();
                } else if (toutiaoAdNative != null && toutiaoNativeExpressAd != null && toutiaoADReceived) {
                    toutiaoNativeExpressAd.showInteractionExpressAd(QTAds.getInstance().activity);
                }
            } else {
                // If a request is already in flight, load does nothing, but the flag still lets
                // that request's success display the ad.
                isAutoShow = true;
                load();
                // Each show call starts its own timer, and the first one to expire clears the
                // flag, so repeated calls do not extend the window.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(QTAds.getInstance().interstitialAutoShowTime * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (isAutoShow) {// 重置
                            isAutoShow = false;
                            Log.d("QTAD", "Auto Show Over Time!");
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * The instance is built when getInstance first touches this class, and Java class
     * initialization guarantees it is built only once.
     */
    private static class QTAdsInterstitialHolder {
        private static QTAdsInterstitial instance = new QTAdsInterstitial();
    }
}
