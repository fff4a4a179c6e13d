/*
 * Static helpers for building requests: parameter constants, the app's version name, the current
 * time as a formatted string, and the notification permission state as either an int code or a
 * name. Both status getters share getNotificationsStatus. It tries AndroidX
 * NotificationManagerCompat through reflection, falls back to the platform NotificationManager,
 * and reports UNKNOWN if both fail. All lookups read the Context from Component, so
 * Component.setUp must have run first.
 */
package jp.zenvanex.omotenashi.core;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("JavaDoc")
abstract class ApiUtil {
    /**
     * REQUESTに含まれる<parameter_name>で使用されるConst　プッシュ通知の可否
     */
    static final String PARAM_NOTIFICATION_STATUS = "notificationStatus";
    /**
     * Matches the -2 that getNotificationsStatusInt returns for UNKNOWN.
     */
    static final String PARAM_NOTIFICATION_DEFAULT = "-2";
    /**
     * REQUESTに含まれる<parameter_name>で使用されるConst　IDタイプ
     */
    static final String PARAM_ID = "ID";
    static final String REQUEST_KEY_IS_SANDBOX = "IS_SANDBOX";
    /**
     * REQUESTに含まれる<parameter_name>で使用されるConst　イベントID
     */
    static final String REQUEST_KEY_EVENT_ID = "EVENT_ID";
    /**
     * 端末のハッシュ
     */
    static final String DEVICE_INFO_HASH = "";
    static final String STABLE_INSTALL_ID = "AA0000000000";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    static String getAppVersion() {
        // This line sits outside the try, so a missing Component.setUp surfaces as
        // IllegalStateException rather than as an empty string.
        final Context context = Component.getInstance().getContext();
        final PackageManager packageManager = context.getPackageManager();
        String versionName = "";

        // Any lookup failure is logged and leaves versionName as the empty string.
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            OmoteLog.printStackTrace(exception);
        } catch (Exception exception) {
            OmoteLog.printStackTrace(exception);
        }

        return versionName;
    }

    private static NotificationStatus getNotificationsStatus() {
        final Context context = Component.getInstance().getContext();
        NotificationStatus result;

        // Each tier throws rather than returning a sentinel, and the nested catches choose the
        // fallback: AndroidX first, then the platform service, then UNKNOWN.
        try {
            result = getNotificationsStatusByAndroidX(context);
        } catch (Exception e1) {
            OmoteLog.d("use NotificationManager");

            try {
                result = getNotificationsStatusWithoutAndroidX(context);
            } catch (Exception e2) {
                result = NotificationStatus.UNKNOWN;
            }
        }

        return result;
    }

    private static NotificationStatus getNotificationsStatusByAndroidX(Context context)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            // AndroidX の NotificationManagerCompat をリフレクションで利用する
            Class<?> notificationManagerClass = NotificationManagerCompat.class;

            // Both methods are looked up by name at run time. Any reflection failure, or a null
            // result on unboxing, is logged and rethrown so that getNotificationsStatus can try
            // the platform service.
            final Method from = notificationManagerClass.getMethod("from", Context.class);
            Object notificationManagerCompatInstance = from.invoke(null, context);

            final Method areNotificationsEnabled = notificationManagerClass.getMethod("areNotificationsEnabled");
            boolean isEnabled = (Boolean) areNotificationsEnabled.invoke(notificationManagerCompatInstance);

            OmoteLog.d("use AndroidX NotificationManagerCompat");
            if (isEnabled) {
                OmoteLog.d("Notification Authorized");
                return NotificationStatus.AUTHORIZED;
            } else {
                OmoteLog.d("Notification Denied");
                return NotificationStatus.DENIED;
            }
        } catch (Exception e) {
            OmoteLog.e("can not use NotificationManagerCompat");
            throw e;
        }
    }

    /**
     * getNotificationsStatus yields only AUTHORIZED, DENIED or UNKNOWN, so this returns 8, 0 or
     * -2; the other cases map to -1, 2 and 1.
     */
    static Integer getNotificationsStatusInt() {
        Integer status;
        switch (getNotificationsStatus()) {
            case NOT_DETERMINED:
                status = -1;
                break;
            case DENIED:
                status = 0;
                break;
            case AUTHORIZED:
                status = 8;
                break;
            case PROVISIONAL:
                status = 2;
                break;
            case EPHEMERAL:
                status = 1;
                break;
            default:
                status = -2;
        }
        return status;
    }

    /**
     * Same mapping as getNotificationsStatusInt but as names, so a denied state gives "Denied" and
     * an unresolved one gives "Unknown".
     */
    static String getNotificationsStatusString() {
        String status;
        switch (getNotificationsStatus()) {
            case NOT_DETERMINED:
                status = "NotDetermined";
                break;
            case DENIED:
                status = "Denied";
                break;
            case AUTHORIZED:
                status = "Authorized";
                break;
            case PROVISIONAL:
                status = "Provisional";
                break;
            case EPHEMERAL:
                status = "Ephemeral";
                break;
            default:
                status = "Unknown";
        }
        return status;
    }

    private static NotificationStatus getNotificationsStatusWithoutAndroidX(Context context) throws Exception {
        // NotificationManager.areNotificationsEnabled exists only from API 24 (N), so below that
        // this tier throws and the caller reports UNKNOWN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            OmoteLog.e("OS version is less than 24");
            throw new Exception();
        } else {
            // A null service raises NullPointerException, and the caller's catch also turns that
            // into UNKNOWN.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.areNotificationsEnabled()) {
                OmoteLog.d("Notification Authorized");
                return NotificationStatus.AUTHORIZED;
            } else {
                OmoteLog.d("Notification Denied");
                return NotificationStatus.DENIED;
            }
        }
    }

    static String now() {
        // A fresh SimpleDateFormat is built per call because instances are not thread-safe.
        // Locale.US keeps the digits ASCII, and the time is shown in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Calendar calendar = Calendar.getInstance();
        Date nowDate = calendar.getTime();
        return sdf.format(nowDate);
    }

    private enum NotificationStatus {
        UNKNOWN,
        NOT_DETERMINED,
        DENIED,
        AUTHORIZED,
        PROVISIONAL,
        EPHEMERAL
    }
}
