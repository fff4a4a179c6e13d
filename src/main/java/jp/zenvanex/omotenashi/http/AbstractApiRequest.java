/*
 * Base class for one API call. Subclasses supply the URL, header and body, and the request object
 * itself serves as the response listener, so a subclass overrides only the callbacks it needs.
 * doSend runs an ApiTask with this request as its single argument and either returns at once or
 * blocks until the background work ends. toString renders the URL, header and body as JSON for
 * logs.
 */
package jp.zenvanex.omotenashi.http;

import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import jp.zenvanex.omotenashi.OmoteLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractApiRequest implements ApiTaskResponseListener {

    /**
     * Success and error results are ignored unless a subclass overrides these callbacks; only
     * fatal results are logged here.
     */
    @Override
    public void onRequestSuccess(@NonNull String body) {
        // Do nothing by default.
    }

    @Override
    public void onRequestError(@NonNull String body) {
        // Do nothing by default.
    }

    @Override
    public void onRequestFatal(@NonNull Exception e) {
        // Falls back to toString when the exception has no message, so a null string never reaches
        // the log.
        String message = e.getMessage();
        OmoteLog.e(message == null ? e.toString() : message);
    }

    @MainThread
    public void doSend(@NonNull final ApiTask task, final boolean sync) {
        try {
            // Below Honeycomb only execute is available. From Honeycomb on, the thread pool
            // executor lets tasks run in parallel instead of on the serial default executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (sync) {
                    // get blocks the caller until doInBackground finishes. The listener callbacks
                    // from onPostExecute are still delivered later, on the main thread.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this).get();
                } else {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
                }
            } else {
                if (sync) {
                    task.execute(this).get();
                } else {
                    task.execute(this);
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            // An interruption or a failure inside the task is only logged, and the caller receives
            // no error.
            OmoteLog.printStackTrace(e);
        }
    }

    @NonNull
    public abstract ApiRequestBody getBody();

    @NonNull
    public abstract ApiRequestHeader getHeader();

    @NonNull
    public abstract ApiRequestUrl getUrl();

    @Override
    public String toString() {
        // Returned unchanged if building the JSON throws.
        String apiRequestString = "[Invalid API Request]";
        try {
            JSONObject headerJson = new JSONObject();
            for (Map.Entry<String, String> entry : this.getHeader().getParams().entrySet()) {
                headerJson.put(entry.getKey(), entry.getValue());
            }
            JSONObject urlJson = new JSONObject();
            urlJson.put("URL", this.getUrl().getUri().toString());
            urlJson.put("Header", headerJson);
            urlJson.put("Body", this.getBody().getJSONObject());
            apiRequestString = urlJson.toString();
        } catch (JSONException e) {
            // Do nothing.
        }
        return apiRequestString;
    }
}
