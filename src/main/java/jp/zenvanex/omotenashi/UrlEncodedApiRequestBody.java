/*
 * Holds a request body as a string of URL-encoded key=value pairs joined by '&'. The nested
 * Builder collects parameters in a map that starts with a common ID entry. It encodes each key and
 * value in UTF-8 and joins them. The body then offers that string, its bytes, or a JSON object
 * made by decoding the pairs back, which AbstractApiRequest.toString and ApiTask's debug callback
 * use.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.http.ApiRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

class UrlEncodedApiRequestBody implements ApiRequestBody {

    private static final String CHARSET = "UTF-8";
    @NonNull
    private final String mBodyString;

    public UrlEncodedApiRequestBody(@NonNull final String bodyString) {
        super();
        mBodyString = bodyString;
    }

    @NonNull
    @Override
    public byte[] getBytes() {
        // Uses the platform default charset. A string made by Builder holds only the ASCII
        // characters URLEncoder emits, so each character becomes one byte.
        return mBodyString.getBytes();
    }

    @NonNull
    @Override
    public String getEncodedString() {
        return mBodyString;
    }

    @NonNull
    @Override
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        // Each pair is handled on its own, so a failure on one pair is logged and the other pairs
        // still reach the JSON object. For example, "a=1&b" yields {"a":"1","b":""}.
        for (String param : mBodyString.split("&")) {
            try {
                String[] parts = param.split("=");
                String key = URLDecoder.decode(parts[0], CHARSET);
                // A pair with no '=', or with nothing after it, maps to an empty string. split
                // drops a trailing empty part, so "b=" and "b" both give one part.
                if (parts.length <= 1) {
                    json.put(key, "");
                } else {
                    json.put(key, URLDecoder.decode(parts[1], CHARSET));
                }
            } catch (UnsupportedEncodingException e) {
                OmoteLog.e("Invalid Encoding: %s", CHARSET);
            } catch (IndexOutOfBoundsException e) {
                OmoteLog.e("Invalid Body Format: %s", param);
            } catch (JSONException e) {
                OmoteLog.e("Cannot convert to JSONObject.");
            }
        }
        return json;
    }

    static class Builder {

        /**
         * Put into every builder's map on construction, so each built body carries this pair
         * unless addParam later replaces it under the same key.
         */
        private static final String AUTH_KEY = "ID";
        private static final String AUTH_VALUE = "YOUR_AUTH_ID";
        @NonNull
        private final Map<String, String> mParams;

        public Builder() {
            super();
            // HashMap keeps no order, so the pairs in the built string need not follow the order
            // of the addParam calls.
            this.mParams = new HashMap<>();
            setCommonParams();
        }

        private void setCommonParams() {
            mParams.put(AUTH_KEY, AUTH_VALUE);
        }

        public void addParam(@NonNull final String key, @NonNull final String value) {
            mParams.put(key, value);
        }

        public void addParam(@NonNull final String key, @Nullable final String value,
                             @NonNull final String defaultValue) {
            // Lets callers pass a value that may be null. For example, addParam("X", null, "none")
            // stores "none".
            mParams.put(key, value != null ? value : defaultValue);
        }

        @NonNull
        public UrlEncodedApiRequestBody build() {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                try {
                    // Both key and value are encoded, so "a&b" becomes "a%26b" and a space becomes
                    // '+'. This keeps the '&' and '=' separators unambiguous.
                    String key = URLEncoder.encode(entry.getKey(), CHARSET);
                    String value = URLEncoder.encode(entry.getValue(), CHARSET);
                    // The separator goes before every pair except the first, so the string has no
                    // leading or trailing '&'.
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    builder.append(key);
                    builder.append("=");
                    builder.append(value);
                } catch (UnsupportedEncodingException e) {
                    // A pair that fails to encode is left out, and the remaining pairs are still
                    // appended.
                    OmoteLog.e("Unsupported Encoding: %s", CHARSET);
                }
            }
            return new UrlEncodedApiRequestBody(builder.toString());
        }
    }
}
