package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the TouTiao ad SDK's constants (the SDK is not here).
 */
public class TTAdConstant {

    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
