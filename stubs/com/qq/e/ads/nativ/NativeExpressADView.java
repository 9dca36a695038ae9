package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import standin.StandInAd;

/**
 * Stand-in for the GDT ad SDK's native express ad view (the SDK is not here): rendering draws a
 * teal panel of the requested size.
 */
public class NativeExpressADView extends FrameLayout {

    private final ADSize adSize;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean destroyed = false;

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.adSize = adSize;
        this.listener = listener;
    }

    public void render() {
        StandInAd.answer(new Runnable() {
            public void run() {
                if (destroyed) {
                    return;
                }
                addView(StandInAd.view(getContext(), "广点通 原生广告", 0xFF00695C),
                        new LayoutParams(adSize.width, adSize.height));
                listener.onRenderSuccess(NativeExpressADView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
