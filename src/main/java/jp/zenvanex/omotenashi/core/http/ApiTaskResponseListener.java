/*
 * Receives exactly one of three outcomes: a success body, an error-status body, or an exception.
 */
package jp.zenvanex.omotenashi.core.http;

public interface ApiTaskResponseListener {
	void onRequestSuccess(String body);
	void onRequestError(String error);
	void onRequestFatal(Exception e);
}
