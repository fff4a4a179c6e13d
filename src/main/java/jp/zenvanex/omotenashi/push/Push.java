package jp.zenvanex.omotenashi.push;

import android.content.Context;

import com.google.firebase.FirebaseOptions;

import java.util.Calendar;

/**
 * Public class that will be used by developpers.
 *
 * <p>
 *     This class has only static functions.
 * </p>
 */
public class Push {
    /**
     * <p>
     *     cancelAllLocalNotification
     * </p>
     *
     * @param context application context
     */
    public static void cancelAllLocalNotification(final Context context) {
        // Every public method delegates to the PushInternal singleton. This class holds no state
        // of its own.
        PushInternal.getInstance().cancelAllLocalNotification(context);
    }

    /**
     * <p>
     *     cancelLocalNotification
     * </p>
     *
     * @param context application context
     * @param id Local Notification ID
     * @return success
     */
    public static boolean cancelLocalNotification(final Context context, final String id) {
        return PushInternal.getInstance().cancelLocalNotification(context, id);
    }

    /**
     * <p>
     *     Initialize the Push SDK
     * </p>
     *
     * @param context    application context
     * @param options    Firebase Option
     * @param pushCallback Callback
     */
    public static void initialize(final Context context, final FirebaseOptions options, final PushCallback pushCallback) {
        PushInternal.getInstance().initialize(context, options, pushCallback);
    }

    /**
     * <p>
     *     isRemoteNotificationEnabled
     * </p>
     *
     * @param context application context
     * @return isEnabled
     */
    public static boolean isRemoteNotificationEnabled(final Context context) {
        return PushInternal.getInstance().isRemoteNotificationEnabled(context);
    }

    /**
     * <p>
     *     Process Intent by PushCallback
     * </p>
     *
     * @param context application context
     */
    public static void processIntent(final Context context) {
        PushInternal.getInstance().processIntent(context);
    }

    /**
     * <p>
     *     schedule Local Notification
     * </p>
     *
     * @param context application context
     * @param id id
     * @param message message
     * @param delay delay(ms)
     * @param title title
     * @param priority priority
     * @param notificationID notification ID
     * @param imagePath imagePath
     * @param extra extra data
     */
    public static void scheduleLocalNotification(Context context, String id, String message, final long delay,
            String title, LocalNotificationPriority priority, int notificationID,
            String imagePath, String extra) {
        Calendar calendar = Calendar.getInstance();
        // The delay is truncated to whole seconds: 1500 ms gives 1, and anything under 1000 ms
        // gives 0. The int cast also wraps delays above about 24.8 days, which is
        // Integer.MAX_VALUE seconds.
        calendar.add(Calendar.SECOND, (int) (delay / 1000));
        PushInternal.getInstance().scheduleLocalNotification(context, id, message, calendar, title, priority, notificationID, imagePath, extra);
    }

    /**
     * <p>
     *     schedule Local Notification
     * </p>
     *
     * @param context application context
     * @param id id
     * @param message message
     * @param calendar Calendar
     * @param title title
     * @param priority priority
     * @param notificationID notification ID
     * @param imagePath imagePath
     * @param extra extra data
     */
    public static void scheduleLocalNotification(Context context, String id, String message, final Calendar calendar,
            String title, LocalNotificationPriority priority, int notificationID,
            String imagePath, String extra) {
        // The calendar is passed through as given. The delay overload builds one from the current
        // time.
        PushInternal.getInstance().scheduleLocalNotification(context, id, message, calendar, title, priority, notificationID, imagePath, extra);
    }

    /**
     * <p>
     *     send Is Enable Push
     * </p>
     *
     * @param context application context
     * @param isEnable whether push is enabled
     */
    public static void sendIsEnablePush(final Context context, final boolean isEnable) {
        PushInternal.getInstance().sendIsEnablePush(context, isEnable);
    }

    /**
     * <p>
     *     send Uid And Token
     * </p>
     *
     * @param context application context
     * @param uid uid
     * @param token token
     */
    public static void sendUidAndToken(final Context context, final String uid, final String token) {
        PushInternal.getInstance().sendUidAndToken(context, uid, token);
    }

    /**
     * <p>
     *     set Notifications Enabled
     * </p>
     *
     * @param context application context
     * @param enabled isNotificationsEnabled
     */
    public static void setNotificationsEnabled(final Context context, final boolean enabled) {
        PushInternal.getInstance().setNotificationsEnabled(context, enabled);
    }

    /**
     * <p>
     *     Start Push.
     * </p>
     *
     * @param context application context
     * @param token   String token
     */
    public static void startPush(Context context, String token) {
        PushInternal.getInstance().startPush(context, token);
    }

    /**
     * <p>
     *     update Country
     * </p>
     *
     * @param context application context
     * @param countryCode country code
     */
    public static void updateCountry(final Context context, final String countryCode) {
        PushInternal.getInstance().updateCountry(context, countryCode);
    }
}
