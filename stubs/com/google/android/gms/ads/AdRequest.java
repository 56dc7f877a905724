/* Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): only the members MPA calls. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
