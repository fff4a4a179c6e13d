/*
 * Builds and sends measurement-event requests to the MeasurementEvent endpoint. The private
 * constructor puts the event ID in the URL query and packs the event fields, the advertising ID
 * and the tracking flag into a URL-encoded body, so all request data is fixed when the object is
 * created. The two static senders differ only in whether the sandbox flag can be set and in the
 * read timeout. Both skip sending when API mode is disabled, and otherwise hand the request to a
 * wait task on the conversion target. The result callbacks run the superclass handling first, then
 * report a boolean outcome to an optional listener.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiRequestBody;
import jp.zenvanex.omotenashi.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.http.ReadTimeout;

class EventApiRequest extends AbstractApiRequest {
    private static final String ENDPOINT = "MeasurementEvent";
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

    @NonNull
    private final ApiRequestUrl mRequestUri = new OmotenashiApiRequestUrl(ENDPOINT);
    @NonNull
    private final UrlEncodedApiRequestBody mRequestBody;
    @Nullable
    private final EventApiListener mListener;

    private EventApiRequest(int eventId, @Nullable String action, @Nullable String label, @Nullable String orderId, @Nullable String sku, @Nullable String itemName, double price, int quantity, @Nullable String currency, boolean isSandbox, @Nullable EventApiListener listener) {
        mRequestUri.addQueryParam(EVENT_PARAM_EVENT_ID, String.valueOf(eventId));

        final UrlEncodedApiRequestBody.Builder builder = new UrlEncodedApiRequestBody.Builder();
        // Text fields are added with a third argument of an empty string. Price and quantity use
        // the two-argument form, because String.valueOf on a number never yields null.
        builder.addParam(EVENT_PARAM_EVENT_ID, String.valueOf(eventId), "");
        builder.addParam(EVENT_PARAM_ACTION, action, "");
        builder.addParam(EVENT_PARAM_LABEL, label, "");
        builder.addParam(EVENT_PARAM_ORDER_ID, orderId, "");
        builder.addParam(EVENT_PARAM_SKU, sku, "");
        builder.addParam(EVENT_PARAM_ITEM_NAME, itemName, "");
        // String.valueOf(double) always includes a decimal part, so a price of 1000 is sent as
        // "1000.0" and 0.5 as "0.5".
        builder.addParam(EVENT_PARAM_PRICE, String.valueOf(price));
        builder.addParam(EVENT_PARAM_QUANTITY, String.valueOf(quantity));
        // Currency gets JPY as its third argument, instead of the empty string the other text
        // fields use.
        builder.addParam(EVENT_PARAM_CURRENCY, currency, "JPY");
        // For non-sandbox events the sandbox parameter is left out entirely, rather than sent as
        // 0.
        if (isSandbox) {
            builder.addParam(EVENT_PARAM_IS_SANDBOX, "1", "1");
        }
        // Advertising values are read when the request is constructed, not when it is sent.
        builder.addParam("ADVERTISING_ID", AdvertisingId.getInstance().getAdvertisingId());
        builder.addParam("AD_TRACKING_ENABLED", AdvertisingId.getInstance().isAdTrackingAvailable() ? "1" : "0");
        mRequestBody = builder.build();

        mListener = listener;
    }

    /**
     * Builds a request with no listener and does not send it, so tests can inspect its URL and
     * body.
     */
    @NonNull
    public static EventApiRequest getInstanceForTest(int eventId, @Nullable String action, @Nullable String label, @Nullable String orderId, @Nullable String sku, @Nullable String itemName, double price, int quantity, @Nullable String currency, boolean isSandbox) {
        return new EventApiRequest(eventId, action, label, orderId, sku, itemName, price, quantity, currency, isSandbox, null);
    }

    @NonNull
    @Override
    public ApiRequestBody getBody() {
        return mRequestBody;
    }

    @NonNull
    @Override
    public ApiRequestHeader getHeader() {
        // A new header object is created on each call, unlike the URL and body, which are built
        // once in the constructor.
        return new OmotenashiApiRequestHeader();
    }

    @NonNull
    @Override
    public ApiRequestUrl getUrl() {
        return mRequestUri;
    }

    @Override
    public void onRequestError(@NonNull String errorBody) {
        // The superclass handler runs before the listener. The listener learns only false; it
        // never sees the error body or the exception.
        super.onRequestError(errorBody);
        if (mListener != null) mListener.onRequestResult(false);
    }

    @Override
    public void onRequestFatal(@NonNull Exception e) {
        super.onRequestFatal(e);
        if (mListener != null) mListener.onRequestResult(false);
    }

    @Override
    public void onRequestSuccess(@NonNull String responseBody) {
        super.onRequestSuccess(responseBody);
        // Only this path reports true to the listener.
        if (mListener != null) mListener.onRequestResult(true);
    }

    /**
     * コンバージョンイベントを送信します。
     *
     * @param eventId   イベント ID
     * @param action    獲得方法
     * @param label     ラベル
     * @param orderId   注文 ID
     * @param sku       SKU
     * @param itemName  商品名
     * @param price     単価
     * @param quantity  商品数
     * @param currency  通貨の種類
     * @param listener  リクエスト結果を受け取るリスナー
     */
    @MainThread
    public static void sendEvent(int eventId, @Nullable String action, @Nullable String label, @Nullable String orderId, @Nullable String sku, @Nullable String itemName, double price, int quantity, @Nullable String currency, @Nullable EventApiListener listener) {
        // With API mode off, the listener is never called, so a caller waiting on it gets no
        // result at all.
        if (!ApiRequestMode.isEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、イベント計測を行いません。");
            return;
        }

        // Conversion events always pass false for the sandbox argument, so IS_SANDBOX never
        // appears in their body.
        final EventApiRequest request = new EventApiRequest(eventId, action, label, orderId, sku, itemName, price, quantity, currency, false, listener);
        // Waits on the CONVERSION target with ReadTimeout.NORMAL. sendSystemEvent differs only by
        // using ReadTimeout.LONG and passing its sandbox argument through.
        request.doSend(
                new OmotenashiApiWaitTask(
                        request,
                        EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                        true,
                        ReadTimeout.NORMAL),
                false);
    }

    /**
     * システムイベントを送信します。
     *
     * @param eventId   イベント ID
     * @param action    獲得方法
     * @param label     ラベル
     * @param orderId   注文 ID
     * @param sku       SKU
     * @param itemName  商品名
     * @param price     単価
     * @param quantity  商品数
     * @param currency  通貨の種類
     * @param isSandbox サンドボックスイベント
     * @param listener  リクエスト結果を受け取るリスナー
     */
    @MainThread
    public static void sendSystemEvent(int eventId, @Nullable String action, @Nullable String label, @Nullable String orderId, @Nullable String sku, @Nullable String itemName, double price, int quantity, @Nullable String currency, boolean isSandbox, @Nullable EventApiListener listener) {
        if (!ApiRequestMode.isEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、イベント計測を行いません。");
            return;
        }

        final EventApiRequest request = new EventApiRequest(eventId, action, label, orderId, sku, itemName, price, quantity, currency, isSandbox, listener);
        request.doSend(
                new OmotenashiApiWaitTask(
                        request,
                        EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                        true,
                        ReadTimeout.LONG),
                false);
    }
}
