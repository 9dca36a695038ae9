package com.qq.e.ads.nativ;

/**
 * Stand-in for the GDT ad SDK's ad size (the SDK is not here). The two special sizes are the
 * layout's match-parent and wrap-content.
 */
public class ADSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
