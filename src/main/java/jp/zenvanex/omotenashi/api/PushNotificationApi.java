/*
 * Turns push-notification happenings into measurement events through EventApiRequest.sendEvent,
 * each with its own fixed event id and action. The push data reuses the event's generic fields:
 * the user or message id goes in LABEL, and other values go in SKU and ITEM_NAME. The two methods
 * that send a user id read it from the push user id store and return early when it is null. All
 * three pass zero price and quantity and a null currency, which sendEvent sends as JPY.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import jp.zenvanex.omotenashi.id.OmoteFelloPushUserId;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.json.JSONObject;

/**
 * プッシュ通知用のAPI通信を行う
 */
public class PushNotificationApi {
    /**
     * Event ids 10001 to 10003 separate launch, token and permission events for the receiving
     * side.
     */
    private static final int PUSH_NOTIFICATION_EVENT_ID = 10001;
    private static final String PUSH_NOTIFICATION_ACTION = "LaunchFromNotification";

    private static final int SEND_UUID_DEVTOKEN_EVENT_ID = 10002;
    private static final String SEND_UUID_DEVTOKEN_EVENT_ACTION = "PushDeviceTokenReceived";
    private static final String IS_ENABLED_PUSH_EVENT_ACTION = "IsEnabledPush";
    private static final int IS_ENABLED_PUSH_EVENT_ID = 10003;
    /**
     * Fixed value placed in the SKU field of the permission event.
     */
    private static final String IS_ENABLED_PUSH_EVENT_DEVICE_ID = "1";
    private static final String IS_ENABLED_PUSH_EVENT_ON = "ON";
    private static final String IS_ENABLED_PUSH_EVENT_OFF = "OFF";

    /**
     * プッシュ配信メッセージの可否状態を送信する
     * @param context アプリケーションのコンテキスト
     * @param isEnabledPush プッシュ配信の可否状態 true: プッシュ配信を許可, false: プッシュ配信を許可しない
     */
    public static void sendIsEnablePush(final Context context, final boolean isEnabledPush) {
        final OmoteFelloPushUserId userIdInfo = new OmoteFelloPushUserId(context);
        final String userId = userIdInfo.getUserId();

        if (null == userId) {
            OmoteLog.i("omote_sdk", "ユーザーIDがnullです！");
            return;
        }

        // Sent in ITEM_NAME: true gives "ON", false "OFF".
        String notifyFlg = IS_ENABLED_PUSH_EVENT_OFF;
        if (isEnabledPush) {
            notifyFlg = IS_ENABLED_PUSH_EVENT_ON;
        }

        OmoteLog.i("omote_sdk", "プッシュ通知の可不可を送信します");
        OmoteLog.i("omote_sdk",
            String.format("ユーザーID = %s, 設定 = %s", userId, notifyFlg));

        // Arguments map to LABEL = user id, ORDER_ID empty, SKU = "1", ITEM_NAME = ON or OFF.
        EventApiRequest.sendEvent(context, IS_ENABLED_PUSH_EVENT_ID, IS_ENABLED_PUSH_EVENT_ACTION,
            userId, "", IS_ENABLED_PUSH_EVENT_DEVICE_ID, notifyFlg, 0, 0, null);
    }

    /**
     * プッシュ配信の通知情報を計測する
     * @param context アプリケーションのコンテキスト
     * @param id メッセージID
     * @param message プッシュ通知メッセージ
     * @param param  カスタムパラメータ ※JSONのObject{}
     */
    public static void sendLaunchFromNotification(final Context context, final String id,
                                                  final String message, final JSONObject param) {
        OmoteLog.i("omote_sdk", "プッシュ通知からの起動計測をおこないます。");
        OmoteLog.i("omote_sdk",
            String.format("メッセージ id = %s, message = %s, extra = %s", id, message, param));

        // LABEL gets the message id, SKU the custom params as JSON text or empty, ITEM_NAME the
        // message; no user id is needed for this event.
        EventApiRequest.sendEvent(context, PUSH_NOTIFICATION_EVENT_ID, PUSH_NOTIFICATION_ACTION,
            id, "", (param == null) ? "" : param.toString(), message, 0, 0, null);
    }

    /**
     * プッシュ通知を受け取るために必要な情報(UID・端末ID)を送信する
     * @param context アプリケーションのコンテキスト
     * @param regKey 登録ID
     */
    public static void sendUidAndToken(final Context context, final String regKey) {
        final OmoteFelloPushUserId userIdInfo = new OmoteFelloPushUserId(context);
        final String uid = userIdInfo.getUserId();

        if (null == uid) {
            OmoteLog.i("omote_sdk", "ユーザーIDがnullです！");
            return;
        }

        // A null registration id is only logged; the event is still sent, and sendEvent turns it
        // into an empty ITEM_NAME.
        if (null == regKey) {
            OmoteLog.i("omote_sdk", "登録IDがnullです！");
        }

        OmoteLog.i("omote_sdk", "プッシュ通知用IDを送信します");
        OmoteLog.i("omote_sdk", String.format("ユーザーID = %s, 登録ID = %s", uid, regKey));

        // LABEL carries the user id and ITEM_NAME the registration id; ORDER_ID and SKU are empty.
        EventApiRequest.sendEvent(context, SEND_UUID_DEVTOKEN_EVENT_ID,
            SEND_UUID_DEVTOKEN_EVENT_ACTION, uid, "", "", regKey, 0, 0, null);
    }
}
