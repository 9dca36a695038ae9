package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Stand-in for TalkingData's analytics (the SDK is not here): logs what it is told.
 */
public class TDGAVirtualCurrency {

    public static void onChargeSuccess(String orderId) {
        Log.i("TalkingData", "onChargeSuccess " + orderId);
    }
}
