package jp.zenvanex.omotenashi.push;

/**
 * NotificationType tells from a launch action which kind of notification was tapped.
 */
final class NotificationType {

    enum Type {
        Remote,
        Local
    }

    private NotificationType() {
    }

    /**
     * @return Remote, Local (the local action with or without a label), or null for any other action
     */
    static Type getNotificationTypeFromAction(final String action) {
        if (action == null) {
            return null;
        }
        if (action.equals(NotificationAction.LAUNCH_FROM_REMOTE_NOTIFICATION)) {
            return Type.Remote;
        }
        // Prefix match, because a local action may carry a label after the fixed part. The exact
        // remote test runs first.
        if (action.startsWith(NotificationAction.LAUNCH_FROM_LOCAL_NOTIFICATION)) {
            return Type.Local;
        }
        return null;
    }
}
