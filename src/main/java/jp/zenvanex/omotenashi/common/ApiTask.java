/*
 * Sends one API request over Apache HttpClient on a background thread and reports the outcome to a
 * ResponseCallback on the UI thread. doInBackground has the request build itself, adds common
 * headers, logs it, and sends it with timeouts read from the config loaded at construction. After
 * a successful send it starts a separate thread that drains the persistent RetryQueue. On a
 * timeout, and only when retries are enabled, the request is queued again if its Retry-Count
 * header is below 5. The background result is either the response body String or the exception
 * that was caught, and onPostExecute sorts it into a success or an error call.
 */
package jp.zenvanex.omotenashi.common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.zenvanex.omotenashi.api.AbstractApiRequest;
import jp.zenvanex.omotenashi.conf.Config;
import jp.zenvanex.omotenashi.conf.ConfigManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/** API接続用クラス */
public class ApiTask extends AsyncTask<AbstractApiRequest, Void, Object> {

    /**
     * Also read by ApiTaskWaitConversion, and used here for headers, config and the shared
     * RetryQueue.
     */
    protected Context context;
    private AbstractHttpClient mClient;
    private ResponseCallback mCallback;
    /**
     * Defaults to true; only the boolean constructor can turn it off, and only for this task's own
     * request.
     */
    private boolean retryFlg = true;
    /**
     * Loaded once here; every send, including retried ones, reads its timeouts from it.
     */
    private Config config;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public ApiTask(Context context) {
        this(context, new DefaultHttpClient()); // NOPMD
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param retryFlg リトライの有無
     */
    public ApiTask(Context context, boolean retryFlg) {
        this(context, new DefaultHttpClient()); // NOPMD
        // Assigned after delegating, because this(...) must be the first statement and the
        // delegate constructor leaves the default in place.
        this.retryFlg = retryFlg;
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param client HttpClient
     */
    public ApiTask(Context context, AbstractHttpClient client) {
        this.context = context;
        mClient = client;
        config = ConfigManager.getDefaultConfig(context);
    }

    /**
     * Returns the response body on success, the caught exception on failure, or null when no
     * request was built; onPostExecute turns null into an IOException.
     */
    @Override
    protected Object doInBackground(AbstractApiRequest... params) {
        OmoteLog.i("omote_sdk", "Wait in ApiTask.doInBackground");

        Object result = null;
        HttpRequestBase request = null;
        try {
            // buildRequest must run before GetRequest, which returns the request that was just
            // built.
            params[0].buildRequest();
            request = params[0].GetRequest();

            if (request == null) {
                OmoteLog.e("omote_sdk", "request が null です！");
            } else {
                request = CommonHeaderBuilder.setCommonHeaders(context, request);

                // リクエストの送信
                OmoteLog.i("omote_sdk", "おもてなし通信 HTTP リクエストを送信します。");
                OmoteLog.i("omote_sdk", String.format("[URI] %s", request.getURI().toString()));
                OmoteLog.i("omote_sdk", "[Header]");
                for (Header header : request.getAllHeaders()) {
                    OmoteLog.i("omote_sdk", String.format("%s : %s", header.getName(), header.getValue()));
                }

                OmoteLog.i("omote_sdk", String.format("[Body] %s", EntityUtils.toString((((HttpEntityEnclosingRequestBase)request).getEntity()))));

                result = sendPriorRequest(request);

                // The queue is drained only after this fresh request succeeded; any exception from
                // sendPriorRequest jumps to a catch block and skips the drain.
                sendRetryRequest();
            }

        } catch (SocketTimeoutException e) {
            // Both timeout kinds are still returned as the result, so the callback sees an error
            // even when the request is queued for retry.
            result = e;
            handleTimeoutException(request);
        } catch (ConnectTimeoutException e) {
            result = e;
            handleTimeoutException(request);
        } catch (Exception e) {
            // Other failures, such as the HttpResponseException that BasicResponseHandler throws
            // for a status of 300 or more, are logged and returned but never queued.
            result = e;
            OmoteLog.w("omote_sdk", e.toString());
        }
        return result;
    }

    private void handleTimeoutException(HttpRequestBase request) {
        OmoteLog.w("omote_sdk", "API問い合わせがタイムアウトしました。");

        if (retryFlg) {
            processTimedOutRequest(request);
        } else {
            OmoteLog.w("omote_sdk", "リトライフラグがOFFなのでリトライしません。");
        }
    }

    /**
     * Package-visible and final so the retry drain uses the same rule as the first send.
     */
    final void processTimedOutRequest(HttpRequestBase request) {
        if (request != null) {
            Header[] headers = request.getHeaders("Retry-Count");
            // Only a request with exactly one Retry-Count header is considered; with none or
            // several it is dropped without a log.
            if (headers.length == 1) {
                int retryCount = Integer.parseInt(headers[0].getValue());

                // Example: a header value of 4 is queued again and a value of 5 is logged and
                // discarded; the value is not changed here.
                if (retryCount < 5) {
                    RetryQueue queue = RetryQueue.getInstance(context);
                    // The cast means only POST requests can be encoded into the queue.
                    queue.enqueue(RetryData.encodeRequest((HttpPost) request));
                } else {
                    OmoteLog.w("omote_sdk", "リトライ上限に達したのでこのリクエストは破棄します。");
                    OmoteLog.w("omote_sdk", request.toString());
                }
            }
        }
    }

    /**
     * Runs on the UI thread; with no callback set, the result is ignored.
     */
    @Override
    protected void onPostExecute(Object result) {

        if (mCallback != null) {
            if (result instanceof String) {
                mCallback.onRequestSuccess((String)result);
            } else if (result instanceof Exception) {
                mCallback.onRequestError((Exception)result);
            } else {
                mCallback.onRequestError(new IOException("Unknown Error Contacting Host"));
            }
        }
    }

    /**
     * コールバックインターフェース
     * <p>
     * 呼び出し元が実装する
     */
    public interface ResponseCallback {
        void onRequestSuccess(String contents);
        void onRequestError(Exception e);
    }

    /**
     * ResponseCallbackセッター
     *
     * @param callback
     */
    public void setResponseCallback(ResponseCallback callback) {
        mCallback = callback;
    }

    private String sendPriorRequest(HttpRequestBase request) throws IOException {
        // Uses the client given at construction, while the retry drain uses a new
        // DefaultHttpClient for each request.
        return sendRequestWithClient(mClient, request);
    }

    final String sendRequestWithClient(AbstractHttpClient client, HttpRequestBase request) throws IOException {

        // タイムアウト設定
        HttpParams params = client.getParams();
        // Timeouts are written into the client's params on every send; config strings are parsed
        // to ints and HttpConnectionParams treats them as milliseconds.
        HttpConnectionParams.setConnectionTimeout(
                params, Integer.valueOf(config.get("HTTP_CONNECTION_TIMEOUT")));
        HttpConnectionParams.setSoTimeout(
                params, Integer.valueOf(config.get("HTTP_SO_TIMEOUT")));

        HttpResponse response = client.execute(request);
        BasicResponseHandler handler = new BasicResponseHandler();
        // BasicResponseHandler returns the body as a String for statuses below 300 and throws
        // otherwise.
        return handler.handleResponse(response);
    }

    private void sendRetryRequest() {
        // A new single-thread executor is created on every call and shut down once the drain is
        // handed to it, so its thread ends after the drain. The queue is drained off the AsyncTask
        // thread.
        ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
        singleExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Counts successful sends only, which caps one drain at five requests.
                int retryCount = 0;

                RetryQueue queue = RetryQueue.getInstance(context);

                while (retryCount < 5 && queue.count() != 0) {

                    // The entry is removed before it is sent, so only the timeout branches below
                    // can put it back.
                    RetryData data = queue.dequeue();
                    HttpRequestBase request = data.restoreHttpRequest(context);

                    try {
                        sendRequestWithClient(new DefaultHttpClient(), request);
                    } catch (SocketTimeoutException e) {
                        OmoteLog.w("omote_sdk", "API問い合わせ(リトライ分)がタイムアウトしました。");
                        // Re-queued under the Retry-Count rule whatever this task's retryFlg is.
                        processTimedOutRequest(request);
                        e.printStackTrace();
                        // The first failure ends the whole drain; the remaining entries wait for
                        // the next successful ApiTask.
                        return;
                    } catch ( ConnectTimeoutException e) {
                        OmoteLog.w("omote_sdk", "API問い合わせ(リトライ分)がタイムアウトしました。");
                        processTimedOutRequest(request);
                        e.printStackTrace();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    retryCount++;
                    OmoteLog.d("omote_sdk", "リトライデータを" + retryCount + "個送信しました。");
                }
            }
        });
        singleExecutor.shutdown();
    }
}
