/*
 * Keeps a POST that timed out so it can be sent again. encodeRequest copies the URL, the body and
 * the Retry-Count header. restoreHttpRequest builds a new POST from them, adds the common headers
 * and raises the count by one.
 */
package jp.zenvanex.omotenashi.common;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * A timed-out request (URL, body, Retry-Count) kept for a later send.
 */
public class RetryData {
    private final String url;
    private final HttpEntity body;
    private final int retryCount;

    private RetryData(String url, HttpEntity body, int retryCount) {
        this.url = url;
        this.body = body;
        this.retryCount = retryCount;
    }

    public static RetryData encodeRequest(HttpPost request) {
        // Needs a Retry-Count header holding an integer, as setCommonHeaders sets it. Without the
        // header, getFirstHeader returns null and this throws.
        return new RetryData(request.getURI().toString(), request.getEntity(),
            Integer.parseInt(request.getFirstHeader("Retry-Count").getValue()));
    }

    /**
     * The request to send again, its Retry-Count one higher.
     */
    public HttpRequestBase restoreHttpRequest(Context context) {
        HttpPost request = new HttpPost(url);
        request.setEntity(body);
        CommonHeaderBuilder.setCommonHeaders(context, request);
        // Set after the common headers because setCommonHeaders resets Retry-Count to 0. A request
        // kept at count 0 goes out again with 1, then 2 on the next retry.
        request.setHeader("Retry-Count", String.valueOf(retryCount + 1));
        return request;
    }
}
