/*
 * Reads push settings once, at construction, from the app's manifest meta-data and exposes them
 * through package-private getters. The constructor fetches ApplicationInfo with GET_META_DATA
 * first, because every other field is derived from its metaData bundle. A missing launch activity
 * or a missing small icon makes construction throw; channel name, large icon and the sound,
 * vibrate and lights switches fall back to defaults. getDefaultNotificationOptions folds the three
 * switches into a Notification DEFAULT_* bitmask. The sender ID is not stored and is read from the
 * default FirebaseApp on each call.
 */
package jp.zenvanex.omotenashi.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;

import java.util.List;

import jp.zenvanex.omotenashi.core.InvalidSettingException;
import jp.zenvanex.omotenashi.core.OmoteLog;

/**
 * ConfigModel receives push configuration from AndroidManifest
 */
class ConfigModel {

    /**
     * The KEY_ constants are meta-data names looked up in the application's manifest entry.
     */
    private static final String KEY_LAUNCH_ACTIVITY = "OMOTENASHI_PUSH_LAUNCH_ACTIVITY";
    private static final String KEY_NOTIFICATION_SMALL_ICON = "OMOTENASHI_PUSH_NOTIFICATION_SMALLICON";
    private static final String KEY_NOTIFICATION_LARGE_ICON = "OMOTENASHI_PUSH_NOTIFICATION_LARGEICON";
    private static final String KEY_NOTIFICATION_CHANNEL_NAME = "OMOTENASHI_PUSH_NOTIFICATION_CHANNEL_NAME";
    /**
     * Fallback channel name, used when the channel-name meta-data is absent or is neither an
     * Integer nor a String.
     */
    private static final String NOTIFICATION_CHANNEL_DEFAULT_NAME = "Default";
    private static final String KEY_NOTIFICATION_ENABLE_SOUND = "OMOTENASHI_PUSH_NOTIFICATION_ENABLE_SOUND";
    private static final String KEY_NOTIFICATION_ENABLE_VIBRATE = "OMOTENASHI_PUSH_NOTIFICATION_ENABLE_VIBRATE";
    private static final String KEY_NOTIFICATION_ENABLE_LIGHTS = "OMOTENASHI_PUSH_NOTIFICATION_ENABLE_LIGHTS";

    private final String mLaunchActivity;
    private final String mNotificationTitle;
    private final int mNotificationSmallIcon;
    private final int mNotificationLargeIcon;
    private final String mNotificationChannelName;
    private final boolean mNotificationEnableSound;
    private final boolean mNotificationEnableVibrate;
    private final boolean mNotificationEnableLights;

    ConfigModel(final Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = getApplicationInfo(context, packageManager);

        // The notification title is the app's label as reported by PackageManager, not a meta-data
        // value.
        mNotificationTitle = packageManager.getApplicationLabel(applicationInfo).toString();
        mLaunchActivity = getLaunchActivityName(applicationInfo, packageManager, context.getPackageName());
        mNotificationSmallIcon = getNotificationSmallIcon(applicationInfo);
        mNotificationLargeIcon = getNotificationLargeIcon(applicationInfo);
        mNotificationEnableSound = getNotificationEnableSound(applicationInfo);
        mNotificationEnableVibrate = getNotificationEnableVibrate(applicationInfo);
        mNotificationEnableLights = getNotificationEnableLights(applicationInfo);
        mNotificationChannelName = getNotificationChannelNameFromManifest(context, applicationInfo);
    }

