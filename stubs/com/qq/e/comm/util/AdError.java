package com.qq.e.comm.util;

/**
 * Stand-in for the GDT ad SDK's error (the SDK is not here).
 */
public class AdError {

    /** The stand-ins' codes: no ad for the placement, and a video kept past its expiry. */
    public static final int NO_FILL = 5004;
    public static final int EXPIRED = 5012;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMsg;
    }
}
