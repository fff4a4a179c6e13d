/*
 * Body of a request: the bytes to send, the encoded string, or JSON for logging.
 */
package jp.zenvanex.omotenashi.http;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public interface ApiRequestBody {

    @NonNull
    byte[] getBytes();

    @NonNull
    String getEncodedString();

    @NonNull
    JSONObject getJSONObject();
}
