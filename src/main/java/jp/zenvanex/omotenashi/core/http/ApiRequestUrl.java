/*
 * Builds a request URI from a base Uri, copying its scheme, authority and path, but never its
 * query. The one-argument constructor also copies the fragment; the two-argument one instead
 * appends one path segment.
 */
package jp.zenvanex.omotenashi.core.http;

import android.net.Uri;

public class ApiRequestUrl {

	private final Uri.Builder mUriBuilder = new Uri.Builder();

	public ApiRequestUrl(Uri url) {
		mUriBuilder.scheme(url.getScheme());
		mUriBuilder.encodedAuthority(url.getEncodedAuthority());
		mUriBuilder.encodedPath(url.getEncodedPath());
		mUriBuilder.encodedFragment(url.getEncodedFragment());
	}

	public ApiRequestUrl(Uri url, String pathSegment) {
		mUriBuilder.scheme(url.getScheme());
		mUriBuilder.encodedAuthority(url.getEncodedAuthority());
		mUriBuilder.encodedPath(url.getEncodedPath());
		mUriBuilder.appendPath(pathSegment);
	}

	public void addQueryParam(String name, String value) {
		mUriBuilder.appendQueryParameter(name, value);
	}

	protected Uri.Builder getBuilder() {
		return mUriBuilder;
	}

	/**
	 * Builds a new Uri on each call, reflecting query parameters added so far.
	 */
	public Uri getUri() {
		return mUriBuilder.build();
	}
}
