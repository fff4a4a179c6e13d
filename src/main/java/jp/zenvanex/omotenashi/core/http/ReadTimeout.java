package jp.zenvanex.omotenashi.core.http;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver$$Lambda$10;

public enum ReadTimeout {
	NORMAL(AlarmManagerSchedulerBroadcastReceiver$$Lambda$10.z),
	LONG(3000);

	private final int mTimeout;

	ReadTimeout(int timeout) {
		mTimeout = timeout;
	}

	/**
	 * In milliseconds, passed as is to HttpURLConnection.setReadTimeout. LONG waits 3000 ms, and 0
	 * would mean wait forever.
	 */
	public int getTimeoutMsec() {
		return mTimeout;
	}
}
