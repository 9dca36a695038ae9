package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.StandInAd;

/**
 * Stand-in for the TouTiao ad SDK's splash (the SDK is not here): a brown view that times over
 * after SHOW_MILLIS on screen, or is skipped with its "关闭" control.
 */
public class TTSplashAd {

    public static final long SHOW_MILLIS = 5000;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

    private final Context context;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public View getSplashView() {
        final View ad = StandInAd.closable(context, "头条 开屏广告", 0xFF4E342E, new Runnable() {
            public void run() {
                listener.onAdSkip();
            }
        });
        StandInAd.whileShown(ad, SHOW_MILLIS, new Runnable() {
            public void run() {
                StandInAd.remove(ad);
                listener.onAdTimeOver();
            }
        });
        return ad;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** The stand-in's splash is no download ad. */
    public int getInteractionType() {
        return 0;
    }

    /** Never called back: the stand-in's splash downloads nothing. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
