/*
 * Read timeouts in milliseconds (NORMAL one second, LONG three) passed to setReadTimeout.
 */
package jp.zenvanex.omotenashi.core.http;

public enum ReadTimeout {
	NORMAL(1000),
	LONG(3000);

	private final int mTimeout;

	ReadTimeout(int timeout) {
		mTimeout = timeout;
	}

	public int getTimeoutMsec() {
		return mTimeout;
	}
}
