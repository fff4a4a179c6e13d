/*
 * Runs one HTTP POST for an API request on a background thread and hands the classified result
 * back on the UI thread. doInBackground sends the request through sendRequest and calls the
 * subclass hook sendRetryRequest only when a response came back without an exception. A
 * SocketTimeoutException instead triggers the subclass's handleTimeoutException. Responses and
 * exception results are also passed to the CallbackBlock from Component when one is set.
 * onPostExecute then routes the ApiResponse status to the listener.
 */
package jp.zenvanex.omotenashi.core.http;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import jp.zenvanex.omotenashi.core.CallbackBlock;
import jp.zenvanex.omotenashi.core.Component;
import jp.zenvanex.omotenashi.core.OmoteLog;
import jp.zenvanex.omotenashi.core.RequestResponse;

import json.JsonObject;

abstract public class ApiTask extends AsyncTask<AbstractApiRequest, Void, ApiResponse> {

    private static final String HTTP_METHOD_POST = "POST";
    /**
     * Connect timeout in milliseconds, default 5000. It is static, so a change applies to every
     * task's later sendRequest calls; read timeouts come from each task's ReadTimeout.
     */
    private static int sDebugConnectionTimeoutMsec = 5000;
    /**
     * Random per task, so the Request# and Response# log lines of one task can be paired.
     */
    private final String mTaskId = UUID.randomUUID().toString();
    private final ApiTaskResponseListener mResponseListener;
    private final ReadTimeout mReadTimeout;

    public ApiTask(ApiTaskResponseListener responseListener, ReadTimeout readTimeout) {
        mResponseListener = responseListener;
        mReadTimeout = readTimeout;
    }

    /**
     * The api name is the last path segment. For the path /v1/event/send, split gives "", "v1",
     * "event" and "send", so the name is send. With limit 0, trailing empty strings are dropped,
     * so /v1/send/ also yields send.
     */
    private void debugCallback(final AbstractApiRequest apiRequest,
            final String responseBody, final int responseCode) {
        CallbackBlock callback = Component.getInstance().getCallbackBlock();
        if (callback == null) {
            return;
        }

        JsonObject headers = new JsonObject(apiRequest.getHeader().getParams());
        String[] splitApi = apiRequest.getUrl().getUri().getPath().split("/", 0);
        String api = splitApi[splitApi.length - 1];

        RequestResponse result = new RequestResponse(headers, apiRequest.getBody().getJSONObject(),
                api, responseBody, responseCode);

        callback.onRequestResult(result);
    }

    public static int getDebugTimeoutMsec() {
        return ApiTask.sDebugConnectionTimeoutMsec;
    }

    public static void setDebugTimeoutMsec(int debugConnectionTimeoutMsec) {
        ApiTask.sDebugConnectionTimeoutMsec = debugConnectionTimeoutMsec;
    }

    @Override
    protected ApiResponse doInBackground(final AbstractApiRequest... params) {
        // Only the first request in params is sent.
        OmoteLog.d("Request#%s %s", mTaskId, params[0].toString());
        try {
            ApiResponse response = sendRequest(params[0]);
            // Reached for both success and HTTP error responses, but never after an exception.
            sendRetryRequest();
            return response;
        } catch (SocketTimeoutException socketTimeoutException) {
            handleTimeoutException(params[0]);

            ApiResponse exceptionResponse = ApiResponse.createOnException(socketTimeoutException);
            debugCallback(params[0], exceptionResponse.toString(), exceptionResponse.getResponseCode());
            return exceptionResponse;
        } catch (IOException ex) {
            ApiResponse exceptionResponse = ApiResponse.createOnException(ex);
            debugCallback(params[0], exceptionResponse.toString(), exceptionResponse.getResponseCode());
            return exceptionResponse;
        }
    }

    public String getTaskId() {
        return mTaskId;
    }

    /**
     * Called on the background thread when connecting or reading times out, before the exception
     * response is built.
     */
    abstract protected void handleTimeoutException(AbstractApiRequest abstractApiRequest);

    @Override
    protected void onPostExecute(final ApiResponse response) {
        OmoteLog.d("Response#%s %s", mTaskId, response.toString());
        switch (response.getStatus()) {
        case FATAL:
            if (response.getException() == null) {
                throw new IllegalStateException("Exception is null.");
            }
            mResponseListener.onRequestFatal(response.getException());
            break;
        case ERROR:
            if (response.getErrorBody() == null) {
                throw new IllegalStateException("Response body is null.");
            }
            mResponseListener.onRequestError(response.getErrorBody());
            break;
        case SUCCESS:
            if (response.getBody() == null) {
                throw new IllegalStateException("Response body is null.");
            }
            mResponseListener.onRequestSuccess(response.getBody());
            break;
        default:
            break;
        }
    }

    /**
     * リクエストを送信し、結果を受け取る.
     *
     * @param apiRequest リクエスト
     * @return レスポンス
     * @throws IOException 通信上のエラー
     */
    public ApiResponse sendRequest(final AbstractApiRequest apiRequest) throws IOException {

        // Every request is a POST. Its headers are copied from the request's header map before
        // connecting.
        final URL url = new URL(apiRequest.getUrl().getUri().toString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(HTTP_METHOD_POST);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setConnectTimeout(ApiTask.sDebugConnectionTimeoutMsec);
        connection.setReadTimeout(mReadTimeout.getTimeoutMsec());
        for (Map.Entry<String, String> entry : apiRequest.getHeader().getParams().entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        try {
            // The body is written and its stream closed before getResponseCode, which waits for
            // the server's reply.
            connection.connect();

            OutputStream outputStream = connection.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            byte[] bytes = apiRequest.getBody().getBytes();
            dataOutputStream.write(bytes);
            dataOutputStream.flush();
            dataOutputStream.close();

            final int responseCode = connection.getResponseCode();
            try {
                // For an error status, getInputStream throws. FileNotFoundException is the case
                // handled here, and the body is read from the error stream instead. Other
                // IOExceptions propagate to doInBackground.
                InputStream inputStream = connection.getInputStream();
                ApiResponse response = ApiResponse.createOnSuccess(responseCode,
                        readResponseBody(inputStream));
                debugCallback(apiRequest, response.toString(), response.getResponseCode());
                return response;
            } catch (FileNotFoundException fileNotFoundException) {
                InputStream errorStream = connection.getErrorStream();
                ApiResponse errorResponse = ApiResponse.createOnStatusError(responseCode,
                        readResponseBody(errorStream));
                debugCallback(apiRequest, errorResponse.toString(), errorResponse.getResponseCode());
                return errorResponse;
            }
        } finally {
            // Disconnects on every exit, including thrown exceptions.
            connection.disconnect();
        }
    }

    /**
     * Decodes the stream as UTF-8 line by line. readLine strips line terminators, so a body "a\nb"
     * is returned as "ab". The stream is closed after reading.
     */
    private String readResponseBody(InputStream inputStream) throws IOException {
        String string;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        while ((string = bufferedReader.readLine()) != null) {
            stringBuilder.append(string);
        }
        inputStream.close();
        return stringBuilder.toString();
    }

    /**
     * Called on the background thread after sendRequest returns without throwing.
     */
    abstract protected void sendRetryRequest();
}
