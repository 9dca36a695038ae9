package org.cocos2dx.javascript;

import com.qt.ad.QTAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, outside the test run (mvn -q test-compile exec:exec): launches AppActivity under
 * Robolectric as Android would, with the permissions granted, and prints what the screen holds
 * each second while the splash ad comes and goes.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Screen.launch();
        // Seconds 0 to 6 give seven snapshots, which reach past the 5-second splash.
        for (int second = 0; second <= 6; second++) {
            System.out.println("--- " + second + " s\n" + Screen.describe(QTAds.getInstance().getRootView()));
            Screen.pass(1);
        }
    }
}
