/*
 * Stand-in for Firebase Cloud Messaging (not served): one message, made from the Bundle the
 * messaging service receives; "google.priority" and "google.original_priority" give the priorities.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * Only keys starting with "google." are left out here; Firebase also leaves out "gcm." keys
     * and "from", "message_type" and "collapse_key".
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (!key.startsWith("google.") && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public int getPriority() {
        return priority(mBundle.getString("google.priority"));
    }

    public int getOriginalPriority() {
        return priority(mBundle.getString("google.original_priority", mBundle.getString("google.priority")));
    }

    private static int priority(String value) {
        if ("high".equals(value)) {
            return PRIORITY_HIGH;
        }
        if ("normal".equals(value)) {
            return PRIORITY_NORMAL;
        }
        return PRIORITY_UNKNOWN;
    }
}
