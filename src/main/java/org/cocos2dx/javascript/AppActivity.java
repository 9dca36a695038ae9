package org.cocos2dx.javascript;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.qt.ad.QTAds;
import com.qt.ad.QTAdsSplash;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: hands its context to DKUtils, asks for the runtime permissions of the ad
 * networks and of local notifications, readies the ad layer and shows a splash ad unless a
 * purchase turned them off.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate. The static bridge methods below dereference it, so they need onCreate to
     * have run.
     */
    private static AppActivity app = null;
    private PermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        DKUtils.setContext(this);
        // The ads are readied only from the listener, that is, once every permission is already
        // held or the user has answered.
        requestRuntimePermissions(new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS
        }, new PermissionListener() {
            public void onGranted() {
                QTAds.getInstance().init(AppActivity.this);
            }

            // A partial grant calls this before onDenied, so denied permissions still ready the
            // ads, even when the granted list is empty.
            public void onGranted(List<String> grantedPermission) {
                QTAds.getInstance().init(AppActivity.this);
            }

            public void onDenied(List<String> deniedPermission) {
                Log.d("QTAD", "Permissions denied " + deniedPermission);
            }
        });
    }

    /**
     * Runs at the start and each time the app comes back to the foreground; QTAdsSplash spaces
     * the splashes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag defaults to false, so a splash is offered on every resume until it is set.
        if (!DKUtils.sp.getBoolean("nosplash", false)) {
            QTAdsSplash.getInstance().show();
        }
    }

    /**
     * All granted: onGranted(); otherwise onGranted with the granted ones, then onDenied with the
     * rest, once the user has answered.
     */
    public void requestRuntimePermissions(String[] permissions, PermissionListener listener) {
        // Only the latest listener is kept, so a second request made before the answer replaces
        // the first one's listener.
        permissionListener = listener;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
        } else {
            // Only the missing permissions are asked for. The request code is not checked in the
            // result.
            requestPermissions(missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // For example, asking for three and getting [granted, denied, granted] gives onGranted
        // with the first and third, then onDenied with the second.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // A cancelled request gives empty arrays, and that takes this branch.
        if (denied.isEmpty()) {
            permissionListener.onGranted();
        } else {
            permissionListener.onGranted(granted);
            permissionListener.onDenied(denied);
        }
    }

    public static void ShowMessage(final String message) {
        // Posted to the UI thread, so this can be called from any thread.
        app.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void videoReward() {
        evalString("videoReward()");
    }

    public static void onPurchased(String productId) {
        evalString("onPurchased(\"" + productId + "\")");
    }

    /**
     * Hands a line of script to the game on the GL thread.
     */
    private static void evalString(final String script) {
        // Posted to the GL thread, where the script runs. This returns before the script has run.
        app.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
