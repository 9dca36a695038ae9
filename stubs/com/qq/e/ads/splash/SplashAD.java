/*
 * Answers later on the main thread: a placement id that is not all digits gets onNoAD. Otherwise
 * the ad fills the container, and after SHOW_MILLIS it is removed and dismissed if it is still
 * attached.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import standin.StandInAd;

/**
 * Stand-in for the GDT ad SDK's splash (the SDK is not here): a filled splash fills the given
 * container in purple for SHOW_MILLIS, or until its "关闭" control is pressed, then is dismissed.
 */
public class SplashAD {

    public static final long SHOW_MILLIS = 5000;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        StandInAd.answer(new Runnable() {
            public void run() {
                if (!StandInAd.fills(posId)) {
                    listener.onNoAD(new AdError(AdError.NO_FILL, "no ad for " + posId));
                    return;
                }
                listener.onADLoaded(SystemClock.elapsedRealtime() + SHOW_MILLIS);
                final View ad = StandInAd.closable(activity, "广点通 开屏广告", 0xFF4527A0, new Runnable() {
                    public void run() {
                        listener.onADDismissed();
                    }
                });
                container.addView(ad, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                StandInAd.whileShown(ad, SHOW_MILLIS, new Runnable() {
                    public void run() {
                        StandInAd.remove(ad);
                        listener.onADDismissed();
                    }
                });
            }
        });
    }
}
