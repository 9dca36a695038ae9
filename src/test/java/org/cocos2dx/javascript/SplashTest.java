/*
 * Walks one splash sequence. The first launch shows the GDT splash, which 关闭 removes, and a show
 * within splashShowWaitTime is ignored. A later show brings the TouTiao splash, which leaves after
 * its 5 s, and a container removed before its load answers leaves the root empty.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qt.ad.QTAds;
import com.qt.ad.QTAdsSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashGoesWhenSkippedOrEndedAndShowsAreSpaced() {
        Screen.launch();// shows the first splash
        ViewGroup root = QTAds.getInstance().getRootView();
        Screen.pass(0);
        assertTrue(root.getChildAt(0) instanceof RelativeLayout);
        assertTrue(Screen.describe(root.getChildAt(0)).contains("广点通 开屏广告"));

        Screen.press(root, "关闭");// skipped
        assertEquals(0, root.getChildCount());

        QTAdsSplash.getInstance().show();// within splashShowWaitTime
        Screen.pass(0);
        assertEquals(0, root.getChildCount());

        Screen.pass(QTAds.getInstance().splashShowWaitTime + 1);
        QTAdsSplash.getInstance().show();
        Screen.pass(0);
        assertTrue(Screen.describe(root).contains("头条 开屏广告"));
        // TTSplashAd stays SHOW_MILLIS = 5000 ms on screen, so 5 s lets it time over and remove
        // itself.
        Screen.pass(5);// ended
        assertEquals(0, root.getChildCount());

        Screen.pass(QTAds.getInstance().splashShowWaitTime + 1);
        QTAds.getInstance().gdtSplashId = "";
        QTAdsSplash.getInstance().show();
        // The container goes before pass(0) runs the pending load, so the root still holds no view
        // afterwards.
        QTAdsSplash.getInstance().removeContainer();// gone, as after the load timeout
        Screen.pass(0);// then the TouTiao splash comes
        assertEquals(0, root.getChildCount());
    }
}
