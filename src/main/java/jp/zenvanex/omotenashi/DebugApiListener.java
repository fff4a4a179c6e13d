package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public interface DebugApiListener {
    void onRequestResult(@NonNull JSONObject requestData, @NonNull JSONObject responseData, @NonNull String requestUrl, @NonNull String unauthorizedTimestamp);
}
