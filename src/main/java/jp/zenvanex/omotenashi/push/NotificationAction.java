/*
 * Builds and parses notification action strings. Local actions are the local prefix plus "_" and a
 * label, and remote actions use the remote prefix alone. For example, label "daily" becomes the
 * local prefix followed by "_daily", and parsing that action gives "daily" back.
 */
package jp.zenvanex.omotenashi.push;

/**
 * NotificationAction has static and utility function of Action attribute for Notification
 */
class NotificationAction {

    // a local notification
    static final String LAUNCH_FROM_LOCAL_NOTIFICATION = "jp.co.zenvanex.sdk.launch_from_local_notification";
    // a remote notification
    static final String LAUNCH_FROM_REMOTE_NOTIFICATION = "jp.co.zenvanex.sdk.launch_from_remote_notification";

    private NotificationAction() {
    }

    public static String getLocalNotificationActionWithLabel(final String label) {
        return String.format("%s_%s", LAUNCH_FROM_LOCAL_NOTIFICATION, label);
    }

    public static String getLocalNotificationLabelFromAction(final String action) {
        // Rejects actions without the local prefix, including remote ones, with
        // IllegalArgumentException.
        if (!action.startsWith(LAUNCH_FROM_LOCAL_NOTIFICATION)) {
            throw new IllegalArgumentException();
        }
        return action.replace(LAUNCH_FROM_LOCAL_NOTIFICATION + "_", "");
    }
}
