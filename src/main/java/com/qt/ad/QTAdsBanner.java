/*
 * Shows one banner ad from whichever of two ad networks QTAds picks, inside an overlay layout
 * pinned to the top or bottom of QTAds' root view. load starts a timeout timer, tears down the
 * previous banner, then requests from the chosen network. Both the network callbacks and the timer
 * feed into loadSuccess or loadFailed, and only the first outcome of an attempt, while
 * isLoadOverTime is set, is recorded in bannerShowed. Failures schedule one delayed retry, which
 * runs only if remove has not been called since. Background threads hand work back to the UI
 * thread through activity.runOnUiThread before load is re-entered.
 */
package com.qt.ad;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.qt.ad.QTAds.AdPlatform;

import java.util.List;

public class QTAdsBanner {

    /**
     * Invoked from loadSuccess at most once per attempt, because it fires only while
     * isLoadOverTime is set and loadSuccess clears that flag first.
     */
    public interface Callback {
        void receivedAd();
    }

    /**
     * Ready-poller started when QTAds is not ready; non-null means one is already running, so
     * repeated load calls do not start more.
     */
    private Thread waitReadyThread;
    /**
     * Pending delayed retry after a failure; the thread nulls it just before posting the retry, so
     * a later failure can schedule another.
     */
    private Thread waitFailedThread;
    /**
     * True from the start of an attempt until the first of success, failure or timeout handles it;
     * later outcomes of the same attempt are not recorded.
     */
    private boolean isLoadOverTime;
    /**
     * True from load until remove; the timeout and the delayed retry both check it, so a banner
     * the caller removed is not reloaded.
     */
    private boolean isLoading;
    private RelativeLayout bannerRelativeLayout;
    private UnifiedBannerView gdtBannerView;
    private TTAdNative toutiaoAdNative;
    private TTNativeExpressAd toutiaoNativeExpressAd;
    /**
     * Rendered TouTiao view, kept so getHeight can measure it; remove only drops the reference.
     */
    private View toutiaoAdView;

    public QTAdsBanner() {
        waitReadyThread = null;
        waitFailedThread = null;
        isLoadOverTime = false;
        isLoading = false;
        bannerRelativeLayout = null;
        gdtBannerView = null;
        toutiaoAdNative = null;
        toutiaoNativeExpressAd = null;
        toutiaoAdView = null;
    }

