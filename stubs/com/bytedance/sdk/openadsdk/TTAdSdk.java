package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the TouTiao ad SDK's entry point (the SDK is not here).
 */
public class TTAdSdk {

    private static final TTAdManager adManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
