/*
 * Stand-in for AndroidX's NotificationManagerCompat under the obfuscated name k_2 (AndroidX is not
 * served here): the members the SDK looks up by reflection, handed on to NotificationManager.
 */
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class k_2 {

    /** Read by its one caller and not used. */
    public static final int a;

    static {
        a = NotificationManager.IMPORTANCE_UNSPECIFIED;
    }

    private final NotificationManager mManager;

    private k_2(NotificationManager manager) {
        mManager = manager;
    }

    public static k_2 from(Context context) {
        return new k_2((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public boolean areNotificationsEnabled() {
        return mManager.areNotificationsEnabled();
    }
}
