package jp.co.zenvanex.sdk;

/**
 * Tells a notification's kind from its action: a local one carries the local action with "_" and
 * its label appended, a remote one the remote action.
 */
public final class NotificationKind {
	static final String LAUNCH_FROM_LOCAL_NOTIFICATION = "jp.co.zenvanex.sdk.launch_from_local_notification";
	static final String LAUNCH_FROM_REMOTE_NOTIFICATION = "jp.co.zenvanex.sdk.launch_from_remote_notification";

	public enum Kind {
		Remote, Local, Unknown
	}

	public static Kind fromAction(final String action) {
		if (action == null)
			return Kind.Unknown;
		// The local action without "_" and a label counts as Unknown.
		if (action.startsWith(LAUNCH_FROM_LOCAL_NOTIFICATION + "_"))
			return Kind.Local;
		// The remote action must match exactly.
		if (action.equals(LAUNCH_FROM_REMOTE_NOTIFICATION))
			return Kind.Remote;
		return Kind.Unknown;
	}
}
