/*
 * Rebuilds a sendable request from stored retry fields. The URL string is parsed back into a Uri,
 * the event date and retry count feed both the URL and header objects, and the stored body text is
 * wrapped again as a URL-encoded body. All parts are built once in the constructor, and the
 * getters return them unchanged.
 */
package jp.zenvanex.omotenashi;

import android.net.Uri;
import android.support.annotation.NonNull;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiRequestBody;
import jp.zenvanex.omotenashi.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.http.ApiRequestUrl;

public class RetryApiRequest extends AbstractApiRequest {
    @NonNull
    private final ApiRequestUrl mUrl;

    @NonNull
    private final OmotenashiApiRequestHeader mHeader;

    @NonNull
    private final ApiRequestBody mBody;

    /**
     * retryCount is the count the rebuilt request carries. RetryData.restoreHttpRequest has
     * already raised it by one before calling here.
     */
    public RetryApiRequest(@NonNull String url, @NonNull String eventDate, int retryCount, @NonNull String body) {
        mUrl = new OmotenashiApiRequestUrl(Uri.parse(url), retryCount, eventDate);
        mHeader = new OmotenashiApiRequestHeader(eventDate, retryCount);
        mBody = new UrlEncodedApiRequestBody(body);
    }

    @Override
    @NonNull
    public ApiRequestBody getBody() {
        return mBody;
    }

    @Override
    @NonNull
    public ApiRequestHeader getHeader() {
        return mHeader;
    }

    @Override
    @NonNull
    public ApiRequestUrl getUrl() {
        return mUrl;
    }
}
