/*
 * Value object for one retry-queue row: the URL, the header event date, the encoded body, the
 * retry count and the row id. encodeRequest flattens a live request into these strings before
 * RetryQueue.enqueue stores them. RetryQueue.fetchOldest reads a row back into this type, and
 * restoreHttpRequest turns it into a RetryApiRequest for resending.
 */
package jp.zenvanex.omotenashi.core;

import jp.zenvanex.omotenashi.core.http.AbstractApiRequest;

/**
 * RetryQueue に格納するデータを保持するクラスです。
 */
class RetryData {

    private final long mId;
    private final String mUrl;
    private final String mEventDate;
    private final String mBody;
    private final int mRetryCount;

    public RetryData(final long id,
                     final String url,
                     final String eventDate,
                     final String body,
                     final int retryCount) {
        mId = id;
        mUrl = url;
        mEventDate = eventDate;
        mBody = body;
        mRetryCount = retryCount;
    }

    /**
     * {@link AbstractApiRequest} の内容を {@link RetryData} にエンコードします。
     *
     */
    public static RetryData encodeRequest(final AbstractApiRequest request) {
        final String url = request.getUrl().getUri().toString();
        final String eventDate = request.getHeader().getEventDate();
        final String body = request.getBody().getEncodedString();
        final int retry = request.getHeader().getRetryCount();
        // The id is 0 because the database assigns the real id on insert. enqueue never writes
        // this field.
        return new RetryData(0, url, eventDate, body, retry);
    }

    public String getBody() {
        return mBody;
    }

    public int getCount() {
        return mRetryCount;
    }

    public String getEventDate() {
        return mEventDate;
    }

    public long getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * キューに保存されているリトライリクエストを復元します。
     *
     */
    public AbstractApiRequest restoreHttpRequest() {
        // Raises the count by one on each restore. For example, a row saved with count 2 is resent
        // with retry 3.
        return new RetryApiRequest(mUrl, mEventDate, mRetryCount + 1, mBody);
    }
}
