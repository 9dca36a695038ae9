/*
 * Exercises the native ad through DKUtils: where it sits and that it goes on remove, that a hide
 * during loading still holds after arrival, that a failing network gives way to the other, that a
 * TouTiao ad fills the screen width, and that an answer arriving after a timeout is dropped while
 * the retry still shows.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.qt.ad.QTAds;
import com.qt.ad.QTAds.AdPlatform;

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
        // Cleared because QTAds outlives each test and its records decide the network.
        ads.nativeShowed.clear();
    }

    @After
    public void removeNative() {
        // Shown before removal, undoing any hide a test left on the shared native ad.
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
        // The padding depends on the measured height, so it is checked only once the ad has a
        // height.
        assertTrue(Screen.settle(() -> ad.getHeight() > 0 && container.getPaddingBottom() == 32 - ad.getHeight() / 2));

        DKUtils.nativeRemove();
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void aHideWhileLoadingWinsOverTheAdsArrival() throws InterruptedException {
        DKUtils.nativeLoad();
        // The hide comes before the ad arrives, and the container must still be INVISIBLE once it
        // has.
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

    @Test
    public void aTouTiaoAdIsAsWideAsTheScreen() {
        // One GDT record makes the counts 1 against 0, so TouTiao is picked.
        ads.nativeShowed.add(AdPlatform.GDT);// TouTiao's turn
        DKUtils.nativeLoad();
        Screen.pass(0);
        View ad = ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertTrue(Screen.describe(ad).contains("头条 原生广告"));
        assertEquals(root.getResources().getDisplayMetrics().widthPixels, ad.getLayoutParams().width);
    }

    @Test
    public void anAnswerAfterTheTimeoutIsIgnoredAndTheRetryShows() throws InterruptedException {
        // Short limits so the timeout and the retry both fall within the test's two-second sleep.
        ads.loadOverTime = 1;
        ads.waitDelayTime = 2;
        DKUtils.nativeLoad();// its timer runs out in a second
        Screen.pass(0);
        Thread game = new Thread(DKUtils::nativeLoad);// the game's thread asks again
        game.start();
        game.join();
        Thread.sleep(2000);
        Screen.pass(0);// the reload starts, the first timer times it out, then its answer comes
        // The late answer adds nothing to the root.
        assertEquals(0, root.getChildCount());
        assertTrue(Screen.settle(() -> root.getChildCount() == 1));
        // Put back to the QTAds defaults of 10 and 5 seconds, since the singleton keeps them for
        // later tests.
        ads.loadOverTime = 10;
        ads.waitDelayTime = 5;
    }
}
