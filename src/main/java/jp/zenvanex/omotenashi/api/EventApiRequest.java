/*
 * Sends one measurement event per sendEvent call, with the data held in the request's own map
 * rather than a shared one. sendEvent fills that map with nine fields, turning null strings into
 * empty ones and a null currency into JPY. It then starts the send through doSendWaitConversion.
 * buildRequest, called through the base class, makes a POST to the event endpoint whose UTF-8 form
 * body holds the basic params followed by every map entry. PushNotificationApi reuses sendEvent
 * for its push events, putting its own values into these generic fields.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.zenvanex.omotenashi.common.CommonQueryStringBuilder;
import jp.zenvanex.omotenashi.id.ApiRequestMode;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class EventApiRequest extends AbstractApiRequest {
    private static final String ENDPOINT = "/MeasurementEvent";
    public static final String EVENT_PARAM_EVENT_ID = "EVENT_ID";
    public static final String EVENT_PARAM_ACTION = "ACTION";
    public static final String EVENT_PARAM_LABEL = "LABEL";
    public static final String EVENT_PARAM_ORDER_ID = "ORDER_ID";
    public static final String EVENT_PARAM_SKU = "SKU";
    public static final String EVENT_PARAM_ITEM_NAME = "ITEM_NAME";
    public static final String EVENT_PARAM_PRICE = "PRICE";
    public static final String EVENT_PARAM_QUANTITY = "QUANTITY";
    public static final String EVENT_PARAM_CURRENCY = "CURRENCY";
    /**
     * Per-request data, filled once by sendEvent and read by buildRequest.
     */
    private Map<String, String> map;

    private EventApiRequest(Context context) {
        super(context);
    }

    /**
     * ConcurrentHashMap rejects null values, so a null argument is stored as an empty string and
     * its key is still sent.
     */
    private static void putOption(final Map<String, String> map, final String key, final String src) {
        if (src == null) {
            map.put(key, "");
        } else {
            map.put(key, src);
        }
    }

    public static void sendEvent(final Context context, final int eventId, final String action, final String label,
                                 final String orderId, final String sku, final String itemName, final double price,
                                 final int quantity, final String currency) {

        if (!new ApiRequestMode(context).isEnabled()) {
            OmoteLog.i("omote_sdk",
                "API 通信モードが停止されているため、イベント計測を行いません。");
        } else {
            final EventApiRequest request = new EventApiRequest(context);

            final String actualCurrency;

            // Only null falls back to JPY; an empty string is sent as it is.
            if (currency == null) {
                actualCurrency = "JPY";
            } else {
                actualCurrency = currency;
            }

            request.map = new ConcurrentHashMap<String, String>();

            // data値の設定
            putOption(request.map, EventApiRequest.EVENT_PARAM_EVENT_ID, String.valueOf(eventId));
            putOption(request.map, EventApiRequest.EVENT_PARAM_ACTION, action);
            putOption(request.map, EventApiRequest.EVENT_PARAM_LABEL, label);
            putOption(request.map, EventApiRequest.EVENT_PARAM_ORDER_ID, orderId);
            putOption(request.map, EventApiRequest.EVENT_PARAM_SKU, sku);
            putOption(request.map, EventApiRequest.EVENT_PARAM_ITEM_NAME, itemName);
            // A double keeps its decimal part: price 1500 is sent as "1500.0" and 0 as "0.0".
            putOption(request.map, EventApiRequest.EVENT_PARAM_PRICE, String.valueOf(price));
            putOption(request.map, EventApiRequest.EVENT_PARAM_QUANTITY, String.valueOf(quantity));
            putOption(request.map, EventApiRequest.EVENT_PARAM_CURRENCY, actualCurrency);

            // send event after conversion request.
            request.doSendWaitConversion();
        }

    }

    @Override
    public void buildRequest() {
        try {
            request = new HttpPost(CommonQueryStringBuilder.buildFullURI(this.context, SERVER_URL, ENDPOINT));

            //bodyにdataを付加
            List<NameValuePair> nameValuePair = buildBasicParams();
            // Fields are appended after the basic params in the map's iteration order.
            Iterator<String> i = map.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                String value = map.get(key);
                nameValuePair.add(new BasicNameValuePair(key, value));
            }

            ((HttpEntityEnclosingRequestBase)request).setEntity(
                new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
        } catch (Exception e) {
            // The error is only logged; the request object may already exist without a body when
            // this runs.
            OmoteLog.e("omote_sdk", e.getMessage());
        }
    }

}