    /**
     * Failures are rethrown as IllegalStateException, so a ConfigModel never exists without
     * ApplicationInfo. Any failure other than NameNotFoundException gets its stack trace logged
     * first.
     */
    private ApplicationInfo getApplicationInfo(final Context context, final PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(String.format("Package (%s) not found.", context.getPackageName()));
        } catch (Exception e) {
            OmoteLog.printStackTrace(e);
            throw new IllegalStateException("PackageManager is dead");
        }
    }

    /**
     * An explicit meta-data class name wins outright. Otherwise this picks the first MAIN/LAUNCHER
     * activity that belongs to this package.
     */
    private String getLaunchActivityName(final ApplicationInfo applicationInfo, final PackageManager packageManager, final String packageName) {
        String activityFQCN = applicationInfo.metaData.getString(KEY_LAUNCH_ACTIVITY);
        if (activityFQCN != null) {
            return activityFQCN;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The query covers activities from every installed package that handles MAIN/LAUNCHER,
        // which is why each result is filtered by package name.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo r : resolveInfoList) {
            ActivityInfo info = r.activityInfo;
            if (packageName.equals(info.packageName)) {
                return info.name;
            }
        }
        // No launcher activity in this package means construction fails, because
        // AppLauncherActivity would have nothing to start.
        throw new IllegalStateException("Launch activity is not defined.");
    }

    private static String getNotificationChannelNameFromManifest(final Context context, final ApplicationInfo applicationInfo) {
        // The raw value is read with get() so the type can decide the handling: an Integer is
        // treated as a string resource id and resolved, and a String is used as is.
        Object val = applicationInfo.metaData.get(KEY_NOTIFICATION_CHANNEL_NAME);
        if (val instanceof Integer) {
            return context.getResources().getString((int) val);
        } else if (val instanceof String) {
            String defaultChannelName = (String) val;
            OmoteLog.i("set Notification channel : %s", defaultChannelName);
            return defaultChannelName;
        } else {
            OmoteLog.e("Notification channel name does not defined in resources. Using 'Default'");
            return NOTIFICATION_CHANNEL_DEFAULT_NAME;
        }
    }

    private boolean getNotificationEnableLights(final ApplicationInfo applicationInfo) {
        // Each of the three switches defaults to true, so an absent key leaves that notification
        // default enabled.
        return applicationInfo.metaData.getBoolean(KEY_NOTIFICATION_ENABLE_LIGHTS, true);
    }

    private boolean getNotificationEnableSound(final ApplicationInfo applicationInfo) {
        return applicationInfo.metaData.getBoolean(KEY_NOTIFICATION_ENABLE_SOUND, true);
    }

    private boolean getNotificationEnableVibrate(final ApplicationInfo applicationInfo) {
        return applicationInfo.metaData.getBoolean(KEY_NOTIFICATION_ENABLE_VIBRATE, true);
    }

    private int getNotificationLargeIcon(final ApplicationInfo applicationInfo) {
        // Resource id 0 is never valid, so 0, whether absent or explicitly set, means "use the
        // application icon".
        int id = applicationInfo.metaData.getInt(KEY_NOTIFICATION_LARGE_ICON, 0);
        if (id == 0) {
            // use app icon
            id = applicationInfo.icon;
        }
        return id;
    }

    private int getNotificationSmallIcon(final ApplicationInfo applicationInfo) {
        // The small icon is mandatory. containsKey is checked because getInt alone would silently
        // return 0 for a missing key.
        if (applicationInfo.metaData.containsKey(KEY_NOTIFICATION_SMALL_ICON)) {
            return applicationInfo.metaData.getInt(KEY_NOTIFICATION_SMALL_ICON);
        } else {
            throw new InvalidSettingException(KEY_NOTIFICATION_SMALL_ICON, "is not properly defined in AndroidManifest.xml");
        }
    }

    int getDefaultNotificationOptions() {
        // Starts from all three defaults and clears the disabled ones. For example, with sound
        // off: 1|2|4 = 7, then 7 & ~1 = 6, leaving vibrate and lights.
        int flags = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        if (!mNotificationEnableSound) {
            flags &= ~Notification.DEFAULT_SOUND;
        }
        if (!mNotificationEnableVibrate) {
            flags &= ~Notification.DEFAULT_VIBRATE;
        }
        if (!mNotificationEnableLights) {
            flags &= ~Notification.DEFAULT_LIGHTS;
        }
        return flags;
    }

    String getLaunchActivityName() {
        return mLaunchActivity;
    }

    String getNotificationChannelName() {
        return mNotificationChannelName;
    }

    int getNotificationLargeIcon() {
        return mNotificationLargeIcon;
    }

    int getNotificationSmallIcon() {
        return mNotificationSmallIcon;
    }

    String getNotificationTitle() {
        return mNotificationTitle;
    }

    /**
     * The sender ID is the project number of the Firebase options the push SDK was set up with.
     */
    String getSenderId() {
        // Depends on the default FirebaseApp having been initialized; FirebaseApp.getInstance
        // throws otherwise.
        return FirebaseApp.getInstance().getOptions().getGcmSenderId();
    }

}
