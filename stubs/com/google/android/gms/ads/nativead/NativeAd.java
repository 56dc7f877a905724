/* Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): only the members MPA calls. */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * A native ad. The stand-in's ads have no assets: b() advertiser, c() body, d() call to action,
 * e() headline, f() icon, g() price, h() star rating and i() store are all null.
 */
public class NativeAd {
    public void a() {
    }

    public String b() {
        return null;
    }

    public String c() {
        return null;
    }

    public String d() {
        return null;
    }

    public String e() {
        return null;
    }

    public Image f() {
        return null;
    }

    public String g() {
        return null;
    }

    public Double h() {
        return null;
    }

    public String i() {
        return null;
    }

    public abstract static class Image {
        public abstract Drawable a();
    }

    public interface OnNativeAdLoadedListener {
        void a(NativeAd nativeAd);
    }
}
