/*
 * Shows one full-screen splash ad at a time over the root view, from the platform QTAds picks, GDT
 * or TouTiao, through a single shared instance. show() checks a cool-down and that no splash is
 * pending, starts a timeout timer, adds a container and has the SDK fill it. SDK callbacks end in
 * loadFailed or showed, and both remove the container, which lets the next show() through.
 * isLoadOverTime, latestShowTime and containerRelativeLayout are the state that gates new calls.
 * If QTAds is not ready, show() waits and then calls itself again.
 */
package com.qt.ad;

import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class QTAdsSplash {

    private Thread waitReadyThread = null;

    /**
     * True from the request until its first load outcome or the timeout; while it is true, show()
     * does nothing.
     */
    private boolean isLoadOverTime = false;
    /**
     * SystemClock.elapsedRealtime() in milliseconds at the last dismissed splash; 0 means no
     * splash has been shown yet.
     */
    private long latestShowTime = 0;

    private SplashAD gdtSplashAD;
    private TTAdNative toutiaoAdNative = null;

    /**
     * Non-null from the request until dismissal or failure; while it exists, show() does nothing.
     */
    private RelativeLayout containerRelativeLayout = null;

    private QTAdsSplash()
    {
    }

    /**
     * Only closes the timeout window. The platform is recorded once the splash is dismissed, in
     * showed().
     */
    private void loadSuccess(QTAds.AdPlatform adPlatform) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
        }
    }

    /**
     * The platform is recorded only while the window is open. When an SDK failure and the timeout
     * both arrive, the second call finds the flag already cleared and records nothing. The
     * container is always removed.
     */
    private void loadFailed(QTAds.AdPlatform adPlatform) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().splashShowed.add(adPlatform);
        }
        removeContainer();
    }

    /**
     * Starts the cool-down that show() checks and frees the gate by removing the container.
     */
    private void showed(QTAds.AdPlatform adPlatform) {
        latestShowTime = SystemClock.elapsedRealtime();
        QTAds.getInstance().splashShowed.add(adPlatform);
        removeContainer();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, by JVM class
     * initialisation.
     */
    private static class QTAdsSplashHolder
    {
        private static QTAdsSplash instance = new QTAdsSplash();
    }

    public static QTAdsSplash getInstance()
    {
        return QTAdsSplashHolder.instance;
    }

    /**
     * Ignored while an attempt is in its timeout window, while a splash is on screen, or within
     * splashShowWaitTime seconds of the last shown splash. For example, with splashShowWaitTime
     * 30, a call 20 s after a splash ends does nothing.
     */
    public void show() {
        if (QTAds.getInstance().isReady) { // 已经初始化完成
            // The zero check matters because elapsedRealtime counts from boot. For a first call 10
            // s after boot with a wait of 30, 10000 - 0 is not above 30000, so without the check
            // no splash could show.
            if (((SystemClock.elapsedRealtime() - latestShowTime) > (QTAds.getInstance().splashShowWaitTime * 1000)
                || latestShowTime == 0) && !isLoadOverTime && containerRelativeLayout == null) {
                final QTAds.AdPlatform adPlatform = QTAds.getInstance().getSplashAdPlatform();
                Log.d("QTAD", "Splash Platform " + adPlatform.toString());
                // With NO, nothing is requested and no state changes.
                if (adPlatform != QTAds.AdPlatform.NO) {
                    isLoadOverTime = true;
                    // After loadOverTime seconds, if no outcome has arrived, the attempt is
                    // treated as a failure on the UI thread: the platform is recorded and the
                    // container removed. The flag is read on this background thread before the
                    // post.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(QTAds.getInstance().loadOverTime * 1000);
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
                    // The container must exist before either SDK call, since GDT shows into it and
                    // the TouTiao view is added to it.
                    initContainer();
                    if (adPlatform == QTAds.AdPlatform.GDT) {
                        // GDT loads and shows the splash inside the container. onADLoaded closes
                        // the timeout window and onADDismissed ends the show.
                        gdtSplashAD = new SplashAD(QTAds.getInstance().activity, QTAds.getInstance().gdtSplashId,
                            new SplashADListener() {
                                @Override
                                public void onADDismissed() {
                                    Log.d("QTAD", "GDT Splash Closed");
                                    showed(adPlatform);
                                }

                                @Override
                                public void onNoAD(AdError error) {
                                    Log.d("QTAD", "GDT Splash Failed，ErrorCode=" + error.getErrorCode());
                                    loadFailed(adPlatform);
                                }

                                @Override
                                public void onADPresent() {
                                }

                                @Override
                                public void onADClicked() {
                                }

                                @Override
                                public void onADTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onADExposure() {
                                }

                                @Override
                                public void onADLoaded(long expireTimestamp) {
                                    Log.d("QTAD", "GDT Splash Receive");
                                    loadSuccess(adPlatform);
                                }
                            }
                        );
                        gdtSplashAD.fetchAndShowIn(containerRelativeLayout);
                    } else if (adPlatform == QTAds.AdPlatform.TouTiao) {
                        // TouTiao path, asking for images of 1080 by 1920. onTimeout is handled
                        // the same way as onError.
                        toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        QTAds.getInstance().activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        AdSlot adSlot = new AdSlot.Builder()
                                .setCodeId(QTAds.getInstance().toutiaoSplashId)
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(1080, 1920).build();
                        toutiaoAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                Log.d("QTAD", "TouTiao Splash Failed，ErrorCode=" + message);
                                loadFailed(adPlatform);
                            }

                            @Override
                            public void onTimeout() {
                                Log.d("QTAD", "TouTiao Splash Timeout");
                                loadFailed(adPlatform);
                            }

                            @Override
                            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                                if (ttSplashAd != null) {
                                    Log.d("QTAD", "TouTiao Splash Loaded");
                                    loadSuccess(adPlatform);
                                    View splashView = ttSplashAd.getSplashView();
                                    if (splashView != null && containerRelativeLayout != null) {
                                        // Success is recorded even when no view is returned; the
                                        // container then stays empty until skip or time-over
                                        // removes it. A splash that comes after the timeout
                                        // removed the container is not shown.
                                        containerRelativeLayout.addView(splashView);
                                    }
                                    // A skip and the natural end of the splash are both treated as
                                    // shown, which starts the cool-down.
                                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                        @Override
                                        public void onAdClicked(View view, int type) {

                                        }

                                        @Override
                                        public void onAdShow(View view, int type) {

                                        }

                                        @Override
                                        public void onAdSkip() {
                                            Log.d("QTAD", "TouTiao Splash Skip");
                                            showed(adPlatform);
                                        }

                                        @Override
                                        public void onAdTimeOver() {
                                            Log.d("QTAD", "TouTiao Splash Close");
                                            showed(adPlatform);
                                        }
                                    });
                                    // A download listener is set only for download-type ads, and
                                    // all of its handlers are empty.
                                    if(ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
                                        ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                                            @Override
                                            public void onIdle() {

                                            }

                                            @Override
                                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                                            }

                                            @Override
                                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                                            }

                                            @Override
                                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                            }

                                            @Override
                                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                                            }

                                            @Override
                                            public void onInstalled(String fileName, String appName) {

                                            }
                                        });
                                    }
                                } else {
                                    Log.d("QTAD", "TouTiao Splash Null");
                                    loadFailed(adPlatform);
                                }
                            }
                        });
                    }
                }
            }
        }
        else { // 未初始化完成
            // Not ready yet: polls once a second on a background thread, then calls show() on the
            // UI thread. Calls made while it waits are dropped, and an interrupt only ends the
            // polling early.
            if (waitReadyThread == null) {
                waitReadyThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            do {
                                Thread.sleep(1000);
                            } while (!QTAds.getInstance().isReady);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        waitReadyThread = null;
                        QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                show();
                            }
                        });
                    }
                });
                waitReadyThread.start();
            }
        }
    }

    /**
     * Creates the container only once per show cycle.
     */
    private void initContainer() {
        if (containerRelativeLayout == null) {
            containerRelativeLayout = new RelativeLayout(QTAds.getInstance().activity);
            RelativeLayout.LayoutParams splashContainerRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            splashContainerRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            containerRelativeLayout.setLayoutParams(splashContainerRelativeLayoutParams);
            // Added to the root view; only removeContainer takes it out again.
            QTAds.getInstance().getRootView().addView(containerRelativeLayout);
        }
    }

    /**
     * Clears the splash views, detaches the container and sets the field to null, which lets
     * show() pass its container check again. When there is no container it does nothing.
     */
    public void removeContainer() {
        if (containerRelativeLayout != null) {
            containerRelativeLayout.removeAllViews();
            QTAds.getInstance().getRootView().removeView(containerRelativeLayout);
            containerRelativeLayout = null;
        }
    }
}
