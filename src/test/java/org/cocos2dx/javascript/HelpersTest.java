/*
 * Checks DKUtils helpers on a launched activity: best scores kept per key, the store link and
 * version, the share chooser, a stable device id, the clipboard and the formatting of a time given
 * in seconds.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private AppActivity activity;

    @Before
    public void launch() {
        activity = Screen.launch();
    }

    @Test
    public void theBestScoreIsTheHighestPerKey() {
        DKUtils.saveAndReportScore("level1", 30);
        DKUtils.saveAndReportScore("level1", 20);
        DKUtils.saveAndReportScore("level2", 5);
        assertEquals(30, DKUtils.getBestScore("level1"));
        assertEquals(5, DKUtils.getBestScore("level2"));
        // A key never saved reads as 0.
        assertEquals(0, DKUtils.getBestScore("unknown"));
    }

    @Test
    public void theStorePageIsTheAppsAndTheVersionTheManifests() {
        DKUtils.skipMarket();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link carries the app's package name.
        assertEquals("market://details?id=org.cocos2dx.javascript", market.getDataString());
        assertEquals("1.0.0", DKUtils.getVersion());
    }

    @Test
    public void shareOffersTheTextAsPlainText() {
        DKUtils.appShare("来挑战我的分数！");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("来挑战我的分数！", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deviceIdClipboardAndDate() {
        String id = DKUtils.getMobileId();
        // Parsing and printing back gives the same text only for a UUID in canonical form.
        assertEquals(id, UUID.fromString(id).toString());
        // A second call must return the same id.
        assertEquals(id, DKUtils.getMobileId());

        DKUtils.setClipboard("QT-2026");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QT-2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        TimeZone zone = TimeZone.getDefault();
        // Fixed to UTC so the expected text does not depend on the machine's zone; the old default
        // is put back afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 86400 + 3600 + 60 = 90060 seconds after the epoch is one day, one hour and one minute,
        // so 1970-01-02 and 01:01 on two lines.
        assertEquals("1970-01-02\n01:01", DKUtils.toSystemDate(86400 + 3600 + 60));
        TimeZone.setDefault(zone);
    }
}
