/* Stand-in for the ad SDK, which is not served: only the members the app calls. No network. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** A standard banner's height, in dp. */
    private static final int BANNER_HEIGHT = 50;

    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /** A banner as wide as asked, in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(BANNER_HEIGHT * context.getResources().getDisplayMetrics().density);
    }
}
