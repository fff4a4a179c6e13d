/*
 * Static entry points of the push SDK, built over CyPushCore's shared state. initialize must come
 * first, because it loads the config and context the other methods read and sets the callback for
 * launches and registration. A tap reaches the app in two steps: onLaunchFromPush marks it
 * pending, then the next processIntent with a known action reports it once. Local notifications
 * are alarms on broadcast PendingIntents whose action ends in their label. Their labels are kept
 * in preferences so that all of them can be cancelled later.
 */
package jp.co.zenvanex.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK's calls for the app: setup, launches from notifications, local notifications, and the
 * GCM service's events, which reach the app's callback.
 */
public final class CyPushAPI {
	/**
	 * Preferences that hold the set of labels with a scheduled alarm.
	 */
	private static final String PREFERENCES = "jp_co_zenvanex_sdk";
	private static final String SCHEDULED_LABELS = "scheduled_labels";
	// The push account, which the measurement SDK reads (OmoteFelloPushUserId).
	private static final String ACCOUNT_PREFERENCES = "com_lanvanex_konect_sdk_push";
	private static final String USER_ID = "userId";

	/**
	 * Null until initialize; launches and registration results that arrive before then are not
	 * passed on.
	 */
	private static ICyPushNotificationsCallback callback;
	// Set when AppLauncherActivity forwards a tap; the next processIntent hands the launch on once.
	private static boolean launchPending;

	public static void initialize(final Context context, final ICyPushNotificationsCallback callback) {
		CyPushCore.getInstance().initialize(context);
		CyPushAPI.callback = callback;
	}

	/**
	 * Asks GCM for a registration id for the sender of cypush_config; GCM answers through
	 * CyPushNotificationsReceiver.
	 */
	public static void setupNotifications(final Intent intent) {
		// The intent argument is not read.
		final Context context = CyPushCore.getInstance().getContext();
		final Intent register = new Intent("com.google.android.c2dm.intent.REGISTER");
		register.setPackage("com.google.android.gsf");
		// The app extra is a broadcast PendingIntent that identifies this package to the
		// registration service.
		register.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		register.putExtra("sender", getSenderId(context));
		context.startService(register);
	}

	/**
	 * Reports a launch from a tapped notification to the callback, once for each tap that
	 * AppLauncherActivity forwarded.
	 */
	public static void processIntent(final Intent intent) {
		final Bundle extras = intent == null ? null : intent.getExtras();
		// Without a pending tap, a callback or extras, nothing happens, and launchPending stays
		// set until an intent with a known action arrives.
		if (!launchPending || callback == null || extras == null)
			return;
		final NotificationKind.Kind kind = NotificationKind.fromAction(extras.getString("action"));
		if (kind == NotificationKind.Kind.Unknown)
			return;
		// Cleared before parsing, so a malformed envelope still uses up the pending tap instead of
		// being tried again.
		launchPending = false;
		try {
			final org.json.JSONObject envelope = new org.json.JSONObject(extras.getString("envelop"));
			// Local envelopes carry the label and fire_time in milliseconds that
			// scheduleLocalNotification wrote; remote ones may carry an extra object, which
			// optJSONObject returns as null when absent.
			if (kind == NotificationKind.Kind.Local)
				callback.onLaunchFromLocalNotification(extras.getString("id"), envelope.getString("label"),
						new Date(envelope.getLong("fire_time")), extras.getString("message"));
			else
				callback.onLaunchFromPushNotification(extras.getString("id"), extras.getString("message"),
						envelope.optJSONObject("extra"));
		} catch (final org.json.JSONException e) {
			ErrorReporter.report(e);
		}
	}

	public static void onLaunchFromPush(final Intent intent) {
		// The intent is not read; only the flag matters.
		launchPending = true;
	}

