/*
 * Callback interface that receives the header and body JSON, the endpoint and the raw response
 * text of a finished API request.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public interface DebugApiListener {
    void onRequestResult(@NonNull JSONObject header, @NonNull JSONObject body, @NonNull String endpoint, @NonNull String response);
}
