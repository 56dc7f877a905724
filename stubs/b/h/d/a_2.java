/* Stand-in for androidx.core's permission check (ContextCompat), served only as an AAR elsewhere. */
package b.h.d;

import android.content.Context;
import android.os.Process;

public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
