/*
 * Sends an AbstractApiRequest as an HTTP POST and routes the outcome to one
 * ApiTaskResponseListener. execute wraps the requests in a Callable and runs it either on a
 * private single thread (blocking) or on the shared pool. doInBackground sends only the first
 * request and turns IO failures into FATAL responses, and onPostExecute then calls the listener
 * according to the ApiResponse status. Subclasses supply a timeout hook and a retry hook.
 * Responses and IO failures are also reported to an optional global debug callback.
 */
package jp.zenvanex.omotenashi.core.http;

import json.JsonObject;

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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.zenvanex.omotenashi.core.CallbackBlock;
import jp.zenvanex.omotenashi.core.Component;
import jp.zenvanex.omotenashi.core.OmoteLog;
import jp.zenvanex.omotenashi.core.RequestResponse;

public abstract class ApiExecutor {

    // http method name
    private static final String HTTP_METHOD_POST = "POST";

    // ThreadPoolExecutor
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Gives each pool thread a distinct name, numbered from 1.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ApiExecutor #" + mCount.getAndIncrement());
        }
    };
    /**
     * Shared by all executors for async sends, with core size 1, max 4 and a 3 s keep-alive. With
     * an unbounded queue, ThreadPoolExecutor grows past the core size only when the queue rejects
     * a task, so in practice tasks run one at a time.
     */
    public static final Executor OMOTENASHI_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, 4,
        3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), sThreadFactory);

    static {
        ((ThreadPoolExecutor) OMOTENASHI_THREAD_POOL_EXECUTOR).allowCoreThreadTimeOut(true);
    }

    // connection timeout
    @SuppressWarnings("FieldCanBeLocal")
    private static int sDebugConnectionTimeoutMsec = 5000;

    // fields
    private final ApiTaskResponseListener mResponseListener;

    private final ReadTimeout mReadTimeout;  // read timeout (msec)
    /**
     * Random id, one per executor instance, that tags the request and response log lines so they
     * can be paired.
     */
    private final String mTaskId = UUID.randomUUID().toString();

    // methods

    public ApiExecutor(ApiTaskResponseListener taskResponseListener, ReadTimeout readTimeout) {
        mResponseListener = taskResponseListener;
        mReadTimeout = readTimeout;
    }

    /**
     * In sync mode the caller blocks until the listener has been called. In async mode the
     * listener is called from a pool thread inside done(), not from the caller's thread.
     */
    public void execute(boolean isSync, AbstractApiRequest... requests) {
        ApiCallable callable = new ApiCallable(requests);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        if (isSync) {
            Future<ApiResponse> task = executor.submit(callable);
            // shutdown only refuses new tasks; the submitted task still runs, and get below waits
            // for it.
            executor.shutdown();
            try {
                ApiResponse result = task.get();
                OmoteLog.d("Response#%s %s", mTaskId, result.toString());
                // Runs on the caller thread, so listener callbacks and any IllegalStateException
                // from onPostExecute reach the caller.
                onPostExecute(result);
            } catch (InterruptedException e) {
                OmoteLog.printStackTrace(e);
                // Restores the interrupt flag so code further up can still see the interruption.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // RuntimeExceptions thrown inside doInBackground arrive here wrapped, and no
                // listener is told of them.
                OmoteLog.printStackTrace(e);
            }
        } else {
            FutureTask<ApiResponse> futureTask = new FutureTask<ApiResponse>(callable) {
                @Override
                public void done() {
                    // A cancelled task has no result, and get would throw CancellationException.
                    if (isCancelled()) {
                        OmoteLog.e("canceled thread registration by timeout");
                        return;
                    }
                    try {
                        ApiResponse result = get();
                        OmoteLog.d("Response#%s %s", mTaskId, result.toString());
                        onPostExecute(result);
                    } catch (InterruptedException e) {
                        OmoteLog.printStackTrace(e);
                        Thread.currentThread().interrupt();
                    } catch (ExecutionException e) {
                        OmoteLog.printStackTrace(e);
                    }
                }
            };
            OMOTENASHI_THREAD_POOL_EXECUTOR.execute(futureTask);
        }
    }

    /**
     * Adapter that lets doInBackground be submitted as a Callable; it keeps the varargs array as
     * passed.
     */
    private class ApiCallable implements Callable<ApiResponse> {
        ApiCallable(AbstractApiRequest... requests) {
            this.requests = requests;
        }

        AbstractApiRequest[] requests;

        @Override
        public ApiResponse call() {
            return doInBackground(requests);
        }
    }

    /**
     * Only requests[0] is sent; further requests are ignored, and an empty array throws
     * ArrayIndexOutOfBoundsException. Every IOException becomes a FATAL ApiResponse with code -1,
     * so none escapes this method.
     */
    protected ApiResponse doInBackground(AbstractApiRequest... requests) {
        OmoteLog.d("Request#%s %s", mTaskId, requests[0].toString());

        try {
            ApiResponse result = sendRequest(requests[0]);
            // Runs after sendRequest returns, whether the server answered with success or with an
            // error status; it is skipped when sendRequest throws.
            sendRetryRequest();

            return result;
        } catch (SocketTimeoutException e) {
            // This catch must precede the IOException catch because SocketTimeoutException is a
            // subclass of IOException. The subclass hook runs before the FATAL response is built.
            handleTimeoutException(requests[0]);
            ApiResponse result = ApiResponse.createOnException(e);
            debugCallback(requests[0], result.toString(), result.getResponseCode());
            return result;
        } catch (IOException e) {
            ApiResponse result = ApiResponse.createOnException(e);
            debugCallback(requests[0], result.toString(), result.getResponseCode());
            return result;
        }
    }

    protected abstract void handleTimeoutException(AbstractApiRequest request);

    /**
     * Opens the connection, copies the headers, writes the body bytes, then reads the status code.
     * If getInputStream throws FileNotFoundException, the error stream is read and the result is
     * an ERROR response. Any other IOException propagates to doInBackground as FATAL. The
     * connection is disconnected in finally on every path.
     */
    protected ApiResponse sendRequest(AbstractApiRequest request)
        throws IOException {

        URL url = new URL(request.getUrl().getUri().toString());

        // make connection
        HttpURLConnection connection =
            (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(HTTP_METHOD_POST);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // The connect timeout is static and shared by all executors; the read timeout comes from
        // this instance's ReadTimeout.
        connection.setConnectTimeout(sDebugConnectionTimeoutMsec);
        connection.setReadTimeout(mReadTimeout.getTimeoutMsec());

        // add headers
        for (Map.Entry<String, String> e : request.getHeader().getParams().entrySet()) {
            // Headers must be set before connect, because HttpURLConnection rejects new request
            // properties once connected.
            connection.setRequestProperty(e.getKey(), e.getValue());
        }

        try {
            // do connect
            connection.connect();

            // write post data
            DataOutputStream os =
                new DataOutputStream(connection.getOutputStream());
            os.write(request.getBody().getBytes());
            os.flush();
            os.close();

            // The status is read before a stream is chosen, so both the success and the error
            // response carry it.
            int statusCode = connection.getResponseCode();
            try {
                // trying to read response body in success case
                ApiResponse result = ApiResponse.createOnSuccess(statusCode, readResponseBody(connection.getInputStream()));
                debugCallback(request, result.toString(), result.getResponseCode());
                return result;
            } catch (FileNotFoundException e1) {
                // trying to read response body in failure case
                ApiResponse result = ApiResponse.createOnStatusError(statusCode, readResponseBody(connection.getErrorStream()));
                debugCallback(request, result.toString(), result.getResponseCode());
                return result;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            OmoteLog.e("通信時に ArrayIndexOutOfBoundsException が発生しました");
            // Rethrown as an IOException so that doInBackground turns it into a FATAL response.
            throw new IOException("APIArrayIndexOutOfBoundsException occurs at Omotenashi API Request");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the whole stream as UTF-8, line by line. Line terminators are dropped, so a multi-line
     * body comes back joined into one line. A null stream makes the reader constructor throw
     * NullPointerException.
     */
    private String readResponseBody(InputStream stream)
        throws IOException {

        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(stream, "UTF-8"));

        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        stream.close();

        return sb.toString();
    }

    protected abstract void sendRetryRequest();

    protected String getTaskId() {
        return mTaskId;
    }

    /**
     * The value is static, so it changes the connect timeout for every executor's later
     * connections.
     */
    @SuppressWarnings("SameParameterValue")
    public static void setDebugTimeoutMsec(int msec) {
        sDebugConnectionTimeoutMsec = msec;
    }

    public static int getDebugTimeoutMsec() {
        return sDebugConnectionTimeoutMsec;
    }

    /**
     * Makes exactly one listener call per status. If the field that status needs is null, it
     * throws IllegalStateException instead. ERROR and FATAL are chosen only when their field is
     * non-null, so only the SUCCESS check can fire, for example for createOnSuccess with a null
     * body.
     */
    private void onPostExecute(ApiResponse result) {
        OmoteLog.d("Response#%s %s", mTaskId, result.toString());

        switch (result.getStatus()) {
            case SUCCESS: {
                if (result.getBody() == null) {
                    throw new IllegalStateException("Response body is null.");
                }
                mResponseListener.onRequestSuccess(result.getBody());
                break;
            }
            case ERROR: {
                // the server answered with an error status
                if (result.getErrorBody() == null) {
                    throw new IllegalStateException("Response body is null.");
                }
                mResponseListener.onRequestError(result.getErrorBody());
                break;
            }
            case FATAL: {
                // request failed with an exception
                if (result.getException() == null) {
                    throw new IllegalStateException("Exception is null.");
                }
                mResponseListener.onRequestFatal(result.getException());
                break;
            }
            default: {

            }
        }
    }

    /**
     * Passes headers, body JSON, endpoint, result text and code to the globally registered
     * CallbackBlock, if there is one. The endpoint is the last non-empty path segment: split with
     * limit 0 drops trailing empty strings. For example, /v1/events/send gives send and /v1/ gives
     * v1.
     */
    private void debugCallback(AbstractApiRequest request, String result, int code) {
        CallbackBlock callback = Component.getInstance().getCallbackBlock();

        if (callback != null) {
            JsonObject header = new JsonObject(request.getHeader().getParams());
            String path = request.getUrl().getUri().getPath();
            String[] splittedPath = path.split("/", 0);
            String endpoint = splittedPath[splittedPath.length - 1];
            callback.onRequestResult(new RequestResponse(header, request.getBody().getJSONObject(), endpoint, result, code));
        }
    }

}
