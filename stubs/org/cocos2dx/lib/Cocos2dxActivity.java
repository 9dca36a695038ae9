package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine and its renderer are not here): it
 * draws no game, and with no GL surface the GL thread's queue is the main thread's.
 */
public class Cocos2dxActivity extends Activity {

    /**
     * This stub posts to the main thread, unlike Cocos2d-x, which queues the runnable on the GL
     * surface's render thread.
     */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
