/*
 * Unchecked exception for bad configuration; its message is the key in brackets followed by the
 * message text.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.util.Locale;

public class InvalidSettingException extends RuntimeException {
    public InvalidSettingException(@NonNull String key) {
        this(key, "Invalid Setting Parameter");
    }

    public InvalidSettingException(@NonNull String key, @NonNull String message) {
        // For key "A" with the default text, the message reads "[A] Invalid Setting Parameter".
        // Locale.US keeps the formatting independent of the device locale.
        super(String.format(Locale.US, "[%s] %s", key, message));
    }
}
