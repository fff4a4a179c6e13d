/*
 * Holds a request body as an application/x-www-form-urlencoded string. The Builder collects
 * parameters in a map that always starts with the ID entry. It encodes them with UTF-8 into
 * "key=value" pairs joined by "&". The plain constructor wraps a string that is already encoded,
 * as RetryApiRequest does for stored bodies. getBytes gives the UTF-8 bytes of that string, and
 * getJSONObject decodes it back into a flat JSON object.
 */
package jp.zenvanex.omotenashi.core;

import json.JsonException;
import json.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.core.http.ApiRequestBody;

/**
 * application/x-www-form-urlencoded フォーマットで送信するボディ文字列を管理するクラスです。
 */
class UrlEncodedApiRequestBody implements ApiRequestBody {

    private static final String CHARSET = "UTF-8";
    private final String mBodyString;

    public UrlEncodedApiRequestBody(String body) {
        mBodyString = body;
    }

    /**
     * Builder クラスです。
     */
    static class Builder {

        private static final String AUTH_KEY = "ID";
        private static final String AUTH_VALUE = "YOUR_AUTH_VALUE";
        /**
         * The HashMap keeps one value per key, so adding a key twice keeps the last value. The
         * order of pairs in the built string is not fixed.
         */
        private final Map<String, String> mParams = new HashMap<>();

        public Builder() {
            setCommonParams();
        }

        /**
         * 共通のパラメータをセットします。
         */
        private void setCommonParams() {
            // Called from the constructor, so every built body contains the ID pair unless a later
            // addParam replaces it.
            mParams.put(AUTH_KEY, AUTH_VALUE);
        }

        /**
         * ボディ文字列にパラメータを追加します。
         *
         * @param key   キー
         * @param value 値
         */
        public void addParam(String key, String value) {
            mParams.put(key, value);
        }

        /**
         * ボディ文字列にパラメータを追加します。
         *
         * @param key          キー
         * @param value        値
         * @param defaultValue 値が null の場合に代わりに値として代入する文字列
         */
        public void addParam(String key, String value, String defaultValue) {
            // Only null is replaced; an empty string is kept. For example, addParam("k", null,
            // "0") stores "0".
            mParams.put(key, (value == null) ? defaultValue : value);
        }

        /**
         * リクエストボディ文字列を生成します。
         *
         * @return {@link UrlEncodedApiRequestBody}
         */
        public UrlEncodedApiRequestBody build() {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                try {
                    // Both key and value are encoded. For example, key "a b" with value "x&y"
                    // becomes "a+b=x%26y", so "&" and "=" inside data cannot break the pair
                    // format.
                    String k = URLEncoder.encode(e.getKey(), CHARSET);
                    String v = URLEncoder.encode(e.getValue(), CHARSET);
                    // The separator goes only between pairs, so a single parameter yields "k=v"
                    // with no leading "&".
                    if (builder.length() > 0) builder.append("&");
                    builder.append(k).append("=").append(v);
                } catch (UnsupportedEncodingException exception) {
                    // An encoding failure drops only that pair, and building continues.
                    OmoteLog.e("Unsupported Encoding: %s", CHARSET);
                }
            }
            return new UrlEncodedApiRequestBody(builder.toString());
        }
    }

    @Override
    public byte[] getBytes() {
        try {
            return mBodyString.getBytes(CHARSET);
        } catch (UnsupportedEncodingException exception) {
            OmoteLog.e("Unsupported Encoding: UTF-8");
            // Falls back to an empty body instead of throwing.
            return new byte[0];
        }
    }

    @Override
    public String getEncodedString() {
        return mBodyString;
    }

    @Override
    public JsonObject getJSONObject() {
        JsonObject json = new JsonObject();
        // Reverses build(). For example, "a=1&b=x%26y" gives {"a":"1","b":"x&y"}, and a piece
        // without "=", such as "c", maps c to "".
        for (String keyVal : mBodyString.split("&")) {
            // Only the first two pieces are used. That is enough for bodies from build(), whose
            // values cannot contain a raw "=".
            String[] splitted = keyVal.split("=");
            try {
                json.put(
                        URLDecoder.decode(splitted[0], CHARSET),
                        splitted.length > 1 ? URLDecoder.decode(splitted[1], CHARSET) : "");
            } catch (UnsupportedEncodingException exception) {
                // Each failure skips only the current pair, so the returned object may hold fewer
                // pairs than the body.
                OmoteLog.e("Invalid Encoding: %s", CHARSET);
            } catch (IndexOutOfBoundsException exception) {
                OmoteLog.e("Invalid Body Format: %s", keyVal);
            } catch (JsonException exception) {
                OmoteLog.e("Cannot convert to JSONObject.");
            }
        }
        return json;
    }
}
