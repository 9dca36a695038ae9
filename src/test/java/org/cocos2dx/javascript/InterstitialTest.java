/*
 * Walks an interstitial through DKUtils: a show with nothing loaded loads and then shows GDT, a
 * close records GDT and preloads the next, a show within interstitialWaitTime is ignored, and
 * after that time the preloaded TouTiao ad shows.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.qt.ad.QTAds;
import com.qt.ad.QTAds.AdPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Test
    public void showLoadsAndShowsClosePreloadsAndShowsAreSpaced() {
        QTAds ads = QTAds.getInstance();
        ViewGroup root = Screen.launchWithoutSplash();

        DKUtils.interstitialShow();// nothing loaded: loads, then shows on arrival
        Screen.pass(0);
        assertTrue(Screen.describe(root).contains("广点通 插屏广告"));

        // Pressing the close control ends the show; the GDT record then makes TouTiao the pick for
        // the preload.
        Screen.press(root, "关闭");
        Screen.pass(0);
        assertEquals(0, root.getChildCount());
        assertEquals(Arrays.asList(AdPlatform.GDT), ads.interstitialShowed);

        DKUtils.interstitialShow();// within interstitialWaitTime of the close
        Screen.pass(0);
        assertEquals(0, root.getChildCount());

        // One second past the spacing, so the next show is allowed.
        Screen.pass(ads.interstitialWaitTime + 1);
        ads.toutiaoInterstitialId = "refused";// no matter: the next one was preloaded at the close
        DKUtils.interstitialShow();// the preloaded one, from the other network
        Screen.pass(0);
        assertTrue(Screen.describe(root).contains("头条 插屏广告"));
        Screen.press(root, "关闭");
        // Both closes are recorded, in the order shown.
        assertEquals(Arrays.asList(AdPlatform.GDT, AdPlatform.TouTiao), ads.interstitialShowed);
        assertFalse(Screen.describe(root).contains("插屏广告"));
    }
}
