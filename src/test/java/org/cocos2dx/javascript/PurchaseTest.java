/*
 * Checks a purchase under Billing's default UNPAID outcome. Once pass(0) runs the posted answer,
 * the player sees the failure toast and an interstitial, and the game's bridge is never called.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void anUnpaidPurchaseSaysSoAndShowsAnInterstitial() {
        ViewGroup root = Screen.launchWithoutSplash();
        DKUtils.pay("gold");
        Screen.pass(0);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.describe(root).contains("广点通 插屏广告"));
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").isEmpty());
    }
}
