/*
 * Sends LTV measurements built from parameters collected beforehand. addParam puts entries into a
 * static map shared by all callers. sendLtv adds the feature id, moves the map into a new request,
 * starts a fresh map and starts the send. buildRequest makes a POST to the LTV endpoint whose
 * UTF-8 form body holds the basic params plus the taken entries. When the API mode is off, sendLtv
 * leaves the map untouched, so params already added are sent with the next enabled call.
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

public class LtvApiRequest extends AbstractApiRequest {
    private static final String ENDPOINT = "/MeasurementLTV";

    /**
     * These constants are sent as the literal form field names, prefix included.
     */
    public static final String LTV_PARAM_ID = "LTV_PARAM_ID";
    public static final String LTV_PARAM_SKU = "LTV_PARAM_SKU";
    public static final String LTV_PARAM_PRICE = "LTV_PARAM_PRICE";
    public static final String LTV_PARAM_QUANTITY = "LTV_PARAM_QUANTITY";
    public static final String LTV_PARAM_CURRENCTY = "LTV_PARAM_CURRENCY";

    /**
     * This map is shared by all callers and threads until the next sendLtv takes it. Params added
     * after that go with the following send.
     */
    static Map<String, String> map;

    /** The parameters this request took at sendLtv. */
    private Map<String, String> params;

    private LtvApiRequest(final Context context) {
        super(context);
    }

    public static void addParam(final String key, final String value) {
        // A null or empty key is dropped with only a warning logged.
        if (key == null || key.equals("")) {
            OmoteLog.w("omote_sdk", "パラメータのキーが null または空文字です。");
        } else {
            // Created on first use, and replaced with a new one by sendLtv after each enabled
            // send.
            if (LtvApiRequest.map == null) {
                LtvApiRequest.map = new ConcurrentHashMap<>();
            }
            // A null value is sent empty, as ConcurrentHashMap rejects null. A repeated key
            // replaces the earlier value.
            LtvApiRequest.map.put(key, value == null ? "" : value);
        }
    }

    public static void sendLtv(final Context context, final int featureId) {
        if (!new ApiRequestMode(context).isEnabled()) {
            OmoteLog.i("omote_sdk",
                "API 通信モードが停止されているため、LTV 計測を行いません。");
        } else {
            // Goes through addParam, which creates the map if needed, so params is never null
            // below. It also replaces any LTV_PARAM_ID added earlier: featureId 7 is sent as "7".
            LtvApiRequest.addParam(LtvApiRequest.LTV_PARAM_ID, String.valueOf(featureId));
            final LtvApiRequest request = new LtvApiRequest(context);
            // The request takes the parameters now, so the next send starts empty.
            request.params = LtvApiRequest.map;
            LtvApiRequest.map = new ConcurrentHashMap<>();
            request.doSendWaitConversion();
        }
    }

    @Override
    public void buildRequest() {
        try {
            request = new HttpPost(CommonQueryStringBuilder.buildFullURI(this.context, SERVER_URL, ENDPOINT));

            //bodyにdataを付加
            List<NameValuePair> nameValuePair = buildBasicParams();
            // Reads the request's own map, so params added after sendLtv do not join this body.
            Iterator<String> i = this.params.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                String value = this.params.get(key);
                nameValuePair.add(new BasicNameValuePair(key, value));
            }

            ((HttpEntityEnclosingRequestBase)request).setEntity(
                new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));

        } catch (Exception e) {
            // Only logged; the request may have been created without a body.
            OmoteLog.e("omote_sdk", e.getMessage());
        }
    }
}
