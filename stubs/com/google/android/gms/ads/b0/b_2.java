/* Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): only the members MPA calls. */
package com.google.android.gms.ads.b0;

import com.google.android.gms.ads.LoadAdError;

/** Interstitial load callback: a(LoadAdError) failed, b(a_2) loaded. */
public abstract class b_2 {
    public void a(LoadAdError loadAdError) {
    }

    public void b(a_2 ad) {
    }
}
