/*
 * Extends OmotenashiApiTask so that, when CONVERSION is requested, the background step blocks
 * until the stored AppViewerId is non-empty before sending. It polls the shared preference every
 * 50 ms for up to 30 seconds, then gives up with an error response instead of sending. A task
 * built without CONVERSION sends at once.
 */
package jp.zenvanex.omotenashi.core;

import java.io.IOException;
import java.util.EnumSet;

import jp.zenvanex.omotenashi.core.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.core.http.ApiResponse;
import jp.zenvanex.omotenashi.core.http.ApiTaskResponseListener;
import jp.zenvanex.omotenashi.core.http.ReadTimeout;

/**
 * パラメータ事前取得を待機してからHTTPリクエストを送信するタスク
 */
public class OmotenashiApiWaitTask extends OmotenashiApiTask {
	/**
	 * With these values the wait makes at most 30000 / 50 = 600 sleeps before timing out.
	 */
	private static final long INTERVAL_TIME_MSEC = 50;
	private static final long IDS_TIMEOUT_TIME_MSEC = 30 * 1000;

	private final EnumSet<WaitTarget> mWaitTarget;

	/**
	 * Only CONVERSION is checked in doInBackground; NONE or an empty set both mean no waiting.
	 */
	public enum WaitTarget {
		/** イベント等の計測処理に必要なAppViewerIdを待機する */
		CONVERSION,
		/** 待機なし */
		NONE
	}

	public OmotenashiApiWaitTask(ApiTaskResponseListener listener,
			EnumSet<WaitTarget> waitTarget, boolean doRetry, ReadTimeout readTimeout) {
		super(listener, doRetry, readTimeout);
		mWaitTarget = waitTarget;
	}

	/**
	 * IDの取得を待機する
	 *
	 * @return タイムアウト時はエラーの ApiResponse、取得できれば null
	 */
	private ApiResponse waitForIds() {
		OmoteLog.i("Waiting for AppViewerId... #%s", getTaskId());
		long waitedMsec = 0;
		// The id is re-read from the preference on each pass, so a value stored by sendConversion
		// on another thread ends the loop.
		while (Component.getInstance().getPreference().getAppViewerId().isEmpty()) {
			// The limit is checked before sleeping, so the error is returned once 600 sleeps have
			// passed without an id.
			if (waitedMsec >= IDS_TIMEOUT_TIME_MSEC) {
				IOException ex = new IOException(
						"Omotenashi API Request has been cancelled. (AppViewerId should not be empty.");
				return ApiResponse.createOnException(ex);
			}
			try {
				Thread.sleep(INTERVAL_TIME_MSEC);
			} catch (InterruptedException e1) {
				OmoteLog.w("An error occurred while waiting AppViewerId: %s",
						e1.getLocalizedMessage());
				// Restores the interrupt flag so that later code on this thread can still see the
				// interruption.
				Thread.currentThread().interrupt();
				return ApiResponse.createOnException(e1);
			}
			waitedMsec += INTERVAL_TIME_MSEC;
		}
		return null;
	}

	@Override protected ApiResponse doInBackground(
			AbstractApiRequest... requests) {
		// Returning the error response here skips the HTTP send entirely.
		if (mWaitTarget.contains(WaitTarget.CONVERSION)) {
			ApiResponse error = waitForIds();
			if (error != null) {
				return error;
			}
		}
		return super.doInBackground(requests);
	}
}
