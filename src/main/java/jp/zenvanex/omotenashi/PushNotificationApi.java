/*
 * Sends three fixed push-notification events through EventApiRequest: whether push is enabled, an
 * app launch from a notification, and the registration token with its country code. Each event
 * pairs a numeric event ID with an action name and fills the positional fields in its own way. The
 * enabled flag and the token go through sendSystemEvent with a forceSubmit flag and an optional
 * listener. The launch event goes through sendEvent with its last two arguments null.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

class PushNotificationApi {
    // eid = 10001: App launch from Push Notification
    private static final int PUSH_NOTIFICATION_EVENT_ID = 10001;
    private static final String PUSH_NOTIFICATION_ACTION = "LaunchFromNotification";

    // eid = 10002
    private static final int SEND_UUID_DEVICE_TOKEN_EVENT_ID = 10002;
    private static final String SEND_UUID_DEVICE_TOKEN_EVENT_ACTION = "PushDeviceTokenReceived";

    // eid = 10003
    private static final int IS_ENABLED_PUSH_EVENT_ID = 10003;
    private static final String IS_ENABLED_PUSH_EVENT_ACTION = "IsEnabledPush";
    private static final String IS_ENABLED_PUSH_EVENT_OFF = "OFF";
    private static final String IS_ENABLED_PUSH_EVENT_ON = "ON";
    private static final String IS_ENABLED_PUSH_EVENT_DEVICE_ID = "1";

    @MainThread
    public static void sendIsEnablePush(boolean isEnabled, boolean forceSubmit, @Nullable EventApiListener listener){
        // The flag is sent as the string "ON" or "OFF", not as a boolean, in the sixth argument
        // position.
        String enable = (isEnabled ? IS_ENABLED_PUSH_EVENT_ON : IS_ENABLED_PUSH_EVENT_OFF);

        OmoteLog.i("プッシュ通知の可不可を送信します");
        OmoteLog.i("設定 = %s" , enable);
        EventApiRequest.sendSystemEvent(
                IS_ENABLED_PUSH_EVENT_ID,
                IS_ENABLED_PUSH_EVENT_ACTION,
                "",
                "",
                IS_ENABLED_PUSH_EVENT_DEVICE_ID,
                enable,
                0.0,
                0,
                null,
                forceSubmit,
                listener
        );
    }

    @MainThread
    public static void sendLaunchFromNotification(@NonNull String notificationId, @NonNull String message, @Nullable JSONObject extra) {
        OmoteLog.i("プッシュ通知からの起動計測をおこないます。");
        OmoteLog.i("メッセージ id = %s, message = %s, extra = %s",
                notificationId,
                message,
                extra
        );

        // A null extra is sent as an empty string; otherwise the JSON object's text form goes in
        // the fifth position. The notification ID goes in the third position and the message in
        // the sixth.
        String extraString = "";
        if (extra != null) {
            extraString = extra.toString();
        }

        EventApiRequest.sendEvent(
                PUSH_NOTIFICATION_EVENT_ID,
                PUSH_NOTIFICATION_ACTION,
                notificationId,
                "",
                extraString,
                message,
                0.0,
                0,
                null,
                null
        );
    }

    @MainThread
    public static void sendUidAndToken(@Nullable String registrationId, @NonNull String countryCode , boolean forceSubmit, @Nullable EventApiListener listener) {
        // A null registration ID is only logged. It is still sent whenever the country code is
        // non-empty.
        if (registrationId == null){
            OmoteLog.i("登録IDがnullです！");
        }
        // An empty country code skips the whole event. The listener is then never handed to
        // anything, so it gets no callback from this call.
        if (countryCode.isEmpty()){
            OmoteLog.w("Country code should not be empty. (Registration Token is not sent.)");
        }else {
            OmoteLog.i("プッシュ通知用IDを送信します");
            OmoteLog.i("登録ID = %s", registrationId);
            EventApiRequest.sendSystemEvent(
                    SEND_UUID_DEVICE_TOKEN_EVENT_ID,
                    SEND_UUID_DEVICE_TOKEN_EVENT_ACTION,
                    "",
                    countryCode,
                    "",
                    registrationId,
                    0.0,
                    0,
                    null,
                    forceSubmit,
                    listener
            );
        }
    }
}
