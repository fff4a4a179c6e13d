/*
 * Adds retry handling to the base API task. When a request times out and retry is on, the request
 * is flattened into a RetryData and stored in the persistent RetryQueue, unless its header's retry
 * count has already reached RetryQueue.MAX_RETRY_COUNT. sendRetryRequest drains that queue on a
 * separate thread, oldest entry first, rebuilds each request and sends it again through the
 * inherited sendRequest. A retried request that times out again is requeued with its raised count
 * and ends the drain, so any later entries wait for the next call.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiTask;
import jp.zenvanex.omotenashi.http.ApiTaskResponseListener;
import jp.zenvanex.omotenashi.http.ReadTimeout;

/*
 * タイムアウト処理とリトライ処理を行う。(ApiTaskを継承)
 */
class OmotenashiApiTask extends ApiTask {
    /**
     * Fixed per task at construction. When false, a timeout is only logged and the request is
     * dropped.
     */
    private final boolean mDoRetry;

    public OmotenashiApiTask(@NonNull ApiTaskResponseListener listener, boolean doRetry,
            @NonNull ReadTimeout readTimeout) {
        super(listener, readTimeout);
        mDoRetry = doRetry;
    }

    /**
     * リトライキューに要求を入れる。
     */
    final void prepareForRetry(@NonNull AbstractApiRequest request) {
        // Example: with MAX_RETRY_COUNT at 5, a request whose header count is 4 is queued again,
        // while one whose count is 5 is logged and discarded.
        if (request.getHeader().getRetryCount() < RetryQueue.MAX_RETRY_COUNT) {
            RetryData retryData = RetryData.encodeRequest(request);
            RetryQueue queue = RetryQueue.getInstance();
            queue.enqueue(retryData);
        } else {
            OmoteLog.w("リトライ上限に達したのでこのリクエストは破棄します。");
            OmoteLog.w(request.toString());
        }
    }

    @Override
    protected void handleTimeoutException(@NonNull AbstractApiRequest request) {
        OmoteLog.w("API問い合わせがタイムアウトしました。");
        if (mDoRetry) {
            prepareForRetry(request);
        } else {
            OmoteLog.w("リトライフラグがOFFなのでリトライしません。");
        }
    }

    /*
     * 既にキューにある要求を送る。
     */
    @Override
    protected void sendRetryRequest() {
        // Each call starts its own single-thread executor, so queued requests are resent off the
        // calling thread, one after another; it is shut down once the drain is handed to it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RetryQueue queue = RetryQueue.getInstance();
                // One call sends at most MAX_RETRY_COUNT entries and stops early once the queue is
                // empty. A null dequeue or an entry that cannot be restored still uses up one of
                // those iterations.
                for (int i = 0; (i < RetryQueue.MAX_RETRY_COUNT) && (queue.count() != 0); ++i) {
                    RetryData retryData = queue.dequeue();

                    if (retryData == null) {
                        OmoteLog.w("Failed to dequeue data for retry.");
                        continue;
                    }

                    AbstractApiRequest retryRequest = retryData.restoreHttpRequest();

                    if (retryRequest == null) {
                        OmoteLog.w("Failed to restore request #%d for retry.", retryData.getId());
                        continue;
                    }

                    OmoteLog.d("Request(Retry: #%d)#%s %s",
                            retryData.getId(), getTaskId(), retryRequest.toString());

                    try {
                        sendRequest(retryRequest);
                    } catch (SocketTimeoutException e) {
                        // 再度タイムアウトしたら即アウト
                        OmoteLog.w("Timeout. (Retry:#%d, Task:#%s) %s",
                                retryData.getId(), getTaskId(), e.getMessage());
                        // The restored request already carries the raised count, so requeueing it
                        // moves it one step closer to the limit checked in prepareForRetry.
                        prepareForRetry(retryRequest);
                        break;
                    } catch (IOException e) {
                        OmoteLog.printStackTrace(e);
                        // Any other I/O failure is logged and ends the drain. This entry is not
                        // requeued, and dequeue has already removed it from the table.
                        break;
                    }
                }
            }
        });
        executor.shutdown();
    }
}
