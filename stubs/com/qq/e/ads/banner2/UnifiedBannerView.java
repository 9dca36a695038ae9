package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.StandInAd;

/**
 * Stand-in for the GDT ad SDK's banner (the SDK is not here): a view that shows a blue strip
 * once its placement fills.
 */
public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed = false;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /** The stand-in's one ad has nothing to rotate to. */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        StandInAd.answer(new Runnable() {
            public void run() {
                if (destroyed) {
                    return;
                }
                if (StandInAd.fills(posId)) {
                    addView(StandInAd.view(getContext(), "广点通 横幅广告", 0xFF1565C0));
                    listener.onADReceive();
                } else {
                    listener.onNoAD(new AdError(AdError.NO_FILL, "no ad for " + posId));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
