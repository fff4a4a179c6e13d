/*
 * HTTP task that re-queues timed-out requests and drains the retry queue. On a timeout, a request
 * whose retry count is below RetryQueue.MAX_RETRY_COUNT is encoded as RetryData and enqueued;
 * otherwise it is dropped with a warning. sendRetryRequest resends queued requests on a fresh
 * single-thread executor, taking at most five entries per call.
 */
package jp.zenvanex.omotenashi.core;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.zenvanex.omotenashi.core.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.core.http.ApiExecutor;
import jp.zenvanex.omotenashi.core.http.ApiTaskResponseListener;
import jp.zenvanex.omotenashi.core.http.ReadTimeout;

class OmotenashiApiTask extends ApiExecutor {
	/**
	 * When false, a timed-out request is only logged and never queued.
	 */
	private final boolean mDoRetry;

	public OmotenashiApiTask(ApiTaskResponseListener listener, boolean doRetry,
			ReadTimeout readTimeout) {
		super(listener, readTimeout);
		mDoRetry = doRetry;
	}

	private void prepareForRetry(AbstractApiRequest request) {
		// Requests at or above the limit are discarded, which ends the retry chain for that
		// request.
		if (request.getHeader().getRetryCount() < RetryQueue.MAX_RETRY_COUNT) {
			RetryData retryData = RetryData.encodeRequest(request);
			RetryQueue.getInstance().enqueue(retryData);
		} else {
			OmoteLog.w("リトライ上限に達したのでこのリクエストは破棄します。");
			OmoteLog.w(request.toString());
		}
	}

	@Override protected void handleTimeoutException(AbstractApiRequest request) {
		OmoteLog.w("API問い合わせがタイムアウトしました。");
		if (mDoRetry) {
			prepareForRetry(request);
		} else {
			OmoteLog.w("リトライフラグがOFFなのでリトライしません。");
		}
	}

	@Override protected void sendRetryRequest() {
		// A new executor is made per call, so retries do not block the caller's thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			RetryQueue retryQueue = RetryQueue.getInstance();

			// At most five dequeue attempts per call; failed dequeues and failed restores still
			// use up an attempt.
			for (int i = 0; i < 5; i++) {
				if (retryQueue.count() == 0) {
					break;
				}

				RetryData retryData = retryQueue.dequeue();
				if (retryData == null) {
					OmoteLog.w("Failed to dequeue data for retry.");
					continue;
				}

				AbstractApiRequest retryRequest = retryData.restoreHttpRequest();
				if (retryRequest != null) {
					OmoteLog.d("Request(Retry: #%d)#%s %s", retryData.getId(), getTaskId(),
							retryRequest.toString());

					try {
						sendRequest(retryRequest);
					} catch (SocketTimeoutException e) {
						OmoteLog.w("Timeout. (Retry:#%d, Task:#%s) %s", retryData.getId(),
								getTaskId(), e.getMessage());
						prepareForRetry(retryRequest);
						break;
					} catch (IOException e) {
						OmoteLog.printStackTrace(e);
						break;
					}
				} else {
					OmoteLog.w("Failed to restore request #%d for retry.", retryData.getId());
				}
			}
		});
		// shutdown lets the submitted loop finish and then lets the executor's thread end.
		executor.shutdown();
	}
}
