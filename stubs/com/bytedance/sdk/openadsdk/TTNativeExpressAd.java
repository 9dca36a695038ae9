package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import standin.StandInAd;

/**
 * Stand-in for the TouTiao ad SDK's express ad (the SDK is not here): rendering makes a
 * solid-colour view of the slot's size in dp; an interstitial shows it over the whole screen with a
 * "关闭" control.
 */
public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String message, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final Context context;
    private final String name;
    private final int color;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;
    private boolean destroyed = false;

    TTNativeExpressAd(Context context, String name, int color, float width, float height) {
        this.context = context;
        this.name = name;
        this.color = color;
        this.width = width;
        this.height = height;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds with a plain coloured view of the slot's size and never calls onRenderFail,
     * which the SDK calls when rendering fails.
     */
    public void render() {
        StandInAd.answer(new Runnable() {
            public void run() {
                if (destroyed) {
                    return;
                }
                View view = StandInAd.view(context, name, color);
                float density = context.getResources().getDisplayMetrics().density;
                int pixels = (int) (height * density);
                view.setLayoutParams(new ViewGroup.LayoutParams((int) (width * density),
                        pixels > 0 ? pixels : ViewGroup.LayoutParams.WRAP_CONTENT));
                listener.onRenderSuccess(view, width, height);
            }
        });
    }

    public void showInteractionExpressAd(final Activity activity) {
        StandInAd.answer(new Runnable() {
            public void run() {
                View ad = StandInAd.closable(activity, name, color, new Runnable() {
                    public void run() {
                        if (listener instanceof AdInteractionListener) {
                            ((AdInteractionListener) listener).onAdDismiss();
                        }
                    }
                });
                StandInAd.cover(activity, ad);
                listener.onAdShow(ad, 0);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
