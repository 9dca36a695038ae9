/*
 * Loads one native express ad from whichever platform QTAds picks, GDT or TouTiao, and pins it to
 * the top or bottom edge of the root view with a vertical pixel offset. load() starts a timeout
 * timer, clears the previous ad and sends the SDK request. The SDK callbacks then lead to
 * loadSuccess, which reports to the caller and attaches the view, or to loadFailed, which
 * schedules another load() after a delay. The flags isLoading, isRemoved and isLoadOverTime are
 * shared by the UI thread, the SDK callbacks and the timer threads, and remove() is what ends the
 * retry chain. If QTAds is not ready yet, load() waits for it and then runs itself again.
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
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class QTAdsNative {

    /**
     * Each of these guards allows at most one pending waiter thread. The thread sets its own field
     * back to null just before posting to the UI thread, so calls made while it waits start no
     * second thread.
     */
    private Thread waitReadyThread = null;
    private Thread waitFailedThread = null;

    /**
     * True from the start of an attempt until its first outcome, whether success, failure or
     * timeout. Only that first outcome records the platform in nativeShowed.
     */
    private boolean isLoadOverTime = false;
    /**
     * True while the caller wants an ad. Only remove() sets it false, and the timeout and retry
     * both check it before acting.
     */
    private boolean isLoading = false;
    /**
     * Set by remove() so that SDK callbacks belonging to a cleared attempt do nothing.
     */
    private boolean isRemoved = false;

    /**
     * Full-screen container added to the root view by addToShow and holding the banner; it is null
     * while no ad is shown. setVisibility and remove() act on it.
     */
    private RelativeLayout bannerRelativeLayout = null;

    /**
     * The GDT request and its loaded view. The view is kept so that remove() can destroy it and
     * getHeight() can measure it.
     */
    private NativeExpressAD gdtNativeExpressAD = null;
    private NativeExpressADView gdtNativeExpressADView = null;

    /**
     * The TouTiao loader, its loaded ad and the rendered view; the ad is destroyed by remove() and
     * the view is measured by getHeight().
     */
    private TTAdNative toutiaoAdNative = null;
    private TTNativeExpressAd toutiaoNativeExpressAd = null;
    private View toutiaoAdView = null;

    /**
     * Invoked on the UI thread at most once per attempt, before the ad view is attached to its
     * container.
     */
    public interface Callback {
        void receivedAd();
    }

    /**
     * Acts only if the attempt's window is still open. After a timeout or an earlier failure of
     * the same attempt, the callback is not invoked. The platform is added to nativeShowed before
     * the callback runs.
     */
    private void loadSuccess(QTAds.AdPlatform adPlatform, Callback callback) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().nativeShowed.add(adPlatform);
            if (callback != null) callback.receivedAd();
        }
    }

    /**
     * Records the platform on the first outcome of the attempt, as loadSuccess does. It then
     * schedules one retry of load() with the same arguments after waitDelayTime seconds. If a
     * retry is already pending, no second one is queued, so several failures close together lead
     * to a single retry.
     */
    private void loadFailed(final QTAds.AdPlatform adPlatform, final boolean anchorAtBottom, final int offsetY, final Callback callback) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().nativeShowed.add(adPlatform);
        }
        if (waitFailedThread == null) {
            waitFailedThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Converts seconds to milliseconds. An interrupt only shortens the wait;
                        // the retry still follows.
                        Thread.sleep(QTAds.getInstance().waitDelayTime * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared before the post so that a failure of the retried attempt can
                    // schedule again.
                    waitFailedThread = null;
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped when remove() ran during the wait, which ends the retry
                            // chain.
                            if (isLoading) load(anchorAtBottom, offsetY, callback);
                        }
                    });
                }
            });
            waitFailedThread.start();
        }
    }

    /**
     * Starts one attempt; it is expected to be called on the UI thread, as every re-entry is
     * posted there. anchorAtBottom picks the edge and offsetY is used as a pixel padding by
     * addToShow.
     */
    public void load(final boolean anchorAtBottom, final int offsetY, final Callback callback) {
        if (QTAds.getInstance().isReady) { // 已经初始化完成
            final QTAds.AdPlatform adPlatform = QTAds.getInstance().getNativeAdPlatform();
            Log.d("QTAD", "Native Platform " + adPlatform.toString());
            // With NO, nothing is requested, no timer starts and any ad already shown stays in
            // place.
            if (adPlatform != QTAds.AdPlatform.NO) {
                isLoadOverTime = true;
                // Timeout timer. After loadOverTime seconds it acts on the UI thread, but only if
                // this attempt has had no outcome and the caller has not called remove().
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(QTAds.getInstance().loadOverTime * 1000);
                            QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isLoadOverTime && isLoading) {
                                        Log.d("QTAD", "Native Load Over Time!");
                                        // remove() sets isRemoved, clears isLoading and drops the
                                        // SDK objects so late callbacks are ignored. isLoading is
                                        // restored afterwards so the retry still runs.
                                        remove();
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
                // Clears any previous ad and container before the new request; isLoading and
                // isRemoved are set afterwards, since remove() clears the one and sets the other,
                // which would stop the retry and make every callback of this attempt ignored.
                remove();
                isLoading = true;
                isRemoved = false;
                if (adPlatform == QTAds.AdPlatform.GDT) {
                    // GDT path: one full-width ad with automatic height is requested. Success goes
                    // from onADLoaded to render() to onRenderSuccess.
                    gdtNativeExpressAD = new NativeExpressAD(
                            QTAds.getInstance().activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
                            QTAds.getInstance().gdtNativeId,
                            new NativeExpressAD.NativeExpressADListener() {
                                @Override
                                public void onNoAD(AdError error) {
                                    if (!isRemoved) {
                                        Log.d("QTAD", "GDT Native Failed，ErrorCode=" + error.getErrorCode());
                                        loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                                    }
                                }

                                @Override
                                public void onADLoaded(List<NativeExpressADView> list) {
                                    if (!isRemoved) {
                                        Log.d("QTAD", "GDT Native Receive");
                                        // The first ad of the list is stored before rendering, so
                                        // remove() can destroy it even while render is still
                                        // running.
                                        gdtNativeExpressADView = list.get(0);
                                        gdtNativeExpressADView.render();
                                    }
                                }

                                @Override
                                public void onRenderFail(NativeExpressADView view) {
                                    if (!isRemoved) {
                                        Log.d("QTAD", "GDT Native Render Failed");
                                        loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                                    }
                                }

                                @Override
                                public void onRenderSuccess(NativeExpressADView view) {
                                    if (!isRemoved) {
                                        Log.d("QTAD", "GDT Native Render Success");
                                        // loadSuccess runs before addToShow, so the caller's
                                        // callback fires before the view is in the layout.
                                        loadSuccess(adPlatform, callback);
                                        addToShow(view, anchorAtBottom, offsetY);
                                    }
                                }

                                @Override
                                public void onADExposure(NativeExpressADView view) {

                                }

                                @Override
                                public void onADClicked(NativeExpressADView view) {

                                }

                                @Override
                                public void onADClosed(NativeExpressADView view) {

                                }

                                @Override
                                public void onADLeftApplication(NativeExpressADView view) {

                                }

                                @Override
                                public void onADOpenOverlay(NativeExpressADView view) {

                                }

                                @Override
                                public void onADCloseOverlay(NativeExpressADView view) {

                                }
                            }
                    );
                    gdtNativeExpressAD.loadAD(1);
                } else if (adPlatform == QTAds.AdPlatform.TouTiao) {
                    // TouTiao path: the banner express ad is loaded, then the first ad is
                    // rendered, and the render callbacks decide the outcome.
                    toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    QTAds.getInstance().activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId(QTAds.getInstance().toutiaoNativeId)
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setExpressViewAcceptedSize(displayMetrics.widthPixels / displayMetrics.density, 0)
                            .build();
                    toutiaoAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            if (!isRemoved) {
                                Log.d("QTAD", "TouTiao Native Failed，ErrorCode=" + code);
                                loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                            }
                        }
                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                            if (!isRemoved) {
                                // A null or empty list is handled the same way as an error.
                                if (list != null && list.size() != 0) {
                                    toutiaoNativeExpressAd = list.get(0);
                                    toutiaoNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                        @Override
                                        public void onAdClicked(View view, int type) {

                                        }

                                        @Override
                                        public void onAdShow(View view, int type) {

                                        }

                                        @Override
                                        public void onRenderFail(View view, String message, int code) {
                                            if (!isRemoved) {
                                                Log.d("QTAD", "TouTiao Native Render Failed");
                                                loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                                            }
                                        }

                                        @Override
                                        public void onRenderSuccess(View view, float width, float height) {
                                            if (!isRemoved) {
                                                Log.d("QTAD", "TouTiao Native Render Success");
                                                // Kept so that getHeight() can measure the rendered
                                                // view.
                                                toutiaoAdView = view;
                                                loadSuccess(adPlatform, callback);
                                                addToShow(view, anchorAtBottom, offsetY);
                                            }
                                        }
                                    });
                                    toutiaoNativeExpressAd.render();
                                } else {
                                    Log.d("QTAD", "TouTiao Native No Ad Fill");
                                    loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                                }
                            }
                        }
                    });
                }
            }
        } else { // 未初始化完成
            // Not ready yet: a background thread polls once a second until QTAds reports ready,
            // then calls load() on the UI thread with these arguments. While it waits, later calls
            // are dropped together with their arguments and callback.
            if (waitReadyThread == null) {
                waitReadyThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            do {
                                Thread.sleep(1000);
                            } while (!QTAds.getInstance().isReady);
                        } catch (InterruptedException e) {
                            // An interrupt ends the polling early. load() still runs and, if QTAds
                            // is still not ready, starts a new poller.
                            e.printStackTrace();
                        }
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
     * The final padding depends on the banner's height, which is known only after layout. A
     * background thread waits for a height and then sets the padding on the UI thread, and the
     * initial padding of -offsetY applies until then. For offsetY 100 and a height of 300, the
     * bottom padding becomes (int)(100 - 150) = -50 and the top padding 250.
     */
    private void addToShow(final View bannerView, final boolean anchorAtBottom, final int offsetY) {
        bannerRelativeLayout = new RelativeLayout(QTAds.getInstance().activity);
        if (anchorAtBottom) {
            RelativeLayout.LayoutParams bannerRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bannerRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerRelativeLayout.setLayoutParams(bannerRelativeLayoutParams);
            bannerRelativeLayout.setGravity(Gravity.BOTTOM);
            bannerRelativeLayout.setPadding(0, 0, 0, -offsetY);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        do {
                            // Polls every 100 ms until layout gives the view a height, or the view
                            // is taken away, then posts the final padding to the UI thread.
                            Thread.sleep(100);
                        } while (bannerView != null && bannerView.getHeight() <= 0 && bannerView.getParent() != null);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field, which remove() sets to null, so no padding is set
                            // once the ad has been cleared.
                            if (bannerRelativeLayout != null && bannerView != null) {
                                bannerRelativeLayout.setPadding(0, 0, 0,  (int)(offsetY - ((float)bannerView.getHeight() / 2)));
                            }
                        }
                    });
                }
            }).start();
        } else {
            RelativeLayout.LayoutParams bannerRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bannerRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerRelativeLayout.setLayoutParams(bannerRelativeLayoutParams);
            bannerRelativeLayout.setGravity(Gravity.TOP);
            bannerRelativeLayout.setPadding(0, -offsetY, 0, 0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        do {
                            Thread.sleep(100);
                        } while (bannerView != null && bannerView.getHeight() <= 0 && bannerView.getParent() != null);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bannerRelativeLayout != null && bannerView != null) {
                                bannerRelativeLayout.setPadding(0, (int)(offsetY + ((float)bannerView.getHeight() / 2)), 0, 0);
                            }
                        }
                    });
                }
            }).start();
        }
        // The polling threads stop when the banner has no parent, so the banner must be attached
        // here in this same UI-thread call.
        QTAds.getInstance().getRootView().addView(bannerRelativeLayout);
        bannerRelativeLayout.addView(bannerView);
    }

    /**
     * Does nothing harmful when nothing is shown, because each step is skipped when its field is
     * null. Besides taking the view away, it ends the retry chain by clearing isLoading and turns
     * this attempt's callbacks into no-ops by setting isRemoved.
     */
    public void remove() {
        isLoading = false;
        isRemoved = true;
        if (bannerRelativeLayout != null) {
            bannerRelativeLayout.removeAllViews();
            QTAds.getInstance().getRootView().removeView(bannerRelativeLayout);
            bannerRelativeLayout = null;
        }
        if (gdtNativeExpressADView != null) {
            // Only the two loaded ad objects are destroyed; the request and loader objects are
            // just dropped.
            gdtNativeExpressADView.destroy();
            gdtNativeExpressADView = null;
        }
        if (gdtNativeExpressAD != null) {
            gdtNativeExpressAD = null;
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

    /**
     * INVISIBLE keeps the container's layout space. With no ad shown this does nothing, and an ad
     * loaded later starts out visible.
     */
    public void setVisibility(boolean visible) {
        if (bannerRelativeLayout != null) {
            Log.d("QTAD", "Native setVisibility " + (visible ? "show" : "hide"));
            bannerRelativeLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Height in pixels of the shown view, GDT first. It is 0 when there is none or before layout.
     * The GDT view is stored at load time, before render ends, so it can read 0 during rendering.
     */
    public int getHeight() {
        if (gdtNativeExpressADView != null) {
            return gdtNativeExpressADView.getHeight();
        } else if (toutiaoAdView != null) {
            return toutiaoAdView.getHeight();
        }
        return 0;
    }
}
