package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the TouTiao ad SDK's manager (the SDK is not here).
 */
public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
