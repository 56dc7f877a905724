/* Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): only the members MPA calls. */
package com.google.android.gms.ads;

/** a(): dismissed; b(AdError): failed to show; d(): shown. */
public abstract class FullScreenContentCallback {
    public void a() {
    }

    public void b(AdError adError) {
    }

    public void d() {
    }
}