    /**
     * A success arriving after the timeout or another outcome is ignored here, so it neither
     * records the platform in bannerShowed nor calls the callback.
     */
    private void loadSuccess(final QTAds.AdPlatform adPlatform, final Callback callback) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().bannerShowed.add(adPlatform);
            if (callback != null) {
                callback.receivedAd();
            }
        }
    }

    /**
     * The platform goes into bannerShowed only for the first outcome of the attempt, but a retry
     * is scheduled on any call unless one is pending, so a timeout followed by a late network
     * error still yields a single retry.
     */
    private void loadFailed(final QTAds.AdPlatform adPlatform, final boolean anchorAtBottom, final int offsetY, final Callback callback) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().bannerShowed.add(adPlatform);
        }
        if (waitFailedThread == null) {
            waitFailedThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // An interrupt only shortens the wait; the retry is still posted.
                        Thread.sleep(QTAds.getInstance().waitDelayTime * 1000);// 等待重试
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    waitFailedThread = null;
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoading) {// 已移除的不再请求
                                load(anchorAtBottom, offsetY, callback);
                            }
                        }
                    });
                }
            });
            waitFailedThread.start();
        }
    }

    /**
     * Each accepted call replaces the current banner; it builds and attaches views, and the retry
     * and ready-poll paths re-enter it through runOnUiThread.
     */
    public void load(final boolean anchorAtBottom, final int offsetY, final Callback callback) {
        if (QTAds.getInstance().isReady) {
            // When the platform is NO, nothing is requested, no retry is scheduled and any banner
            // already shown stays in place.
            final AdPlatform adPlatform = QTAds.getInstance().getBannerAdPlatform();
            Log.d("QTAD", "Banner Platform " + adPlatform.toString());
            if (adPlatform != AdPlatform.NO) {
                // Set before the request is made so that the first network outcome is counted.
                isLoadOverTime = true;
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(QTAds.getInstance().loadOverTime * 1000);// 超时则判为失败
                            QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // isLoading is checked as well, so a banner the caller removed
                                    // during the wait does not trigger a retry.
                                    if (isLoadOverTime && isLoading) {
                                        Log.d("QTAD", "Banner Load Over Time!");
                                        remove();
                                        // remove() cleared isLoading; it is set back so the retry
                                        // scheduled by loadFailed passes its isLoading check.
                                        isLoading = true;
                                        loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                // Tears down any previous banner before building the new one; remove() clears
                // isLoading, so it is set after.
                remove();
                isLoading = true;

                View bannerView = null;
                if (adPlatform == AdPlatform.GDT) {// 广点通
                    gdtBannerView = new UnifiedBannerView(QTAds.getInstance().activity, QTAds.getInstance().gdtBannerId, new UnifiedBannerADListener() {
                        public void onNoAD(AdError error) {
                            Log.d("QTAD", "GDT Banner Failed，ErrorCode=" + error.getErrorCode());
                            loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                        }
                        public void onADReceive() {
                            Log.d("QTAD", "GDT Banner Receive");
                            loadSuccess(adPlatform, callback);
                        }
                        public void onADExposure() {
                        }
                        public void onADClosed() {
                        }
                        public void onADClicked() {
                        }
                        public void onADLeftApplication() {
                        }
                        public void onADOpenOverlay() {
                        }
                        public void onADCloseOverlay() {
                        }
                    });
                    gdtBannerView.setRefresh(30);
                    gdtBannerView.loadAD();
                    bannerView = gdtBannerView;
                } else if (adPlatform == AdPlatform.TouTiao) {// 头条
                    final TTAdNative.NativeExpressAdListener nativeExpressAdListener = new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            Log.d("QTAD", "TouTiao Banner Failed，ErrorCode=" + code);
                            loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                        }
                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                            if (ads == null || ads.size() == 0) {
                                Log.d("QTAD", "TouTiao Banner No Ad Fill");
                                loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                                return;
                            }
                            // Only the first returned ad is used, matching setAdCount(1).
                            toutiaoNativeExpressAd = ads.get(0);
                            toutiaoNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                @Override
                                public void onRenderSuccess(View view, float width, float height) {
                                    Log.d("QTAD", "TouTiao Banner Render Success");
                                    toutiaoAdView = view;
                                    loadSuccess(adPlatform, callback);
                                    // Runs after loadSuccess whether or not that call counted this
                                    // attempt.
                                    addToShow(view, anchorAtBottom, offsetY);
                                }
                                @Override
                                public void onRenderFail(View view, String message, int code) {
                                    Log.d("QTAD", "TouTiao Banner Render Failed");
                                    loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                                }
                                @Override
                                public void onAdClicked(View view, int type) {
                                }
                                @Override
                                public void onAdShow(View view, int type) {
                                }
                            });
                            toutiaoNativeExpressAd.render();
                        }
                    };
                    toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);
                    DisplayMetrics dm = new DisplayMetrics();//创建一个度量对象
                    QTAds.getInstance().activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Width in dp is screen pixels over density and height keeps a 320:50 ratio;
                    // for example 1080 px at density 3 gives 360 by 56.25 dp.
                    AdSlot adslot = new AdSlot.Builder()
                            .setCodeId(QTAds.getInstance().toutiaoBannerId)
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setExpressViewAcceptedSize(dm.widthPixels / dm.density, (dm.widthPixels / dm.density * 50) / 320)
                            .build();
                    toutiaoAdNative.loadBannerExpressAd(adslot, nativeExpressAdListener);
                }
                if (bannerView != null) {// 广点通的Banner立即添加，头条的在渲染成功后添加
                    addToShow(bannerView, anchorAtBottom, offsetY);
                }
            }
        } else {// 还未初始化
            // Only one poller runs; further load calls while it waits are dropped, and the poller
            // re-enters load with the arguments of the call that started it.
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

                        // Cleared before posting so that, if an interrupt ended the wait before
                        // QTAds was ready, the re-entered load can start a fresh poller.
                        waitReadyThread = null;
                        QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                load(anchorAtBottom, offsetY, callback);
                            }
                        });
                    }
                });
                waitReadyThread.start();
            }
        }
    }

    /**
     * Wraps the banner in a new full-screen RelativeLayout whose gravity pushes it to the chosen
     * edge, with offsetY applied as pixel padding on that edge to move it inward; the field is
     * overwritten, so the previous container must already have been detached by remove().
     */
    private void addToShow(View bannerView, boolean anchorAtBottom, int offsetY) {

        bannerRelativeLayout = new RelativeLayout(QTAds.getInstance().activity);

        if (anchorAtBottom) {// Banner显示在底部
            RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerRelativeLayout.setLayoutParams(rootLayoutParams);
            bannerRelativeLayout.setGravity(Gravity.BOTTOM);// 底部对齐
            bannerRelativeLayout.setPadding(0, 0, 0, offsetY);
        } else {// Banner显示在顶部
            RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerRelativeLayout.setGravity(Gravity.TOP);
            bannerRelativeLayout.setLayoutParams(rootLayoutParams);
            bannerRelativeLayout.setPadding(0, offsetY, 0, 0);
        }

        QTAds.getInstance().getRootView().addView(bannerRelativeLayout);
        bannerRelativeLayout.addView(bannerView);
    }

    /**
     * Each field is null-checked, so repeated calls only clear isLoading again; clearing isLoading
     * also stops any pending timeout or retry from reloading.
     */
    public void remove() {
        isLoading = false;
        if (bannerRelativeLayout != null) {
            bannerRelativeLayout.removeAllViews();
            QTAds.getInstance().getRootView().removeView(bannerRelativeLayout);
            bannerRelativeLayout = null;
        }
        if (gdtBannerView != null) {
            gdtBannerView.destroy();
            gdtBannerView = null;
        }
        if (toutiaoAdView != null) {
            toutiaoAdView = null;
        }
        if (toutiaoNativeExpressAd != null) {
            toutiaoNativeExpressAd.destroy();
            toutiaoNativeExpressAd = null;
        }
        if (toutiaoAdNative != null) {
            toutiaoAdNative = null;
        }
    }

    public void setVisibility(boolean isVisibility) {
        if (bannerRelativeLayout != null) {
            // INVISIBLE rather than GONE, so the container still takes part in layout while
            // hidden.
            bannerRelativeLayout.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Prefers the GDT view, then the TouTiao view, in pixels; returns 0 when neither exists, and
     * Android also reports 0 before the view has been laid out.
     */
    public int getHeight() {
        if (gdtBannerView != null) {
            return gdtBannerView.getHeight();
        } else if (toutiaoAdView != null) {
            return toutiaoAdView.getHeight();
        } else {
            return 0;
        }
    }
}
