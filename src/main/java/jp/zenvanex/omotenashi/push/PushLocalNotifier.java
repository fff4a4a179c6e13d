/*
 * Builds and posts the system notification for one local notification. The constructor wraps the
 * model in a NotifierUtility and parses the notification id string to an int. If parsing fails,
 * the utility stays null and show() only logs. show() applies icons, title, text, defaults,
 * auto-cancel, the tap intent, the big-text style and the channel. notify() then posts the result
 * under the parsed id, which replaces any shown notification with the same id.
 */
package jp.zenvanex.omotenashi.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.zenvanex.omotenashi.core.OmoteLog;

/**
 * <p>
 *     Push Local Notifier.
 * </p>
 */
class PushLocalNotifier {

    /**
     * Null when the notification id could not be parsed; show() checks this before any use.
     */
    private NotifierUtility _notifierUtility;

    /**
     * <p>
     *     Construct Local Notifier.
     * </p>
     *
     * @param context application context
     * @param data    push local notification data model
     * @param intent  corresponding intent
     */
    public PushLocalNotifier(final Context context, PushLocalDataModel data, final Intent intent) {
        try {
            // For example, the id "42" gives 42, while "" or "abc" throws and leaves
            // _notifierUtility null.
            _notifierUtility = new NotifierUtility(context, data.getTitle(), data.getMessage(),
                    Integer.parseInt(data.getNotificationId()), data.getImagePath(), intent);
        } catch (NumberFormatException e) {
            OmoteLog.e("Notification ID should be an integer: %s", data.getNotificationId());
        }
    }

    /**
     * <p>
     *     Do notification
     * </p>
     *
     * @param builder builder
     */
    private void notify(final Notification.Builder builder) {
        NotificationManager manager = _notifierUtility.getManager();
        // getSystemService can return null, so the notification is skipped rather than crashing.
        if (manager == null) {
            OmoteLog.e("notificationManager is null");
            return;
        }

        manager.notify(_notifierUtility.getNotificationId(), builder.build());
    }

    /**
     * <p>
     *     Show Builder
     * </p>
     *
     * @param config configration model
     */
    public void show(final ConfigModel config) {
        if (_notifierUtility == null) {
            OmoteLog.e("_notifierUtility is null");
            return;
        }

        Notification.Builder builder = _notifierUtility.createBuilder();
        builder.setSmallIcon(config.getNotificationSmallIcon());
        // The ticker uses the configured title, not the message's own title.
        builder.setTicker(config.getNotificationTitle());

        _notifierUtility.setLargeIcon(config, builder);
        // Uses the message title, falling back to the configured title when it is empty.
        _notifierUtility.setMessageTitle(config, builder);
        builder.setContentText(_notifierUtility.getMessageText());

        _notifierUtility.setDefaults(config, builder);

        builder.setAutoCancel(true);
        _notifierUtility.setContentIntent(builder);

        // Lets the full message text show when the notification is expanded; it replaces any style
        // set earlier on this builder.
        _notifierUtility.setBigTextStyle(builder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotifierUtility.PRIMARY_CHANNEL);
        }

        // The timestamp shows the display time, not the scheduled time.
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);

        notify(builder);
    }
}
