/*
 * Turns push and local notification intents into status-bar notifications and an optional dialog.
 * onStartCommand initializes the core if needed, parses the JSON "envelop" extra and records the
 * message. If the app is in the foreground, the message is ignored, and an ignored local one is
 * reported. Otherwise it posts a notification that starts the launch intent and, if enabled, opens
 * CyPushNotificationDialogActivity. Title and icon ids are static fields filled through the
 * setters, and registration callbacks go to CyPushAPI.
 */
package jp.co.zenvanex.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class CyPushNotificationsService extends PushIntentService {
	/**
	 * From Honeycomb on it uses Notification.Builder, and before that the legacy constructor;
	 * Jelly Bean and later add big text and call build(). notificationId is also the PendingIntent
	 * request code, so with FLAG_UPDATE_CURRENT a repeated id replaces both the notification and
	 * the intent's extras.
	 */
	private void showNotification(final String message, final long when, final Intent intent, final int notificationId) {
		// smallIconResourceId starts at -1, so until a positive id is set the app icon id serves
		// as small icon and no large icon is added.
		final boolean hasSmallIcon = smallIconResourceId > 0;

		final NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		final String appTitle = CyPushNotificationsService.title;

		final Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final Notification.Builder builder = new Notification.Builder(this)
					.setContentTitle(appTitle)
					.setContentText(message)
					.setTicker(message)
					.setWhen(when)
					.setContentIntent(contentIntent);
			if (hasSmallIcon) {
				builder.setSmallIcon(smallIconResourceId);
				final Bitmap bitmap = BitmapFactory.decodeResource(
						this.getApplicationContext().getResources(), CyPushNotificationsService.iconResourceId);
				// decodeResource gives null when the resource is not a decodable bitmap, and then
				// the large icon is left out.
				if (bitmap != null)
					builder.setLargeIcon(bitmap);
			} else {
				builder.setSmallIcon(CyPushNotificationsService.iconResourceId);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				builder.setStyle(new Notification.BigTextStyle().bigText(message));

			// Android バージョンによって setLatestEventInfo または
			// Notification.Builder#build を使う
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}
		} else {
			final int notiIconId = hasSmallIcon ? smallIconResourceId : CyPushNotificationsService.iconResourceId;
			notification = new Notification(notiIconId, message, when);
			notification.setLatestEventInfo(
					this,
					appTitle,
					message,
					contentIntent);
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * The title, message, thumbnail URL, default icon and launch extras go into the
	 * "dialog_bundle" extra read by CyPushNotificationDialogActivity. NEW_TASK is required to
	 * start an activity from a service.
	 */
	private void showNotificationDialog(final String thumbnail, final String message, final Bundle bundle) {
		final Bundle dialogBundle = new Bundle();
		dialogBundle.putString("dialog_icon_url", thumbnail);
		dialogBundle.putString("dialog_title", CyPushNotificationsService.title);
		dialogBundle.putString("dialog_message", message);
		dialogBundle.putInt("dialog_default_icon_id", CyPushNotificationsService.iconResourceId);
		dialogBundle.putBundle("dialog_launch_extra_bundle", bundle);

		final Intent dialogIntent = new Intent(this, CyPushNotificationDialogActivity.class);
		dialogIntent.putExtra("dialog_bundle", dialogBundle);
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dialogIntent);
	}

    private static int iconResourceId;
    private static int smallIconResourceId = -1;
    private static String title;

    public static int getIconResourceId() {
        return iconResourceId;
    }

    public static int getSmallIconResourceId() {
        return smallIconResourceId;
    }

    public static String getTitle() {
        return title;
    }

    public static void setIconResourceId(final int iconResourceId) {
    	CyPushNotificationsService.iconResourceId = iconResourceId;
    }

    public static void setSmallIconResourceId(final int smallIconResourceId) {
    	CyPushNotificationsService.smallIconResourceId = smallIconResourceId;
    }

    public static void setTitle(final String title) {
    	CyPushNotificationsService.title = title;
    }

    @Override
    protected void onMessage(final Context context, final Intent intent) {
        CyPushAPI.processNotifications(context, intent);
    }

    @Override
    protected void onError(final Context context, final String errorId) {
    }

    @Override
    protected String[] getSenderIds(final Context context) {
        return new String[] { CyPushAPI.getSenderId(context) };
    }

    @Override
    protected void onRegistered(final Context context, final String registrationId) {
        CyPushAPI.onRegistered(context, registrationId);
    }

    @Override
    protected void onUnregistered(final Context context, final String registrationId) {
        CyPushAPI.onUnregistered(context, registrationId);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // 未初期化なら初期化する
        if (!CyPushCore.initialized.get()) CyPushCore.getInstance().initialize(getApplicationContext());

    	// ret is returned only for an Unknown kind; every other path ends with START_NOT_STICKY,
    	// so the system does not restart the service after killing it.
    	final int ret = super.onStartCommand(intent, flags, startId);
        try {

        	// Notificationの種別が想定外の場合は何もしない
            final NotificationKind.Kind kind = NotificationKind.fromAction(intent.getAction());
            if (kind == NotificationKind.Kind.Unknown)
				return ret;

			// A missing or malformed envelope or message ends in one of the catch blocks below,
			// which report it and drop the message.
			final org.json.JSONObject envelope = new org.json.JSONObject(intent.getStringExtra("envelop"));
			String thumbnail = null;
			// Optional fields get defaults: {"message":"Hi"} yields thumbnail null, id "", extra
			// "" and notification id 0, and an empty thumbnail also stays null.
			if (envelope.has("thumbnail") && !envelope.getString("thumbnail").equals(""))
				thumbnail = envelope.getString("thumbnail");
			String id = "";
			if (envelope.has("id"))
				id = envelope.getString("id");
			String extra = "";
			if (envelope.has("extra"))
				extra = envelope.getString("extra");
			final String message = envelope.getString("message");
			int notiId = 0;
			if (envelope.has("notification_id"))
				notiId = envelope.getInt("notification_id");

			final boolean isNotiDialog = CyPushAPI.isEnableNotificationDialog();

			// Every parsed message is recorded, whether or not it is shown.
			CyPushCore.getInstance().recordMessage(message);

			if (AppVisibility.isForeground(getApplicationContext())) {
				Log.i("CyPush", "This application is considered to be active. Notification is to be ignored.");
				// ローカル通知は無視したことを送る
				if (kind == NotificationKind.Kind.Local) {
					// Tagging a copy leaves the envelope itself unchanged; the event carries its
					// fields plus action ignore_schedule.
					final org.json.JSONObject copy = new org.json.JSONObject(envelope.toString());
					copy.put("action", "ignore_schedule");
					CyPushCore.getInstance().sendEvent("local_notification", copy);
				}
			} else {
				final long when = System.currentTimeMillis();
                // One bundle feeds both the notification's launch intent and the dialog, so both
                // carry the same id, message and extra.
                final Bundle bundle = NotificationBundleFactory.createBundle(intent.getAction(), id, message, extra, envelope);
                showNotification(message, when, NotificationBundleFactory.createLaunchIntent(getApplicationContext(), bundle), notiId);
                if (isNotiDialog)
					showNotificationDialog(thumbnail, message, bundle);
            }
        } catch (final NullPointerException e) {
        	ErrorReporter.report(null);
            e.printStackTrace();
		} catch (final org.json.JSONException e) {
			ErrorReporter.report(null);
			e.printStackTrace();
        }
        return Service.START_NOT_STICKY;
    }
}
