package com.qt.ad;

import android.os.SystemClock;

/**
 * Process-wide wrapper around one lazily created QTAdsBanner that throttles how often loads are
 * requested.
 */
public class QTAdsBannerSingleton {

    private static QTAdsBanner banner;
    private long waitTime;

    private QTAdsBannerSingleton() {
        waitTime = 0;
    }

    public static QTAdsBannerSingleton getInstance() {
        return QTAdsBannerSingletonHolder.instance;
    }

    /**
     * Loads inside bannerLoadWaitTime seconds of the last accepted load are dropped. For example,
     * with a wait of 30 and a last load at 10 s of uptime, calls before 40 s are ignored. A
     * waitTime of 0 means no load has been accepted yet.
     */
    public void load(final boolean anchorAtBottom, final int offsetY, final QTAdsBanner.Callback callback) {
        if (banner == null) {
            banner = new QTAdsBanner();
        }
        long nowTime = SystemClock.elapsedRealtime();
        long dTime = nowTime - waitTime;
        if(dTime > QTAds.getInstance().bannerLoadWaitTime * 1000 || waitTime == 0) {
            waitTime = nowTime;
            banner.load(anchorAtBottom, offsetY, callback);
        }
    }

    /**
     * Resetting waitTime lets the next load() go through at once.
     */
    public void remove() {
        waitTime = 0;
        if (banner != null) {
            banner.remove();
        }
    }

    public void setVisibility(boolean isVisibility) {
        if (banner != null) {
            banner.setVisibility(isVisibility);
        }
    }

    public int getHeight() {
        return banner != null ? banner.getHeight() : 0;
    }

    private static class QTAdsBannerSingletonHolder {
        private static QTAdsBannerSingleton instance = new QTAdsBannerSingleton();
    }
}
