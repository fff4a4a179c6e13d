/*
 * Firebase messaging service that turns incoming data messages into a PushRemoteDataModel. It
 * reports each model to the registered PushCallback on the main thread. For messages that are not
 * silent and arrive while the app is in the background, it also posts a system notification. The
 * "message", "v2" and "extra" entries of the data map are each JSON strings, parsed into one
 * combined JsonData. New registration tokens are forwarded to PushInternal. A JsonDataException
 * while parsing is logged and the message is dropped.
 */
package jp.zenvanex.omotenashi.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import json.JsonData;
import json.JsonDataException;

import java.util.Map;

import jp.zenvanex.omotenashi.core.OmoteLog;

/**
 * <p>
 *     Push Remote Lister Service.
 * </p>
 */
public class PushRemoteListerService extends FirebaseMessagingService {

    /**
     * <p>
     *     Convert the priority value to string.
     * </p>
     *
     * @param priority priority value by Integer
     * @return priority parsed as string
     */
    private String getPriorityString(final int priority) {
        // Used only to turn the two priorities into readable text in the log line.
        switch (priority) {
            case RemoteMessage.PRIORITY_HIGH:
                return "PRIORITY_HIGH";
            case RemoteMessage.PRIORITY_NORMAL:
                return "PRIORITY_NORMAL";
            default:
                return "PRIORITY_UNKNOWN";
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> dataMap = remoteMessage.getData();
        // Read only for logging: the first is the priority the sender requested, the second the
        // one the message was delivered with.
        int originalPriority = remoteMessage.getOriginalPriority();
        int priority = remoteMessage.getPriority();
        ConfigModel config = new ConfigModel(this.getApplicationContext());
        OmoteLog.v("Remote Notification Received: %s", dataMap.toString());
        OmoteLog.v("OrigianlPriority: %s  Priority: %s",getPriorityString(originalPriority), getPriorityString(priority));
        try {
            String messageString = dataMap.get("message");
            String v2String = dataMap.get("v2");
            String extraString = dataMap.get(PushRemoteDataModel.EXTRA_KEY);
            // Without a "message" entry, nothing is parsed, reported or shown.
            if (messageString == null) {
                OmoteLog.e("Remote Notification contains no data.");
                return;
            }
            // Rebuilds the nested structure that PushRemoteDataModel expects. "v2" and "extra" are
            // added only when present, so the model treats them as absent otherwise.
            JsonData jsonData = new JsonData();
            JsonData message = new JsonData(dataMap.get("message"));
            jsonData.put("message", message);
            if (v2String != null) {
                jsonData.put("v2", new JsonData(dataMap.get("v2")));
            }
            if (extraString != null) {
                jsonData.put(PushRemoteDataModel.EXTRA_KEY, new JsonData(dataMap.get(PushRemoteDataModel.EXTRA_KEY)));
            }
            PushRemoteDataModel model = new PushRemoteDataModel(jsonData);
            boolean isInForeground = AppForegroundDetector.isAppForeground(this.getApplicationContext());
            final PushCallback callback = PushInternal.getInstance().getCallback();
            if (callback != null) {
                // Callbacks are posted to the main looper because onMessageReceived runs on a
                // background thread. isInForeground is captured before the post, so the callback
                // reflects the state when the message arrived.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isInForeground) {
                        callback.onRemoteNotificationReceivedInForeground(model);
                    } else {
                        callback.onRemoteNotificationReceivedInBackground(model);
                    }
                });
            } else {
                OmoteLog.v("PushInternal is not initialized.");
            }
            // An empty inner message text marks a silent push. The callback above has still fired,
            // but no system notification is posted.
            if (TextUtils.isEmpty(message.getString("message"))) {
                OmoteLog.v("type of this Remote Notification is silent.");
                return;
            }
            // When the app is in the foreground, the callback is the only delivery.
            if (isInForeground) {
                return;
            }
            final Context context = this.getApplicationContext();
            // A tap opens AppLauncherActivity with the remote-launch action and the packed model.
            // SINGLE_TOP with CLEAR_TOP reuses a running instance rather than stacking a new one.
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), AppLauncherActivity.class.getCanonicalName());
            intent.setAction(NotificationAction.LAUNCH_FROM_REMOTE_NOTIFICATION);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(
                    (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
            );
            intent.putExtras(AppLaunchIntentFactory.createBundleExtra(model));
            final PushRemoteNotifier notifier = new PushRemoteNotifier(context, model, intent);
            notifier.show(config);
        } catch (JsonDataException e) {
            OmoteLog.printStackTrace(e);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        OmoteLog.i("onNewToken received null string");
        // Every refreshed token is handed to PushInternal for registration.
        PushInternal.getInstance().registerTokenToOmotenashi(getApplicationContext(), token);
    }
}
