package com.qt.ad;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings and shared state of the ad layer: placement ids and times (in seconds) of each ad
 * kind, and per kind the platform of every settled attempt, from which the next platform is
 * picked so that the two networks take turns.
 */
public class QTAds {

    public enum AdPlatform {
        NO, GDT, TouTiao
    }

    public Activity activity = null;
    public volatile boolean isReady = false;

    /**
     * All times here are in seconds; the loaders multiply by 1000 before sleeping.
     */
    public int loadOverTime = 10;// 加载超时
    public int waitDelayTime = 5;// 失败后等待重试
    public int bannerLoadWaitTime = 30;// Banner两次加载的最短间隔
    public int interstitialWaitTime = 30;// 插屏两次展示的最短间隔
    public int interstitialAutoShowTime = 10;// 加载完成后自动展示的时限
    public int splashShowWaitTime = 30;// 开屏两次展示的最短间隔

    public String gdtBannerId = "1000000001";
    public String toutiaoBannerId = "2000000001";
    public String gdtInterstitialId = "1000000002";
    public String toutiaoInterstitialId = "2000000002";
    public String gdtNativeId = "1000000003";
    public String toutiaoNativeId = "2000000003";
    public String gdtSplashId = "1000000004";
    public String toutiaoSplashId = "2000000004";
    public String gdtVideoId = "1000000005";
    public String toutiaoVideoId = "2000000005";

    /**
     * Each list gets one entry per settled attempt of its kind, whether it failed or closed.
     * getAdPlatform only counts the entries.
     */
    public List<AdPlatform> bannerShowed = new ArrayList<>();
    public List<AdPlatform> interstitialShowed = new ArrayList<>();
    public List<AdPlatform> nativeShowed = new ArrayList<>();
    public List<AdPlatform> splashShowed = new ArrayList<>();
    public List<AdPlatform> videoShowed = new ArrayList<>();

    private QTAds() {
    }

    public static QTAds getInstance() {
        return QTAdsHolder.instance;
    }

    /**
     * isReady is volatile and written after activity, so a thread that reads isReady as true also
     * sees the activity.
     */
    public void init(Activity activity) {
        this.activity = activity;
        isReady = true;
    }

    /**
     * Valid only after init(). Before it, activity is null and this throws.
     */
    public ViewGroup getRootView() {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public AdPlatform getBannerAdPlatform() {
        return getAdPlatform(gdtBannerId, toutiaoBannerId, bannerShowed);
    }

    public AdPlatform getInterstitialAdPlatform() {
        return getAdPlatform(gdtInterstitialId, toutiaoInterstitialId, interstitialShowed);
    }

    public AdPlatform getNativeAdPlatform() {
        return getAdPlatform(gdtNativeId, toutiaoNativeId, nativeShowed);
    }

    public AdPlatform getSplashAdPlatform() {
        return getAdPlatform(gdtSplashId, toutiaoSplashId, splashShowed);
    }

    public AdPlatform getVideoAdPlatform() {
        return getAdPlatform(gdtVideoId, toutiaoVideoId, videoShowed);
    }

    /**
     * Of the platforms whose id is set, the one recorded fewest times; GDT on a tie, NO when
     * neither id is set.
     */
    private AdPlatform getAdPlatform(String gdtId, String toutiaoId, List<AdPlatform> showed) {
        // A null or empty id takes that platform out of the rotation, and its past entries no
        // longer matter.
        boolean hasGdt = gdtId != null && !gdtId.isEmpty();
        boolean hasTouTiao = toutiaoId != null && !toutiaoId.isEmpty();
        if (hasGdt && hasTouTiao) {
            // For example, [GDT, GDT, TouTiao] gives 2 > 1, so TouTiao. [GDT, TouTiao] is a tie,
            // so GDT.
            return Collections.frequency(showed, AdPlatform.GDT) <= Collections.frequency(showed, AdPlatform.TouTiao)
                    ? AdPlatform.GDT : AdPlatform.TouTiao;
        }
        return hasGdt ? AdPlatform.GDT : (hasTouTiao ? AdPlatform.TouTiao : AdPlatform.NO);
    }

    /**
     * Holder class: the instance is built on the first getInstance(), and class initialization
     * makes that thread-safe.
     */
    private static class QTAdsHolder {
        private static QTAds instance = new QTAds();
    }
}
