package jp.zenvanex.omotenashi.common;

import jp.zenvanex.omotenashi.util.OmoteLog;

/**
 * Reaches the push SDK beside this one. That SDK (jp.co.zenvanex.sdk here) has no connection
 * switch, so the switch is only logged.
 */
public class PushSdkAccessor {

    public static void setPushSdkConnectionEnabled(boolean enabled) {
        // Whatever enabled is, only a log line is written and nothing else changes.
        OmoteLog.i("omote_sdk", String.format("Push SDK connection: %s", enabled ? "ON" : "OFF"));
    }
}