	/**
	 * The label names the schedule: scheduling a label again replaces its earlier schedule.
	 */
	public static void scheduleLocalNotification(final String text, final Date fireTime, final String label, final int notificationId) {
		final Context context = CyPushCore.getInstance().getContext();
		final Map<String, Object> envelope = new HashMap<String, Object>();
		// Each schedule gets a new random id, even when the label repeats.
		envelope.put("id", UUID.randomUUID().toString());
		envelope.put("label", label);
		envelope.put("message", text);
		envelope.put("notification_id", notificationId);
		envelope.put("fire_time", fireTime.getTime());
		// PendingIntents match by action, class and request code, not by extras. The same label
		// therefore gets the same PendingIntent, FLAG_UPDATE_CURRENT puts in the new envelope, and
		// set replaces the earlier alarm, while different labels get separate alarms.
		final Intent intent = localNotificationIntent(context, label);
		intent.putExtra("envelop", new org.json.JSONObject(envelope).toString());
		alarmManager(context).set(AlarmManager.RTC_WAKEUP, fireTime.getTime(),
				PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		final Set<String> labels = scheduledLabels(context);
		labels.add(label);
		saveScheduledLabels(context, labels);
	}

	public static void cancelLocalNotification(final String label) {
		final Context context = CyPushCore.getInstance().getContext();
		// Rebuilds an equal PendingIntent so that AlarmManager cancels the alarm set for this
		// label.
		alarmManager(context).cancel(PendingIntent.getBroadcast(context, 0, localNotificationIntent(context, label),
				PendingIntent.FLAG_UPDATE_CURRENT));
		final Set<String> labels = scheduledLabels(context);
		labels.remove(label);
		saveScheduledLabels(context, labels);
	}

	public static void cancelAllLocalNotification() {
		// Loops over a copy, so cancelLocalNotification's rewrites of the stored set do not
		// disturb the loop.
		for (final String label : scheduledLabels(CyPushCore.getInstance().getContext()))
			cancelLocalNotification(label);
	}

	/**
	 * A fired local notification is no longer scheduled.
	 */
	public static void onLocalNotificationReceived(final String action) {
		final Context context = CyPushCore.getInstance().getContext();
		final Set<String> labels = scheduledLabels(context);
		// Strips the local prefix and its underscore; for an action of prefix + "_daily" it
		// removes daily. The action must have this local form, or the substring is wrong.
		labels.remove(action.substring(NotificationKind.LAUNCH_FROM_LOCAL_NOTIFICATION.length() + 1));
		saveScheduledLabels(context, labels);
	}

	/**
	 * A GCM message carries its envelope under "envelop"; it is handed to CyPushNotificationsService
	 * as a remote notification.
	 */
	public static void processNotifications(final Context context, final Intent intent) {
		final Intent service = new Intent(context, CyPushNotificationsService.class);
		service.setAction(NotificationKind.LAUNCH_FROM_REMOTE_NOTIFICATION);
		// Only the envelope text is passed on to the service.
		service.putExtra("envelop", intent.getStringExtra("envelop"));
		context.startService(service);
	}

	public static String getSenderId(final Context context) {
		// The context argument is not read; the value comes from the config loaded in initialize.
		return CyPushCore.getInstance().getConfig("SenderId");
	}

	/**
	 * The user id is made at the first registration and kept from then on.
	 */
	public static void onRegistered(final Context context, final String registrationId) {
		final SharedPreferences account = context.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_PRIVATE);
		// commit writes synchronously, so the id is stored before the callback runs, and a later
		// registration keeps it.
		if (!account.contains(USER_ID))
			account.edit().putString(USER_ID, UUID.randomUUID().toString()).commit();
		if (callback != null) {
			callback.onSaveAccount(registrationId);
			callback.onSetNotificationsEnabled(true);
		}
	}

	public static void onUnregistered(final Context context, final String registrationId) {
		if (callback != null)
			callback.onSetNotificationsEnabled(false);
	}

	public static boolean isEnableNotificationDialog() {
		// parseBoolean is true only for "true" in any case, so a missing key gives false.
		return Boolean.parseBoolean(CyPushCore.getInstance().getConfig("NotificationDialog"));
	}

	private static Intent localNotificationIntent(final Context context, final String label) {
		final Intent intent = new Intent(context, CyPushLocalNotificationsReceiver.class);
		// The same action form that NotificationKind.fromAction recognises as Local.
		intent.setAction(NotificationKind.LAUNCH_FROM_LOCAL_NOTIFICATION + "_" + label);
		return intent;
	}

	private static AlarmManager alarmManager(final Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static Set<String> scheduledLabels(final Context context) {
		// Copied, because the set getStringSet returns must not be modified, and because the empty
		// default set cannot be modified.
		return new HashSet<String>(preferences(context).getStringSet(SCHEDULED_LABELS, Collections.<String>emptySet()));
	}

	private static void saveScheduledLabels(final Context context, final Set<String> labels) {
		preferences(context).edit().putStringSet(SCHEDULED_LABELS, labels).apply();
	}

	private static SharedPreferences preferences(final Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
