/*
 * Holds static helpers for debugging. Two methods read and set the request timeout through
 * ApiExecutor's static debug value, and clearDebugInfo does nothing.
 */
package jp.zenvanex.omotenashi.core;

import jp.zenvanex.omotenashi.core.http.ApiExecutor;

public final class OmotenashiPrivate {
	//Avoid to make instances.
	private OmotenashiPrivate() {
	}

	/**
	 * It has no effect.
	 */
	public static void clearDebugInfo() {
	}

	public static int getDebugRequestTimeoutMsec() {
		// The value is static in ApiExecutor, so it applies to every task in the process.
		return ApiExecutor.getDebugTimeoutMsec();
	}

	public static void setDebugRequestTimeoutMsec(int timeoutMsec) {
		ApiExecutor.setDebugTimeoutMsec(timeoutMsec);
	}
}
