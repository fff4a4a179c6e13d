package jp.zenvanex.omotenashi.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import jp.zenvanex.omotenashi.core.OmoteLog;

/**
 * <p>Notifier class that notifies push messages from the remote server.</p>
 */
class PushRemoteNotifier {

    // Push data model sent by the remote server
    private final PushRemoteDataModel _model;

    // Helper class associated with the notifier
    // If a notification id is invalid, _notifierUtility is null.
    private NotifierUtility _notifierUtility;

    /**
     *
     * @param context Context.
     * @param model Data model.
     * @param intent Intent.
     */
    public PushRemoteNotifier(final Context context, final PushRemoteDataModel model, final Intent intent) {
        // The model is kept even when the id fails to parse, but show() then does nothing because
        // _notifierUtility stays null.
        _model = model;

        try {
            // The notification id must parse as a decimal int; a non-numeric or overflowing value
            // throws NumberFormatException and leaves _notifierUtility null.
            _notifierUtility = new NotifierUtility(context, null, model.getMessage(),
                    Integer.parseInt(model.getNotificationId()), null, intent);
        } catch (NumberFormatException ex) {
            OmoteLog.e("Notification ID should be an integer: %s", model.getNotificationId());
        }
    }

    private String getCategoryValue(final PushRemoteDataModel.CategoryType type) {
        // Below this SDK level no category is returned, matching the guard in setCategory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        if (type == null) {
            return null;
        }

        // Only PROMO and SOCIAL map to a category string; any other value yields null and no
        // category is set.
        switch (type) {
            case PROMO:
                return Notification.CATEGORY_PROMO;
            case SOCIAL:
                return Notification.CATEGORY_SOCIAL;
            default:
                return null;
        }
    }

    private int getPriorityValue(final PushRemoteDataModel.PriorityType type) {
        // From this SDK level on, priority is not set per notification, so 0 is returned and
        // setPriority skips the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return 0;
        }
        if (type == null) {
            return 0;
        }

        // Values other than HIGH and LOW fall back to 0, the default priority.
        switch (type) {
            case HIGH:
                return Notification.PRIORITY_HIGH;
            case LOW:
                return Notification.PRIORITY_LOW;
            default:
                return 0;
        }
    }

    private void setCategory(final PushRemoteDataModel model, final Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String category = getCategoryValue(model.getCategory());
            if (category != null) {
                builder.setCategory(category);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setPriority(final PushRemoteDataModel model, final Notification.Builder builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(this.getPriorityValue(model.getPriority()));
        }
    }

    /**
     * Creates and shows a notification using the given notification builder.
     *
     * @param builder Notification builder.
     * @param model Data model.
     */
    private void notify(final Notification.Builder builder, final PushRemoteDataModel model) {
        // Called only from show(), after the null check on _notifierUtility.
        final NotificationManager notificationManager = _notifierUtility.getManager();
        if (notificationManager == null) {
            OmoteLog.e("notificationManager is null");
            return;
        }

        // On API 26 and later a notification without a channel id is not shown, so the "default"
        // channel is set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotifierUtility.PRIMARY_CHANNEL);
        }

        // With a large image the notification is posted only after the download finishes; without
        // one it is posted at once with big text style.
        if (model.getLargeImageUrl() != null) {
            new UtilImageLoader(new UtilImageLoader.CyPushImageLoaderCallback() {
                @Override
                public void callback(final Bitmap bitmap) {
                    // The bitmap may be null when the download or decode failed; the notification
                    // is still posted.
                    _notifierUtility.setBigPictureStyle(builder, bitmap);
                    notificationManager.notify(_notifierUtility.getNotificationId(), builder.build());
                }
            }).loadAsync(model.getLargeImageUrl());
        } else {
            // The timestamp is shown only on this path; the image path does not set it.
            _notifierUtility.setBigTextStyle(builder);
            builder.setWhen(System.currentTimeMillis());
            builder.setShowWhen(true);
            notificationManager.notify(_notifierUtility.getNotificationId(), builder.build());
        }
    }


    // PUBLIC METHODS

    /**
     * Shows a notification based on the given configuration.
     *
     * @param config Configuration model.
     */
    public void show(final ConfigModel config) {
        // Null when the notification id failed to parse, so nothing is shown.
        if (_notifierUtility == null) {
            OmoteLog.e("_notifierUtility is null");
            return;
        }

        final Notification.Builder builder = _notifierUtility.createBuilder();

        // Sets the icon and title
        builder.setSmallIcon(config.getNotificationSmallIcon());
        // The title doubles as the ticker text.
        builder.setTicker(config.getNotificationTitle());

        // Sets the large icon
        _notifierUtility.setLargeIcon(config, builder);

        builder.setContentTitle(config.getNotificationTitle());
        builder.setContentText(_notifierUtility.getMessageText());

        setCategory(_model, builder);
        setPriority(_model, builder);

        // Sets the default notification settings
        _notifierUtility.setDefaults(config, builder);

        // The notification is dismissed when the user taps it.
        builder.setAutoCancel(true);

        // Sets the pending intent that is called back when the user taps the notification
        _notifierUtility.setContentIntent(builder);

        // Must come last: every builder setting has to be in place before build() runs, which may
        // happen later on the image path.
        notify(builder, _model);
    }

}
