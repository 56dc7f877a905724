/* Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): only the members MPA calls. */
package com.google.android.gms.ads.b0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Interstitial ad. a(...) loads one and hands it over on the main thread; d(Activity) shows it,
 * and the callback set with b(...) hears, posted, that it was shown and then dismissed.
 */
public class a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    public static void a(Context context, String adUnitId, AdRequest request, final b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loadCallback.b(new a_2());
            }
        });
    }

    public void b(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        handler.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.d();
                    callback.a();
                }
            }
        });
    }
}
