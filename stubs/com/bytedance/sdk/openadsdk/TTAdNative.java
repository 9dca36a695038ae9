/*
 * Each load here builds its ad locally and answers through StandInAd, with onError for a slot that
 * does not fill, unlike the SDK, which requests ads from its servers.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;

/**
 * Stand-in for the TouTiao ad SDK's ad loader (the SDK is not here). A request fills when its
 * code id is all digits and answers error NO_FILL otherwise.
 */
public class TTAdNative {

    public static final int NO_FILL = 20001;

    public interface NativeExpressAdListener {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);
        void onTimeout();
        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /** An express ad of a set height is a banner; one whose height is left open, a native ad. */
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        if (adSlot.expressViewHeight > 0) {
            loadExpressAd(adSlot, listener, "头条 横幅广告", 0xFFC62828);
        } else {
            loadExpressAd(adSlot, listener, "头条 原生广告", 0xFFD84315);
        }
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener, "头条 插屏广告", 0xFFAD1457);
    }

    private void loadExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener, final String name, final int color) {
        StandInAd.answer(new Runnable() {
            public void run() {
                if (!StandInAd.fills(adSlot.codeId)) {
                    listener.onError(NO_FILL, "no ad for " + adSlot.codeId);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < adSlot.adCount; i++) {
                    ads.add(new TTNativeExpressAd(context, name, color, adSlot.expressViewWidth, adSlot.expressViewHeight));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    /**
     * onTimeout is never called here, unlike the SDK, which calls it when a splash load outlasts
     * its timeout.
     */
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener) {
        StandInAd.answer(new Runnable() {
            public void run() {
                if (StandInAd.fills(adSlot.codeId)) {
                    listener.onSplashAdLoad(new TTSplashAd(context));
                } else {
                    listener.onError(NO_FILL, "no ad for " + adSlot.codeId);
                }
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        StandInAd.answer(new Runnable() {
            public void run() {
                if (StandInAd.fills(adSlot.codeId)) {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                } else {
                    listener.onError(NO_FILL, "no ad for " + adSlot.codeId);
                }
            }
        });
    }
}
