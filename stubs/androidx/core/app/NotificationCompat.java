/* Stand-in for androidx.core (served only as an AAR elsewhere): only the members MPA calls, handed on to the platform. */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    /** i(int) adds notification flag bits; the other members are androidx.core's own. */
    public static class Builder {
        private final Notification.Builder builder;
        private int flags;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder i(int flags) {
            this.flags |= flags;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            Notification notification = builder.build();
            notification.flags |= flags;
            return notification;
        }

        public Notification getNotification() {
            return build();
        }
    }
}
