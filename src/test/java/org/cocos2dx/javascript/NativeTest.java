package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.qt.ad.QTAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {

    private QTAds ads;
    private ViewGroup root;

    @Before
    public void launch() {
        ads = QTAds.getInstance();
        root = Screen.launchWithoutSplash();
        ads.nativeShowed.clear();
    }

    @After
    public void removeNative() {
        DKUtils.nativeShow();
        DKUtils.nativeRemove();
    }

    @Test
    public void nativeShowsWithTheBridgesMarginAndGoes() throws InterruptedException {
        DKUtils.nativeLoad();
        Screen.pass(0);
        assertEquals(1, root.getChildCount());
        final ViewGroup container = (ViewGroup) root.getChildAt(0);
        assertTrue(Screen.describe(container).contains("广点通 原生广告"));
        // 320x470 screen: not long, so the margin is 7% of 470 = 32, less half the ad's height
        final View ad = container.getChildAt(0);
        assertTrue(Screen.settle(() -> ad.getHeight() > 0 && container.getPaddingBottom() == 32 - ad.getHeight() / 2));

        DKUtils.nativeRemove();
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void aHideWhileLoadingWinsOverTheAdsArrival() throws InterruptedException {
        DKUtils.nativeLoad();
        DKUtils.nativeHide();
        Screen.pass(0);
        final View container = root.getChildAt(0);
        assertTrue(Screen.settle(() -> container.getVisibility() == View.INVISIBLE));
        DKUtils.nativeShow();
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void aRefusedNetworkGivesWayToTheOtherOnTheRetry() throws InterruptedException {
        ads.waitDelayTime = 0;
        ads.gdtNativeId = "refused";
        DKUtils.nativeLoad();
        assertTrue(Screen.settle(() -> Screen.describe(root).contains("头条 原生广告")));
        ads.gdtNativeId = "1000000003";
    }
}
