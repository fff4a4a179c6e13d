/*
 * Passes error messages to Android's log under the caller's tag. Error is the only level offered
 * here.
 */
package jp.solveren.android.sdk.infrastructure;

import android.util.Log;

/**
 * The SDK's log.
 */
public class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
