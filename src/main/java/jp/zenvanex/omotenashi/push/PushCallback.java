package jp.zenvanex.omotenashi.push;

import json.JsonData;

/**
 * <p>
 *     PushCallback.
 * </p>
 */
public interface PushCallback {

    /**
     * <p>Callback return Result</p>
     *
     */
    enum Result {
        /** SUCCESS. */
        RESULT_SUCCESS(1),

        /** FAILURE. */
        RESULT_FAILURE(0);

        private final int mResult;

        /**
         * @param value value
         */
        Result(final int value) {
            // The stored value is what getResultValue reports: 1 for success, 0 for failure.
            mResult = value;
        }

        /**
         * <p>get result value</p>
         *
         * @param success success
         * @return result value
         */
        public static Result getResult(final boolean success) {
            // Maps a boolean outcome to one of the two constants. It never returns null.
            return success ? RESULT_SUCCESS : RESULT_FAILURE;
        }

        /**
         * <p>get result value</p>
         *
         * @return result value
         */
        public int getResultValue() {
            return mResult;
        }
    }

    /**
     * <p>
     *     Called when received Local Notification in background.
     * </p>
     *
     * @param model PushLocalDataModel
     */
    void onLocalNotificationReceivedInBackground(PushLocalDataModel model);

    /**
     * <p>
     *     Called when received Local Notification in foreground.
     * </p>
     *
     * @param model PushLocalDataModel
     */
    void onLocalNotificationReceivedInForeground(PushLocalDataModel model);

    /**
     * <p>
     *     Called when received Remote Notification in background.
     * </p>
     *
     * @param model PushRemoteDataModel
     */
    void onRemoteNotificationReceivedInBackground(PushRemoteDataModel model);

    /**
     * <p>
     *     Called when received Remote Notification in foreground.
     * </p>
     *
     * @param model PushRemoteDataModel
     */
    void onRemoteNotificationReceivedInForeground(PushRemoteDataModel model);

    /**
     * <p>
     *     Called when launch from Local Notification.
     * </p>
     *
     * @param model PushLocalDataModel
     */
    void onLaunchFromLocalNotification(PushLocalDataModel model);

    /**
     * <p>
     *     Called when launch from Remote Notification.
     * </p>
     *
     * @param model PushRemoteDataModel
     * @param customData custom data
     */
    void onLaunchFromRemotePushNotification(PushRemoteDataModel model, JsonData customData);

    /**
     * <p>
     *     Callback when your registration token has been refreshed.
     * </p>
     *
     * @param token token
     */
    void onRegistrationTokenReceived(String token);

    /**
     * Callback when Notification Country has been changed.
     *
     * @param result result
     */
    void onNotificationCountryChanged(Result result);

    /**
     * Callback when Notification Enable has been changed.
     *
     * @param result result
     */
    void onNotificationEnableChanged(Result result);
}
