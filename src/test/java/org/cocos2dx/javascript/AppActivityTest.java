/*
 * Launches AppActivity under Robolectric and checks that starting readies QTAds with this
 * activity, that a splash ad appears and later leaves the root unless the "nosplash" flag is set,
 * and that the ads are readied even when one permission is denied.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qt.ad.QTAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startReadiesTheAdsAndShowsTheSplashUntilItEnds() {
        AppActivity activity = Screen.launch();
        assertTrue(QTAds.getInstance().isReady);
        assertEquals(activity, QTAds.getInstance().activity);
        Screen.pass(0);
        assertTrue(Screen.describe(QTAds.getInstance().getRootView()).contains("广点通 开屏广告"));
        Screen.pass(6);
        assertEquals(0, QTAds.getInstance().getRootView().getChildCount());
    }

    @Test
    public void noSplashOnceTheFlagIsSet() {
        // Written to the UserInfo preferences before launch, so onResume already finds the flag
        // and shows no splash.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
                .edit().putBoolean("nosplash", true).commit();
        Screen.launch();
        Screen.pass(1);
        assertEquals(0, QTAds.getInstance().getRootView().getChildCount());
    }

    @Test
    public void deniedPermissionsStillReadyTheAds() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        // Nothing has been granted yet, so the request is still pending and QTAds has not been
        // given this activity.
        assertFalse(QTAds.getInstance().activity == activity);
        // One denial still goes through onGranted(granted), which calls QTAds.init.
        activity.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(activity, QTAds.getInstance().activity);
    }
}
