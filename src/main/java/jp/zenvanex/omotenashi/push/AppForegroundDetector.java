/*
 * Decides whether the app is currently visible to the user by running a chain of checks, any of
 * which can answer false. The checks run in this order: the lock screen is showing, the screen is
 * off or not interactive, and no foreground-importance process lists this package. On Lollipop and
 * later, passing those three is enough. Older releases also require the top running task's
 * activity to belong to this package.
 */
package jp.zenvanex.omotenashi.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import java.util.List;

/**
 * AppForegroundDetector check whether application is on foreground or not
 */

final class AppForegroundDetector {

    private AppForegroundDetector() {
    }

    /**
     * isAppForeground
     * @param context context
     * @return true if on foreground
     */
    static boolean isAppForeground(final Context context) {
        // A locked keyguard hides the app even when its process still holds foreground importance,
        // so this check comes first.
        if (((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
            return false;
        }
        if (isScreenOff(context)) {
            return false;
        }
        if (!isAppForegroundByProcess(context)) {
            return false;
        }
        // From Lollipop on, the process check is the final word, and the running-task query below
        // is only reached on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return isAppForegroundBeforeKitkat(context);
    }

    /**
     * get top activity for API before Kitkat
     * @param context context
     * @return true if on foreground
     */
    @SuppressWarnings("deprecation")
    private static boolean isAppForegroundBeforeKitkat(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList;
        try {
            // Only the single topmost task is requested; a SecurityException from the query is
            // treated as "not foreground" rather than propagated.
            taskInfoList = activityManager.getRunningTasks(1);
        } catch (SecurityException e) {
            return false;
        }
        // An empty task list means no activity is running, so there is nothing to compare against
        // the package name.
        if (taskInfoList.size() == 0) {
            // if this condition pre-met, activity is not started.
            return false;
        }

        // True only when the top task's top activity comes from this app's own package.
        return taskInfoList.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    private static boolean isAppForegroundByProcess(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A process counts only if it has foreground importance and its package list contains this
        // app's package; the first such match returns true.
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            // only processes with the foreground importance count
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String pkg : info.pkgList) {
                    if (pkg.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static boolean isScreenOff(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // KITKAT_WATCH is the level where isInteractive is available; older releases fall back to
        // isScreenOn, and the deprecation warning is suppressed for that branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return !powerManager.isInteractive();
        } else {
            return !powerManager.isScreenOn();
        }
    }

}
