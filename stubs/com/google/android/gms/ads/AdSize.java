/* Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): only the members MPA calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size; the adaptive size is made for a width in dp. */
public class AdSize {
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /**
     * This keeps only the width; the real method also derives a height.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
