/*
 * Base class for one POST request: subclasses supply URL, headers and body, and doSend hands the
 * request itself to an ApiExecutor. It also implements the response listener, where by default
 * only fatal failures are logged.
 */
package jp.zenvanex.omotenashi.core.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import jp.zenvanex.omotenashi.core.OmoteLog;

public abstract class AbstractApiRequest
	implements ApiTaskResponseListener {

	public abstract ApiRequestUrl getUrl();
	public abstract ApiRequestHeader getHeader();
	public abstract ApiRequestBody getBody();

	// default implementations

	@Override
	public void onRequestSuccess(String body) {

	}

	@Override
	public void onRequestError(String body) {

	}

	@Override
	public void onRequestFatal(Exception e) {
		String message = e.getMessage();
		// Exceptions without a message fall back to toString, so the log line is never null.
		OmoteLog.e(message == null ? e.toString() : message);
	}

	// methods

	public void doSend(ApiExecutor executor, boolean isSync) {
		executor.execute(isSync, this);
	}

	@Override
	public String toString() {
		// Renders URL, headers and body as one JSON object for debug logs; any JSONException
		// yields a fixed placeholder instead.
		try {
			JSONObject headerJson = new JSONObject();
			for (Map.Entry<String, String> e : getHeader().getParams().entrySet()) {
				headerJson.put(e.getKey(), e.getValue());
			}
			JSONObject json = new JSONObject();
			json.put("URL", getUrl().getUri().toString());
			json.put("Header", headerJson);
			json.put("Body", getBody().getJSONObject());

			return json.toString();
		} catch (JSONException e) {
			return "[Invalid API Request]";
		}
	}
}
