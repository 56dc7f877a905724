/* Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): only the members MPA calls. */
package com.google.android.gms.ads;

/** Told when a load fails. */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
