/*
 * Checks that loads requested several times give one ready video. Watching it to the end and
 * closing it calls videoReward() exactly once, and the close has already preloaded the next video.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.qt.ad.QTAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void aVideoWatchedToItsEndRewardsTheGameOnce() {
        QTAds ads = QTAds.getInstance();
        ViewGroup root = Screen.launchWithoutSplash();
        DKUtils.videoLoad();
        // Loads requested both before and after the first one answers still end in a single bridge
        // log, asserted below.
        DKUtils.videoLoad();
        Screen.pass(0);
        DKUtils.videoLoad();
        assertTrue(DKUtils.videoIsReady());

        DKUtils.videoShow();
        Screen.pass(0);
        assertTrue(Screen.describe(root).contains("广点通 激励视频"));
        // 16 s lets the video play to its end before 关闭, so the close earns the reward.
        Screen.pass(16);
        Screen.press(root, "关闭");
        Screen.pass(0);
        assertEquals("videoReward()", ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").size());
        assertFalse(Screen.describe(root).contains("激励视频"));

        ads.toutiaoVideoId = "refused";// no matter: the next one was preloaded at the close
        assertTrue(DKUtils.videoIsReady());
    }
}
