/*
 * Broadcast receiver that runs when a scheduled local notification comes due. It reads the JSON
 * payload from the intent extra, marks the notification with this action as complete in
 * PushInternal, and prunes passed or duplicate entries. It then reports the model to the
 * registered callback in its foreground or background form. Only in the background does it post a
 * system notification through PushLocalNotifier, whose tap opens AppLauncherActivity. If the JSON
 * is malformed, the error is logged and nothing is shown.
 */
package jp.zenvanex.omotenashi.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import json.JsonData;
import json.JsonDataException;

import jp.zenvanex.omotenashi.core.OmoteLog;

/**
 * <p>
 *     PushLocalNotificationReceiver.
 * </p>
 */
public class PushLocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        OmoteLog.d("Local Notification Received.");
        // The action identifies the notification for completeLocalNotification and for the launch
        // intent, so a broadcast without an action is dropped.
        if (context == null || intent == null || intent.getAction() == null) {
            OmoteLog.d("Received null context or intent.");
            return;
        }

        String data = intent.getStringExtra(PushLocalDataModel.LOCAL_DATA_KEY);
        if (data == null) {
            return;
        }
        // Completion is recorded before parsing, so it still happens when the payload turns out to
        // be malformed JSON.
        PushInternal.getInstance().completeLocalNotification(context, intent.getAction());

        OmoteLog.d(data);
        try {
            JsonData jsonData = new JsonData(data);
            PushLocalDataModel model = new PushLocalDataModel(jsonData);

            PushInternal.getInstance().removePassedAndSameNotification(context, model);

            boolean isInForeground = AppForegroundDetector.isAppForeground(context);
            // Callbacks run synchronously inside onReceive, with no handler post as in the remote
            // service.
            PushCallback callback = PushInternal.getInstance().getCallback();
            if (callback != null) {
                if (isInForeground) {
                    callback.onLocalNotificationReceivedInForeground(model);
                } else {
                    callback.onLocalNotificationReceivedInBackground(model);
                }
            } else {
                OmoteLog.v("PushInternal is not initialized.");
            }

            // When the app is in the foreground, the callback is the only delivery; no system
            // notification is posted.
            if (isInForeground) {
                return;
            }

            Intent launchIntent = new Intent();
            launchIntent.setClassName(context.getPackageName(), AppLauncherActivity.class.getCanonicalName());
            launchIntent.setAction(intent.getAction());
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setFlags(
                    (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
            );
            // Packs the action and the model so that AppLauncherActivity can rebuild the launch
            // event when the user taps.
            launchIntent.putExtras(AppLaunchIntentFactory.createBundleExtra(intent.getAction(), model));

            PushLocalNotifier notifier = new PushLocalNotifier(context, model, launchIntent);
            ConfigModel config = new ConfigModel(context);
            notifier.show(config);
        } catch (JsonDataException e) {
            OmoteLog.printStackTrace(e);
        }
    }
}
