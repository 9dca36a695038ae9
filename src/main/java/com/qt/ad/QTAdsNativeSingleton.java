/*
 * Lazily creates one QTAdsNative on the first load and passes every later load, remove and
 * visibility call to that same object; remove and setVisibility do nothing until a load has
 * happened.
 */
package com.qt.ad;

/**
 * Process-wide wrapper around one lazily created QTAdsNative.
 */
public class QTAdsNativeSingleton {

    /**
     * Static and kept after remove(), so a later load reuses the same QTAdsNative rather than
     * making a new one.
     */
    private static QTAdsNative nativeAd;

    private QTAdsNativeSingleton() {
    }

    public static QTAdsNativeSingleton getInstance() {
        return QTAdsNativeSingletonHolder.instance;
    }

    public void load(final boolean anchorAtBottom, final int offsetY, final QTAdsNative.Callback callback) {
        if (nativeAd == null) {
            nativeAd = new QTAdsNative();
        }
        nativeAd.load(anchorAtBottom, offsetY, callback);
    }

    public void remove() {
        if (nativeAd != null) {
            nativeAd.remove();
        }
    }

    public void setVisibility(boolean isVisibility) {
        if (nativeAd != null) {
            nativeAd.setVisibility(isVisibility);
        }
    }

    private static class QTAdsNativeSingletonHolder {
        private static QTAdsNativeSingleton instance = new QTAdsNativeSingleton();
    }
}
