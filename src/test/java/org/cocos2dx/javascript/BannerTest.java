/*
 * Drives the banner through DKUtils against the launched activity's root view: one load shows a
 * GDT banner anchored at the bottom, hide and show toggle its visibility, a second load too soon
 * is dropped, and after a remove the next banner comes from TouTiao. It also checks that a failing
 * network hands over to the other on the retry and that with no ids nothing is requested.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qt.ad.QTAds;
import com.qt.ad.QTAds.AdPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private QTAds ads;
    private ViewGroup root;

    @Before
    public void launch() {
        ads = QTAds.getInstance();
        root = Screen.launchWithoutSplash();
        // QTAds is a process-wide singleton, so records left by other tests would otherwise change
        // whose turn it is.
        ads.bannerShowed.clear();
    }

    @After
    public void removeBanner() {
        DKUtils.bannerRemove();
    }

    @Test
    public void bannerShowsAtTheBottomHidesShowsGoesAndTakesTurns() {
        DKUtils.bannerLoad();
        Screen.pass(0);
        assertEquals(1, root.getChildCount());
        RelativeLayout container = (RelativeLayout) root.getChildAt(0);
        // Only the vertical gravity bits are compared, so any horizontal gravity does not matter.
        assertEquals(Gravity.BOTTOM, container.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertTrue(Screen.describe(container).contains("广点通 横幅广告"));

        DKUtils.bannerHide();
        assertEquals(View.INVISIBLE, container.getVisibility());
        DKUtils.bannerShow();
        assertEquals(View.VISIBLE, container.getVisibility());

        DKUtils.bannerLoad();// within bannerLoadWaitTime: dropped
        Screen.pass(0);
        assertSame(container, root.getChildAt(0));
        assertEquals(1, root.getChildCount());

        DKUtils.bannerRemove();
        assertEquals(0, root.getChildCount());
        // After GDT's one record the counts are 1 against 0, so TouTiao is picked.
        DKUtils.bannerLoad();// after a remove it goes through, on the other network
        Screen.pass(0);
        assertTrue(Screen.describe(root).contains("头条 横幅广告"));
        assertEquals(Arrays.asList(AdPlatform.GDT, AdPlatform.TouTiao), ads.bannerShowed);
    }

    @Test
    public void aRefusedNetworkGivesWayToTheOtherOnTheRetry() throws InterruptedException {
        // A zero delay lets the retry follow the failure at once.
        ads.waitDelayTime = 0;
        ads.gdtBannerId = "refused";
        DKUtils.bannerLoad();
        assertTrue(Screen.settle(() -> Screen.describe(root).contains("头条 横幅广告")));
        assertEquals(Arrays.asList(AdPlatform.GDT, AdPlatform.TouTiao), ads.bannerShowed);
        // Ids are restored by hand because the singleton keeps them for later tests.
        ads.gdtBannerId = "1000000001";
    }

    @Test
    public void withNoIdsNothingIsRequested() {
        ads.gdtBannerId = "";
        ads.toutiaoBannerId = "";
        assertEquals(AdPlatform.NO, ads.getBannerAdPlatform());
        DKUtils.bannerLoad();
        Screen.pass(1);
        assertEquals(0, root.getChildCount());
        assertTrue(ads.bannerShowed.isEmpty());
        ads.gdtBannerId = "1000000001";
        ads.toutiaoBannerId = "2000000001";
    }
}
