/*
 * Runtime exception whose message is formatted as "[tag] message", so tag "Config" and message
 * "bad id" give "[Config] bad id"; Locale.US keeps the formatting independent of the device
 * locale.
 */
package jp.zenvanex.omotenashi.core;

import java.util.Locale;

public class InvalidSettingException extends RuntimeException {
	public InvalidSettingException(String tag, String message) {
		super(String.format(Locale.US, "[%s] %s", tag, message));
	}
}
