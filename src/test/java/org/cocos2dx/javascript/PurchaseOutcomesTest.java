/*
 * Drives two purchases through DKUtils.pay, setting Billing's outcome before each one. Billing
 * reads the outcome when buy is called and answers on the main looper, which pass(0) runs. A
 * cancel gives a toast and an interstitial. A payment calls the game, logs the charge and gives a
 * toast, and the next launch then shows no splash.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.qt.ad.QTAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOutcomesTest {

    @Test
    public void aCancelShowsAnInterstitialAndAPaymentRewardsAndEndsSplashes() {
        Screen.launch();
        Screen.pass(6);// the splash has come and gone
        ViewGroup root = QTAds.getInstance().getRootView();

        Billing.setOutcome(Billing.Outcome.CANCELLED);
        DKUtils.pay("gold");
        Screen.pass(0);
        assertEquals("取消支付！", ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.describe(root).contains("广点通 插屏广告"));

        Billing.setOutcome(Billing.Outcome.PAID);
        DKUtils.pay("gems");
        Screen.pass(0);
        assertEquals("onPurchased(\"gems\")", ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(0).msg);
        assertEquals("onChargeSuccess gems", ShadowLog.getLogsForTag("TalkingData").get(0).msg);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());

        // Waiting out splashShowWaitTime means the spacing between shows cannot be what keeps the
        // next launch's splash away.
        Screen.pass(QTAds.getInstance().splashShowWaitTime + 1);
        Screen.launch();// the next start
        Screen.pass(0);
        assertEquals(0, QTAds.getInstance().getRootView().getChildCount());
    }
}
