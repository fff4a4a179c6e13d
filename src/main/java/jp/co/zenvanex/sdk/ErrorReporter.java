package jp.co.zenvanex.sdk;

import android.util.Log;

/**
 * Reports an error of the SDK to the log; null stands for an error without details.
 */
final class ErrorReporter {

	public static void report(final Object error) {
		// A null error is logged as "Error: null".
		Log.e("CyPush", "Error: " + error);
	}
}
