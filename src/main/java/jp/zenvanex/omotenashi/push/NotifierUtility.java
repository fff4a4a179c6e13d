package jp.zenvanex.omotenashi.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

/**
 * Implements methods which all push notifiers needs.
 *
 * @attention This class should be used inside {@link PushRemoteNotifier}
 *            and {@link PushLocalNotifier} only.
 */
class NotifierUtility {

    /** Channel name for newer android version. */
    static final String PRIMARY_CHANNEL = "default";

    private final Context mContext;
    private final String mTitle;
    private final String mText;
    private final int mNotificationId;
    private final String mImagePath;

    /** Intent that will be called when user tap the message. */
    private PendingIntent mLaunchIntent;

    NotifierUtility(final Context context, final String title, final String message, final int notificationId, final String imagePath, final Intent intent) {
        mContext = context;
        mTitle = title;
        mText = message;
        mImagePath = imagePath;
        mNotificationId = notificationId;
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so a
        // repeated notification id carries the latest intent extras. The notification id doubles
        // as that request code.
        mLaunchIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Create a {@link Notification.Builder} instance.
     *
     * <p>
     *     Compatible with old android versions.
     * </p>
     * @return The builder instance
     */
    Notification.Builder createBuilder() {
        Notification.Builder builder;
        // The channel-aware constructor is used only at or above this SDK threshold. Below it, the
        // constructor without a channel is taken.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(mContext, PRIMARY_CHANNEL);
        } else {
            builder = new Notification.Builder(mContext);
        }
        return builder;
    }

    /**
     * Get {@link NotificationManager}
     *
     * @return NotificationManager instance.
     */
    NotificationManager getManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Get message text.
     *
     * @return message text.
     */
    String getMessageText() {
        return mText;
    }

    /**
     * Get message ID.
     *
     * @return message ID.
     */
    int getNotificationId() {
        return mNotificationId;
    }

    /**
     * Sets the BigPictureStyle containing image.
     *
     * @param builder builder instance.
     * @param bitmap bitmap image.
     */
    void setBigPictureStyle(final Notification.Builder builder, final Bitmap bitmap) {
        // A null bitmap leaves the builder's current style unchanged.
        if (bitmap != null) {
            Notification.BigPictureStyle style = new Notification.BigPictureStyle();
            style.bigPicture(bitmap);
            // The message text is reused as the summary line under the expanded picture.
            style.setSummaryText(getMessageText());
            builder.setStyle(style);
        }
    }

    /**
     * Sets the BigTextStyle containing message string.
     *
     * @param builder builder instance.
     */
    void setBigTextStyle(final Notification.Builder builder) {
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(mText);
        // setStyle replaces any style set earlier. Calling this after setBigPictureStyle discards
        // the picture style.
        builder.setStyle(style);
    }

    /**
     * Sets the content intent to the specified builder.
     *
     * @param builder builder instance.
     */
    void setContentIntent(final Notification.Builder builder) {
        // A null intent leaves the notification with no tap action.
        if (mLaunchIntent != null) {
            builder.setContentIntent(mLaunchIntent);
        }
    }

    /**
     * Sets the defaults such as sound effect or vibration to notification.
     *
     * @param config configuration instance.
     * @param builder builder instance.
     */
    void setDefaults(final ConfigModel config, final Notification.Builder builder) {
        // Defaults are applied only below the same SDK threshold used in createBuilder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setDefaults(config.getDefaultNotificationOptions());
        }
    }

    /**
     * Sets the large icon.
     *
     * <p>
     *     Get image from specified path, if it does'nt exists,
     *     the icon specified by {@link ConfigModel#getNotificationLargeIcon()} settings will be used.
     * </p>
     * @param config configuration instance.
     * @param builder builder instance.
     */
    void setLargeIcon(final ConfigModel config, final Notification.Builder builder) {
        // decodeFile returns null for a missing or undecodable path, which selects the configured
        // fallback icon.
        Bitmap rawBitmap = BitmapFactory.decodeFile(mImagePath);
        Bitmap scaledBitmap = null;

        if (rawBitmap != null) {
            int width = mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            int height = mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
            // The decoded image is scaled to the platform's large-icon dimensions so it is not
            // cropped or shown oversized.
            scaledBitmap = Bitmap.createScaledBitmap(rawBitmap, width, height, true);
            builder.setLargeIcon(scaledBitmap);
        } else {
            int largeIconId = config.getNotificationLargeIcon();
            // From M onward the resource is passed as an Icon, with no decoding here. Older
            // versions decode it to a Bitmap first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setLargeIcon(Icon.createWithResource(mContext, largeIconId));
            } else {
                scaledBitmap = BitmapFactory.decodeResource(mContext.getResources(), largeIconId);
                builder.setLargeIcon(scaledBitmap);
            }
        }
    }

    /**
     * Sets the title of the notification.
     *
     * <p>
     *     If mTitle is null or empty, the value specified by {@link ConfigModel#getNotificationTitle()} will be used.
     * </p>
     * @param config configuration instance.
     * @param builder builder instance.
     */
    void setMessageTitle(final ConfigModel config, final Notification.Builder builder) {
        // Both null and "" fall back to the configured title.
        boolean isTitleNull = TextUtils.isEmpty(mTitle);
        builder.setContentTitle(isTitleNull ?
                config.getNotificationTitle() : mTitle);
    }
}
