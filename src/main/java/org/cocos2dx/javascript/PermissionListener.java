/*
 * Callback interface: one bare grant notice, plus granted and denied permission lists.
 */
package org.cocos2dx.javascript;

import java.util.List;

public interface PermissionListener {
    void onGranted();
    void onGranted(List<String> grantedPermission);
    void onDenied(List<String> deniedPermission);
}
