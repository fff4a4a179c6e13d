/*
 * Runs one API request as an AsyncTask. doInBackground POSTs the request's body and headers to its
 * URL over HttpURLConnection and wraps the outcome in an ApiResponse. onPostExecute then passes
 * that response to the listener given at construction, choosing the callback by status. I/O errors
 * and timeouts become FATAL results, and statuses whose input stream throws FileNotFoundException
 * become ERROR results carrying the error body. Subclasses decide what a timeout triggers and what
 * sendRetryRequest sends after a completed exchange, and a debug listener set on Component
 * receives each request with its outcome.
 */
package jp.zenvanex.omotenashi.http;

import android.os.AsyncTask;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import jp.zenvanex.omotenashi.Component;
import jp.zenvanex.omotenashi.DebugApiListener;
import jp.zenvanex.omotenashi.OmoteLog;

import org.json.JSONObject;

public abstract class ApiTask extends AsyncTask<AbstractApiRequest, Void, ApiResponse> {

    private static final String HTTP_METHOD_POST = "POST";
    /**
     * Debug 用の接続タイムアウト時間 (msec)
     */
    private static int sDebugConnectionTimeoutMsec = 5000;
    @NonNull
    private final ApiTaskResponseListener mResponseListener;
    @NonNull
    private final ReadTimeout mReadTimeout;
    @NonNull
    private final String mTaskId;

    public ApiTask(@NonNull final ApiTaskResponseListener responseListener, @NonNull final ReadTimeout readTimeout) {
        super();
        // A random UUID for each task tags the Request# and Response# log lines, so the two can be
        // matched.
        mTaskId = UUID.randomUUID().toString();
        mResponseListener = responseListener;
        mReadTimeout = readTimeout;
    }

    private void debugCallback(@NonNull final AbstractApiRequest apiRequest, @NonNull final String response) {

        DebugApiListener listener = Component.getInstance().getDebugListener();
        if (listener != null) {
            JSONObject headerJson = new JSONObject(apiRequest.getHeader().getParams());
            // The last path segment, such as "Session" from /api/Session, is passed as the API
            // name. Because split drops trailing empty strings, /api/Session/ also yields
            // "Session".
            String[] divided = apiRequest.getUrl().getUri().getPath().split("/", 0);
            listener.onRequestResult(
                    headerJson,
                    apiRequest.getBody().getJSONObject(),
                    divided[divided.length - 1],
                    response
            );
        }
    }

    /**
     * Debug 用の接続タイムアウト時間を取得する
     *
     * @return int (msec)
     */
    @IntRange(from = 0)
    public static int getDebugTimeoutMsec() {
        return sDebugConnectionTimeoutMsec;
    }

    /**
     * Debug 用の接続タイムアウト時間を設定する
     *
     * @param msec int (msec)
     */
    public static void setDebugTimeoutMsec(@IntRange(from = 0) int msec) {
        // The value is static and set without synchronization, so a change affects the connect
        // timeout of every later request from any task.
        sDebugConnectionTimeoutMsec = msec;
    }

    @NonNull
    private String readResponseBody(@NonNull final InputStream in) throws IOException {

        StringBuilder sb = new StringBuilder();
        // Lines are joined without their line breaks, so a multi-line body arrives as a single
        // line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            sb.append(line);
        }
        // Only the stream is closed here; sendRequest disconnects the connection itself.
        in.close();

