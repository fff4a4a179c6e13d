/*
 * Builds and sends one measurement event as a form-encoded POST to the "MeasurementEvent" endpoint
 * on the configured server, and reports success or failure to an optional EventApiListener. The
 * private constructor builds the URL, which carries the event id as a query parameter, and the
 * body, which holds every event field. sendEvent and sendSystemEvent check the request-enabled
 * preference, then wrap the request in an OmotenashiApiWaitTask that waits for a non-empty
 * AppViewerId and retries on timeout. The overridden callbacks forward the outcome to the
 * listener.
 */
package jp.zenvanex.omotenashi.core;

import android.net.Uri;

import java.util.EnumSet;

import jp.zenvanex.omotenashi.core.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.core.http.ApiRequestBody;
import jp.zenvanex.omotenashi.core.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.core.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.core.http.ReadTimeout;

class EventApiRequest extends AbstractApiRequest {
	/**
	 * Path segment appended to the configured server URL by ApiRequestUrl.
	 */
	static final String ENDPOINT = "MeasurementEvent";

	private static final String EVENT_PARAM_EVENT_ID = "EVENT_ID";
	private static final String EVENT_PARAM_ACTION = "ACTION";
	private static final String EVENT_PARAM_LABEL = "LABEL";
	private static final String EVENT_PARAM_ORDER_ID = "ORDER_ID";
	private static final String EVENT_PARAM_SKU = "SKU";
	private static final String EVENT_PARAM_ITEM_NAME = "ITEM_NAME";
	private static final String EVENT_PARAM_PRICE = "PRICE";
	private static final String EVENT_PARAM_QUANTITY = "QUANTITY";
	private static final String EVENT_PARAM_CURRENCY = "CURRENCY";
	private static final String EVENT_PARAM_IS_SANDBOX = "IS_SANDBOX";

	/**
	 * URL and body are built once in the constructor, so resends of this object reuse the same
	 * values.
	 */
	private final ApiRequestUrl mRequestUri;
	private final UrlEncodedApiRequestBody mRequestBody;
	/**
	 * May be null; every callback checks before notifying it.
	 */
	private final EventApiListener mListener;

	private EventApiRequest(int eventId, String action, String label, String orderId, String sku,
			String itemName, double price, int quantity, String currency, boolean isSandbox,
			EventApiListener listener) {
		mRequestUri = new ApiRequestUrl(Uri.parse(Component.getInstance().getConfig().getServerUrlString()),
				ENDPOINT);
		// The event id goes into both the query string and the body.
		mRequestUri.addQueryParam(EVENT_PARAM_EVENT_ID, String.valueOf(eventId));

		UrlEncodedApiRequestBody.Builder builder = new UrlEncodedApiRequestBody.Builder();
		// Text fields use the three-argument addParam with "" as the third argument; only currency
		// passes "JPY" instead.
		builder.addParam(EVENT_PARAM_EVENT_ID, String.valueOf(eventId), "");
		builder.addParam(EVENT_PARAM_ACTION, action, "");
		builder.addParam(EVENT_PARAM_LABEL, label, "");
		builder.addParam(EVENT_PARAM_ORDER_ID, orderId, "");
		builder.addParam(EVENT_PARAM_SKU, sku, "");
		builder.addParam(EVENT_PARAM_ITEM_NAME, itemName, "");
		// String.valueOf(double) always gives a decimal form, so a price of 100 is sent as "100.0"
		// and 1200.5 as "1200.5"; quantity 3 is sent as "3".
		builder.addParam(EVENT_PARAM_PRICE, String.valueOf(price));
		builder.addParam(EVENT_PARAM_QUANTITY, String.valueOf(quantity));
		builder.addParam(EVENT_PARAM_CURRENCY, currency, "JPY");
		// When isSandbox is false the IS_SANDBOX parameter is left out entirely rather than sent
		// as "0".
		if (isSandbox) {
			builder.addParam(EVENT_PARAM_IS_SANDBOX, "1", "1");
		}
		mRequestBody = builder.build();

		mListener = listener;
	}

	/**
	 * Builds a request without sending it and with a null listener, so its callbacks notify no
	 * one.
	 */
	public static EventApiRequest getInstanceForTest(int eventId, String action, String label,
			String orderId, String sku, String itemName, double price, int quantity,
			String currency, boolean isSandbox) {
		return new EventApiRequest(eventId, action, label, orderId, sku, itemName, price, quantity,
				currency, isSandbox, null);
	}

	public static void sendEvent(int eventId, String action, String label, String orderId,
			String sku, String itemName, double price, int quantity, String currency,
			boolean isSandbox, EventApiListener listener) {

		// Returns before any request is built, so the listener is never called while requests are
		// disabled.
		if (!Component.getInstance().getPreference().isRequestEnabled()) {
			// リクエスト停止時はAPI通信を行わない
			OmoteLog.i("API 通信モードが停止されているため、イベント計測を行いません。");
			return;
		}
		AbstractApiRequest eventApiRequest = new EventApiRequest(eventId, action, label, orderId, sku,
				itemName, price, quantity, currency, isSandbox, listener);

		// CONVERSION makes the task block until an AppViewerId exists; true enables re-queuing on
		// timeout.
		OmotenashiApiWaitTask task = new OmotenashiApiWaitTask(eventApiRequest,
				EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION), true, ReadTimeout.NORMAL);

		eventApiRequest.doSend(task, false);
	}

	/**
	 * Same as sendEvent except that it uses ReadTimeout.LONG instead of NORMAL.
	 */
	public static void sendSystemEvent(int eventId, String action, String label, String orderId,
			String sku, String itemName, double price, int quantity, String currency,
			boolean isSandbox, EventApiListener listener) {

		if (!Component.getInstance().getPreference().isRequestEnabled()) {
			// リクエスト停止時はAPI通信を行わない
			OmoteLog.i("API 通信モードが停止されているため、イベント計測を行いません。");
			return;
		}
		AbstractApiRequest eventApiRequest = new EventApiRequest(eventId, action, label, orderId, sku,
				itemName, price, quantity, currency, isSandbox, listener);

		OmotenashiApiWaitTask task = new OmotenashiApiWaitTask(eventApiRequest,
				EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION), true, ReadTimeout.LONG);

		eventApiRequest.doSend(task, false);
	}

	@Override public ApiRequestBody getBody() {
		return mRequestBody;
	}

	@Override public ApiRequestHeader getHeader() {
		// A new header is built on each call, so Event-date is taken at call time; the no-argument
		// constructor leaves User-id empty.
		return new OmotenashiApiRequestHeader();
	}

	@Override public ApiRequestUrl getUrl() {
		return mRequestUri;
	}

	@Override public void onRequestError(String message) {
		// The base-class handling runs before the listener hears false.
		super.onRequestError(message);
		if (mListener != null) {
			mListener.onRequestResult(false);
		}
	}

	@Override public void onRequestFatal(Exception ex) {
		super.onRequestFatal(ex);
		if (mListener != null) {
			mListener.onRequestResult(false);
		}
	}

	@Override public void onRequestSuccess(String responseBody) {
		// The listener gets true only on this path; the error and fatal paths both give false.
		super.onRequestSuccess(responseBody);
		if (mListener != null) {
			mListener.onRequestResult(true);
		}
	}
}
