/*
 * Static logging facade for the SDK, gated by a single debug flag that
 * Omotenashi.setDebugLogEnabled sets. Only the w overloads write to android.util.Log with the
 * "Omotenashi" tag, and only while the flag is true. getMapString renders a string map as JSON for
 * log messages.
 */
package jp.zenvanex.omotenashi.core;

import android.util.Log;

import json.JsonException;
import json.JsonObject;

import java.util.Map;

/**
 * Internal class for logging.
 */
@SuppressWarnings("unused") public class OmoteLog {
	private final static String TAG = "Omotenashi";
	/**
	 * False until setDebugLogEnabled(true) is called; static, so it is shared by every caller in
	 * the process.
	 */
	private static boolean sDebugLogEnabled;

	public static void e(String format, Object... args) {
		if (sDebugLogEnabled) {
			String.format(format, args);
		}
	}

	public static void w(String format, Object... args) {
		if (sDebugLogEnabled) {
			String msg = String.format(format, args);
			Log.w(TAG, msg);
		}
	}

	public static void i(String format, Object... args) {
		if (sDebugLogEnabled) {
			String.format(format, args);
		}
	}

	public static void d(String format, Object... args) {
		if (sDebugLogEnabled) {
			String.format(format, args);
		}
	}

	public static void v(String format, Object... args) {
		if (sDebugLogEnabled) {
			String.format(format, args);
		}
	}

	/**
	 * Converts the stack trace to a string and passes it to e(String), so it shares that
	 * overload's behaviour.
	 */
	public static void printStackTrace(Exception e) {
		if (sDebugLogEnabled) {
			String message = Log.getStackTraceString(e);
			e(message);
		}
	}

	public static void e(String msg) {
	}

	public static void w(String msg) {
		if (sDebugLogEnabled) {
			Log.w(TAG, msg);
		}
	}

	public static void i(String msg) {
	}

	public static void d(String msg) {
	}

	public static void v(String msg) {
	}

	static void setDebugLogEnabled(boolean enabled) {
		sDebugLogEnabled = enabled;
	}

	/**
	 * Every entry is copied into a JsonObject, so the result is a JSON object string such as
	 * {"a":"1"}.
	 */
	public static String getMapString(Map<String, String> map) {
		JsonObject jsonObject = new JsonObject();
		try {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				jsonObject.put(key, value);
			}
			return jsonObject.toJsonString();
		} catch (JsonException e) {
			// A JsonException during building or serialising yields this fixed placeholder instead
			// of throwing.
			return "{Invalid Data}";
		}
	}
}
