package jp.zenvanex.omotenashi.common;

import jp.zenvanex.omotenashi.util.OmoteLog;

/**
 * Reaches the push SDK beside this one. That SDK (Konect) is not in this tree, so the switch is
 * only logged.
 */
public class PushSdkAccessor {

    public static void setPushSdkConnectionEnabled(boolean enabled) {
        OmoteLog.i("omote_sdk", String.format("Push SDK connection: %s", enabled ? "ON" : "OFF"));
    }
}
