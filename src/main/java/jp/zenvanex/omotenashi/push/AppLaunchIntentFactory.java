package jp.zenvanex.omotenashi.push;

import android.os.Bundle;

import json.JsonData;

/**
 * AppLaunchIntentFactory creates App launch Intent extras from Notification library object
 */
final class AppLaunchIntentFactory {

    private static final String EXTRA_KEY_ID = "id";
    private static final String EXTRA_KEY_EXTRA = "extra";
    private static final String EXTRA_KEY_MESSAGE = "message";
    private static final String EXTRA_KEY_ACTION = "action";
    private static final String EXTRA_KEY_ENVELOP = "envelop";

    private AppLaunchIntentFactory() {
    }

    /**
     * Every key is written even when its value is null, so a reader can tell an absent value from
     * a missing key only by checking for null.
     */
    private static Bundle createBundleExtra(final String action, final String id, final String message, final String extra, final JsonData jsonData) {
        Bundle b = new Bundle();
        b.putString(EXTRA_KEY_ACTION, action);
        b.putString(EXTRA_KEY_ID, id);
        b.putString(EXTRA_KEY_MESSAGE, message);
        b.putString(EXTRA_KEY_EXTRA, extra);
        // The full payload is carried as a string because a Bundle cannot hold the JsonData object
        // itself.
        b.putString(EXTRA_KEY_ENVELOP, jsonData.toString());
        return b;
    }

    /**
     * Create Bundle object for StartingActivity
     * @param action notification action string
     * @param localData notification data model
     * @return bundle object for application launching activity
     */
    public static Bundle createBundleExtra(final String action, final PushLocalDataModel localData) {
        return createBundleExtra(action, localData.getId(), localData.getMessage(), localData.getExtraString(), localData.getJsonData());
    }

    /**
     * Create Bundle object for StartingActivity
     * @param remoteData notification data model
     * @return bundle object for application launching activity
     */
    public static Bundle createBundleExtra(final PushRemoteDataModel remoteData) {
        // For remote notifications the "extra" slot holds the same serialized JSON as "envelop",
        // so the launched activity finds the payload under either key.
        return createBundleExtra(NotificationAction.LAUNCH_FROM_REMOTE_NOTIFICATION, remoteData.getMessageId(), remoteData.getMessage(), remoteData.getJsonData().toString(), remoteData.getJsonData());
    }

}
