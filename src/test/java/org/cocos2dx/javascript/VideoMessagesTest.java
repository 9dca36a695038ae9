/*
 * Checks the three failure messages for videos and that none of them pays a reward. They cover
 * showing with nothing loaded, closing early, and showing an ad kept too long, and the bridge log
 * stays empty throughout.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoMessagesTest {

    @Test
    public void notReadySkippedAndFailedVideosShowTheirMessagesAndNoReward() {
        ViewGroup root = Screen.launchWithoutSplash();

        DKUtils.videoShow();// nothing loaded: says so and starts a load
        assertEquals("没有视频可供观看！", ShadowToast.getTextOfLatestToast());
        assertFalse(DKUtils.videoIsReady());
        Screen.pass(0);
        assertTrue(DKUtils.videoIsReady());

        DKUtils.videoShow();
        // Only 5 s in, the press below ends the video before it has earned its reward.
        Screen.pass(5);
        Screen.press(root, "关闭");// before the end
        assertEquals("跳过视频，不能获得奖励！", ShadowToast.getTextOfLatestToast());

        // 31 × 60 = 1860 s, more than the 30 minutes after which a loaded video can no longer
        // play.
        Screen.pass(31 * 60);// the preloaded video expires
        DKUtils.videoShow();
        Screen.pass(0);
        assertEquals("视频播放出错了！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").isEmpty());
    }
}
