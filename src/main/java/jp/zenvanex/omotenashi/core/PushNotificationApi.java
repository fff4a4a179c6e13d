/*
 * Sends push-related tracking events through EventApiRequest: a launch from a notification, the
 * push registration token with a country code, and the current notification permission state. Each
 * send is tagged with one of the three event IDs declared here. RequestResponse later reads
 * EVENT_ID back from the request body and maps these same IDs to LAUNCH_FROM_PUSH,
 * DEVICE_TOKEN_RECEIVED and IS_ENABLED_PUSH. All methods are static, and the caller passes in the
 * sandbox flag instead of it being read here.
 */
package jp.zenvanex.omotenashi.core;

import json.JsonObject;

class PushNotificationApi {

    private static final String PUSH_NOTIFICATION_ACTION = "LaunchFromNotification";
    private static final String SEND_UUID_DEVICE_TOKEN_EVENT_ACTION = "PushDeviceTokenReceived";
    /**
     * These are package-visible so RequestResponse can switch on them. Changing a value here
     * changes how responses are classified.
     */
    static final int PUSH_NOTIFICATION_EVENT_ID = 10001;
    static final int SEND_UUID_DEVICE_TOKEN_EVENT_ID = 10002;
    static final int IS_ENABLED_PUSH_EVENT_ID = 10003;

    private static final String IS_ENABLED_PUSH_EVENT_ACTION = "IsEnabledPush";       // 通知許可状況取得
    private static final String IS_ENABLED_PUSH_EVENT_DEVICE_ID = "1";                // 通知許可状況取得
    private static final String IS_ENABLED_PUSH_EVENT_ON = "ON";
    private static final String IS_ENABLED_PUSH_EVENT_OFF = "OFF";

    /**
     * The boolean goes out as the text "ON" or "OFF", in the same argument position where
     * sendUidAndToken passes the token.
     */
    public static void sendIsEnablePush(final boolean isEnabledPush,
                                        final boolean isSandbox,
                                        final EventApiListener listener) {

        final String onOff = isEnabledPush ? IS_ENABLED_PUSH_EVENT_ON : IS_ENABLED_PUSH_EVENT_OFF;
        OmoteLog.i("プッシュ通知の可不可を送信します");
        OmoteLog.i("設定 = %s", onOff);

        EventApiRequest.sendSystemEvent(IS_ENABLED_PUSH_EVENT_ID,
                IS_ENABLED_PUSH_EVENT_ACTION,
                "",
                "",
                IS_ENABLED_PUSH_EVENT_DEVICE_ID,
                onOff,
                0,
                0,
                null,
                isSandbox,
                listener);
    }

    public static void sendLaunchFromNotification(final String notificationId,
                                                  final String messageText,
                                                  final boolean isSandbox,
                                                  final JsonObject extra) {

        OmoteLog.i("プッシュ通知からの起動計測をおこないます。");
        OmoteLog.i("メッセージ id = %s, message = %s, extra = %s", notificationId, messageText, extra);

        // Uses sendEvent rather than sendSystemEvent and passes a null listener, so the caller
        // gets no callback. The extra JSON is serialized to a string, or "" when it is null.
        EventApiRequest.sendEvent(PUSH_NOTIFICATION_EVENT_ID,
                PUSH_NOTIFICATION_ACTION,
                notificationId,
                "",
                extra == null ? "" : extra.toString(),
                messageText,
                0,
                0,
                null,
                isSandbox,
                null);
    }

    public static void sendUidAndToken(final String registrationId,
                                       final String country,
                                       final boolean isSandbox,
                                       final EventApiListener listener) {
        // A null registration ID is only logged. The send still proceeds with null as the token.
        if (registrationId == null) OmoteLog.i("登録IDがnullです！");

        // An empty country code stops the send entirely, so the token is not delivered on this
        // call.
        if (country.isEmpty()) {
            OmoteLog.w("Country code should not be empty. (Registration Token is not sent.)");
            return;
        }

        OmoteLog.i("プッシュ通知用IDを送信します");
        OmoteLog.i("登録ID = %s" , registrationId);

        EventApiRequest.sendSystemEvent(SEND_UUID_DEVICE_TOKEN_EVENT_ID,
                SEND_UUID_DEVICE_TOKEN_EVENT_ACTION,
                "",
                country,
                "",
                registrationId,
                0,
                0,
                null,
                isSandbox,
                listener);

    }

}
