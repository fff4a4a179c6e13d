package jp.co.zenvanex.sdk;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Tells whether the user sees the app: the screen is not locked and the app's process is the
 * foreground one.
 */
final class AppVisibility {

	public static boolean isForeground(final Context context) {
		final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A locked screen counts as not visible even when the app is in front.
		if (km.inKeyguardRestrictedInputMode())
			return false;
		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// The list may be null, which is treated as not in the foreground.
		if (processes == null)
			return false;
		for (final ActivityManager.RunningAppProcessInfo info : processes) {
			// A process counts only when it is in the foreground and lists this app's package.
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& Arrays.asList(info.pkgList).contains(context.getPackageName()))
				return true;
		}
		return false;
	}
}
