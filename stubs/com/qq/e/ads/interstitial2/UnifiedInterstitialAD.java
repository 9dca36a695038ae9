package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

import standin.StandInAd;

/**
 * Stand-in for the GDT ad SDK's interstitial (the SDK is not here): a loaded ad covers the screen
 * in indigo until its "关闭" control is pressed.
 */
public class UnifiedInterstitialAD {

    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded = false;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAd.answer(new Runnable() {
            public void run() {
                loaded = StandInAd.fills(posId);
                if (loaded) {
                    listener.onADReceive();
                } else {
                    listener.onNoAD(new AdError(AdError.NO_FILL, "no ad for " + posId));
                }
            }
        });
    }

    /** Shows the loaded ad once; a new loadAD() is needed for the next. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StandInAd.answer(new Runnable() {
            public void run() {
                StandInAd.cover(activity, StandInAd.closable(activity, "广点通 插屏广告", 0xFF283593, new Runnable() {
                    public void run() {
                        listener.onADClosed();
                    }
                }));
                listener.onADOpened();
                listener.onADExposure();
            }
        });
    }
}
