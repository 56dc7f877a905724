/* Stand-in for androidx.core (served only as an AAR elsewhere): only the members MPA calls, handed on to the platform. */
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below M this stub does nothing, while androidx still delivers a permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