        return sb.toString();
    }

    @Override
    protected ApiResponse doInBackground(AbstractApiRequest... requests) {
        OmoteLog.d("Request#%s %s", mTaskId, requests[0].toString());
        ApiResponse response;
        try {
            // sendRetryRequest runs only after sendRequest returns normally, whether the status
            // was success or error. Any exception skips it.
            response = sendRequest(requests[0]);
            sendRetryRequest();
        } catch (SocketTimeoutException e) {
            // This catch comes before the IOException one because SocketTimeoutException is a
            // subclass of IOException. Both cases end as FATAL responses and are reported to the
            // debug listener.
            handleTimeoutException(requests[0]);
            response = ApiResponse.createOnException(e);
            debugCallback(requests[0], response.toString());
        } catch (IOException e) {
            response = ApiResponse.createOnException(e);
            debugCallback(requests[0], response.toString());
        }
        return response;
    }

    @NonNull
    public String getTaskId() {
        return mTaskId;
    }

    /**
     * 接続タイムアウト時の処理
     *
     * @param apiRequest API リクエスト
     */
    protected abstract void handleTimeoutException(@NonNull AbstractApiRequest apiRequest);

    @Override
    protected void onPostExecute(ApiResponse response) {
        OmoteLog.d("Response#%s %s", mTaskId, response.toString());
        switch (response.getStatus()) {
            case SUCCESS:
                // Each status expects its matching field to be non-null. The ApiResponse factories
                // guarantee this, and a violation throws on the main thread.
                if (response.getBody() == null) {
                    throw new IllegalStateException("Response body is null.");
                }
                mResponseListener.onRequestSuccess(response.getBody());
                break;
            case ERROR:
                if (response.getErrorBody() == null) {
                    throw new IllegalStateException("Response body is null.");
                }
                mResponseListener.onRequestError(response.getErrorBody());
                break;
            case FATAL:
                if (response.getException() == null) {
                    throw new IllegalStateException("Exception is null.");
                }
                mResponseListener.onRequestFatal(response.getException());
                break;
            default:
                break;
        }
    }

    /**
     * HTTP リクエストを送信する。
     *
     * @param apiRequest 送信する HTTP リクエスト。
     * @return {@link ApiResponse} エラー情報、またはレスポンスボディ。
     * @throws IOException 通信エラーの場合。
     * @throws SocketTimeoutException 接続タイムアウトの場合。
     */
    @NonNull
    public ApiResponse sendRequest(@NonNull AbstractApiRequest apiRequest)
            throws IOException {

        // Each request opens a new connection and is always sent as POST, with input and output
        // enabled.
        HttpURLConnection connection = (HttpURLConnection) new URL(apiRequest.getUrl().getUri().toString()).openConnection();

        connection.setRequestMethod(HTTP_METHOD_POST);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // The connect timeout comes from the shared static value, 5000 ms unless changed. The read
        // timeout comes from this task's ReadTimeout, for example 1000 ms for NORMAL.
        connection.setConnectTimeout(sDebugConnectionTimeoutMsec);
        connection.setReadTimeout(mReadTimeout.getTimeoutMsec());

        // Headers must be set before connect, because HttpURLConnection rejects request properties
        // once it is connected.
        for (Map.Entry<String, String> entry : apiRequest.getHeader().getParams().entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        ApiResponse apiResponse;
        try {
            connection.connect();

            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            // The body is written after connect, and the stream is closed before getResponseCode,
            // which waits for the server's reply.
            output.write(apiRequest.getBody().getBytes());
            output.flush();
            output.close();

            int statusCode = connection.getResponseCode();

            // For status 400 and above, HttpURLConnection's getInputStream throws
            // FileNotFoundException. The body is then read from the error stream and recorded as
            // an error response; with no error stream (an empty body) the error body is empty.
            try {
                apiResponse = ApiResponse.createOnSuccess(
                        statusCode, this.readResponseBody(connection.getInputStream())
                );
                this.debugCallback(apiRequest, apiResponse.toString());
            } catch (FileNotFoundException e) {
                final InputStream errorStream = connection.getErrorStream();
                apiResponse = ApiResponse.createOnStatusError(
                        statusCode, errorStream == null ? "" : this.readResponseBody(errorStream)
                );
                this.debugCallback(apiRequest, apiResponse.toString());
            }
        } finally {
            // Disconnect runs even when writing or reading throws; the exception then propagates
            // to doInBackground.
            connection.disconnect();
        }
        return apiResponse;
    }

    /**
     * リトライのリクエストを送信する
     */
    protected abstract void sendRetryRequest();
}
