/*
 * Read timeouts a task can choose from, each a fixed number of milliseconds that ApiTask passes to
 * HttpURLConnection.setReadTimeout.
 */
package jp.zenvanex.omotenashi.http;

import android.support.annotation.IntRange;

public enum ReadTimeout {

    NORMAL(1000), // (msec)
    LONG(3000); // (msec)

    @IntRange(from = 0)
    private final int mTimeout;

    ReadTimeout(@IntRange(from = 0) int timeout) {
        this.mTimeout = timeout;
    }

    @IntRange(from = 0)
    public final int getTimeoutMsec() {
        return this.mTimeout;
    }
}
