/*
 * Wraps a Uri.Builder that collects a request URL. getUri builds a new Uri from the builder's
 * current state on each call, so query parameters added later appear in later results.
 */
package jp.zenvanex.omotenashi.http;

import android.net.Uri;
import android.support.annotation.NonNull;

public class ApiRequestUrl {

    @NonNull
    private final Uri.Builder mUriBuilder;

    /**
     * Copies the scheme, authority, path and fragment but not the query, so any query on uri is
     * dropped.
     */
    protected ApiRequestUrl(@NonNull final Uri uri) {
        super();
        mUriBuilder = new Uri.Builder();
        mUriBuilder.scheme(uri.getScheme());
        mUriBuilder.encodedAuthority(uri.getEncodedAuthority());
        mUriBuilder.encodedPath(uri.getEncodedPath());
        mUriBuilder.encodedFragment(uri.getEncodedFragment());
    }

    public ApiRequestUrl(@NonNull final Uri baseUrl, @NonNull final String endpoint) {
        super();
        mUriBuilder = new Uri.Builder();
        mUriBuilder.scheme(baseUrl.getScheme());
        mUriBuilder.encodedAuthority(baseUrl.getEncodedAuthority());
        mUriBuilder.encodedPath(baseUrl.getEncodedPath());
        mUriBuilder.appendPath(endpoint);
    }

    public void addQueryParam(@NonNull final String key, @NonNull final String value) {
        mUriBuilder.appendQueryParameter(key, value);
    }

    @NonNull
    protected Uri.Builder getBuilder() {
        return mUriBuilder;
    }

    @NonNull
    public Uri getUri() {
        return mUriBuilder.build();
    }
}
