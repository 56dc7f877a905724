/* Stand-in for androidx.core (served only as an AAR elsewhere): only the members MPA calls, handed on to the platform. */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    /** l small icon, h title, g text, i flag bits, f content intent, a and c build. */
    public static class Builder {
        private final Notification.Builder builder;
        private int flags;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder l(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder h(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder g(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder i(int flags) {
            this.flags |= flags;
            return this;
        }

        public Builder f(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification a() {
            Notification notification = builder.build();
            notification.flags |= flags;
            return notification;
        }

        public Notification c() {
            return a();
        }
    }
}
