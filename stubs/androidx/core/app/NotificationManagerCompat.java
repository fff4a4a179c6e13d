/*
 * Stand-in for AndroidX's NotificationManagerCompat (AndroidX is not served here): the members the
 * SDK looks up by reflection, handed on to NotificationManager.
 */
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {

    private final NotificationManager mManager;

    private NotificationManagerCompat(NotificationManager manager) {
        mManager = manager;
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public boolean areNotificationsEnabled() {
        // Needs API 24, unlike the library's fallback.
        return mManager.areNotificationsEnabled();
    }
}
