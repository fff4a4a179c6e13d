/*
 * Configuration layer that keeps its set values in one static map shared by all instances. A value
 * set here wins over anything the parent configuration resolves for the same key.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DebugConfig extends DefaultConfig {
    private static final Map<String, String> debugValue = new ConcurrentHashMap<>();

    public static void resetAllValue() {
        debugValue.clear();
    }

    @Nullable
    @Override
    public String get(@NonNull String key) {
        final String value = debugValue.get(key);
        // Manifest and default lookup runs only when no override exists. resetAllValue empties the
        // map, so every key falls back to the parent again.
        return value != null ? value : super.get(key);
    }

    @Override
    public void set(@NonNull String key, @NonNull String value) {
        debugValue.put(key, value);
    }
}
