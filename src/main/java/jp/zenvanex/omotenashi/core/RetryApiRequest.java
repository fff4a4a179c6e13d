/*
 * Rebuilds a sendable request from a retry-queue row that RetryData.restoreHttpRequest supplies.
 * The URL, header and body objects are built once in the constructor, and the getters return those
 * same objects. The stored body string is reused as is, without encoding it again.
 */
package jp.zenvanex.omotenashi.core;

import android.net.Uri;

import jp.zenvanex.omotenashi.core.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.core.http.ApiRequestBody;
import jp.zenvanex.omotenashi.core.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.core.http.ApiRequestUrl;

/**
 * リトライキューをAPI化するクラスです。
 *
 */
public class RetryApiRequest extends AbstractApiRequest {

    private final ApiRequestUrl mUrl;
    private final OmotenashiApiRequestHeader mHeader;
    private final ApiRequestBody mBody;

    /**
     * コンストラクタ
     *
     */
    public RetryApiRequest(final String url,
                           final String eventDate,
                           final int retry,
                           final String body) {

        mUrl = new ApiRequestUrl(Uri.parse(url));
        // Keeps the original event date rather than the time of the resend, together with the
        // retry count passed in.
        mHeader = new OmotenashiApiRequestHeader(eventDate, retry);
        mBody = new UrlEncodedApiRequestBody(body);
    }

    @Override
    public ApiRequestBody getBody() {
        return mBody;
    }

    @Override
    public ApiRequestHeader getHeader() {
        return mHeader;
    }

    @Override
    public ApiRequestUrl getUrl() {
        return mUrl;
    }
}
