/*
 * Holds one queued retry as plain strings plus a count, which is the form RetryQueue stores in its
 * table. encodeRequest flattens a live request into this form, and restoreHttpRequest turns it
 * back into a RetryApiRequest with the count raised by one.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;

class RetryData {
    /**
     * Zero for data built from a live request. Only rows read back from the database carry a real
     * ID, and dequeue uses that ID to delete the row.
     */
    private final long mId;
    @NonNull private final String mUrl;
    @NonNull private final String mEventDate;
    @NonNull private final String mBody;

    private final int mRetryCount;

    public RetryData(long id,
                     @NonNull String url,
                     @NonNull String eventDate,
                     @NonNull String body,
                     int retryCount) {
        mId = id;
        mUrl = url;
        mEventDate = eventDate;
        mBody = body;
        mRetryCount = retryCount;
    }

    public static RetryData encodeRequest(@NonNull AbstractApiRequest request) {
        final String url = request.getUrl().getUri().toString();
        final String body = request.getBody().getEncodedString();
        final String eventDate = request.getHeader().getEventDate();
        final int retryCount = request.getHeader().getRetryCount();
        return new RetryData(
                0,  // データベースからロードしたときのみIDが必要
                url, eventDate, body, retryCount
        );
    }

    @NonNull
    public String getBody() {
        return mBody;
    }

    public int getCount() {
        return mRetryCount;
    }

    @NonNull
    public String getEventDate() {
        return mEventDate;
    }

    public long getId() {
        return mId;
    }

    @NonNull
    public String getUrl() {
        return mUrl;
    }

    @Nullable
    public AbstractApiRequest restoreHttpRequest() {
        // Example: an entry stored with count 2 yields a request with count 3. If that request
        // times out and is encoded again from its header, it goes back into the queue one step
        // higher.
        return new RetryApiRequest(mUrl, mEventDate, mRetryCount + 1, mBody);
    }
}
