/*
 * Sends lifetime-value measurements to the MeasurementLTV endpoint. The caller's parameter map is
 * copied, the LTV ID is added under LTV_PARAM_ID, and the request holds that copy. The URL-encoded
 * body is rebuilt from the copy on every getBody call, followed by the advertising ID and tracking
 * flag. Sending is skipped when API mode is disabled; otherwise it goes through a wait task on the
 * conversion target with the normal read timeout.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiRequestBody;
import jp.zenvanex.omotenashi.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.http.ReadTimeout;

class LtvApiRequest extends AbstractApiRequest {
    private static final String ENDPOINT = "MeasurementLTV";
    public static final String LTV_PARAM_ID = "LTV_PARAM_ID";
    public static final String LAV_PARAM_CURRENCY = "LTV_PARAM_CURRENCY";
    public static final String LTV_PARAM_SKU = "LTV_PARAM_SKU";
    public static final String LTV_PARAM_PRICE = "LTV_PARAM_PRICE";
    public static final String LTV_PARAM_QUANTITY = "LTV_PARAM_QUANTITY";

    /**
     * Holds the copy made by sendLtv or getInstanceForTest, so later changes to the caller's map
     * do not reach the request.
     */
    private final Map<String, String> mParameters;

    private LtvApiRequest(@NonNull Map<String, String> parameters) {
        mParameters = parameters;
    }

    @NonNull
    @Override
    public ApiRequestBody getBody() {
        final UrlEncodedApiRequestBody.Builder builder = new UrlEncodedApiRequestBody.Builder();
        // Entries follow HashMap iteration order, so the body's parameter order need not match the
        // order in which the caller inserted entries.
        for (Map.Entry<String, String> entry : mParameters.entrySet()) {
            builder.addParam(entry.getKey(), entry.getValue());
        }

        // Advertising values are read each time the body is built, whereas EventApiRequest reads
        // them in its constructor.
        builder.addParam("ADVERTISING_ID", AdvertisingId.getInstance().getAdvertisingId());
        builder.addParam("AD_TRACKING_ENABLED", AdvertisingId.getInstance().isAdTrackingAvailable() ? "1" : "0");

        return builder.build();
    }

    @NonNull
    @Override
    public ApiRequestHeader getHeader() {
        return new OmotenashiApiRequestHeader();
    }

    @NonNull
    @Override
    public ApiRequestUrl getUrl() {
        // A fresh URL is built on each call and carries no query parameters, unlike event
        // requests, which put their ID in the query.
        return new OmotenashiApiRequestUrl(ENDPOINT);
    }

    @NonNull
    public static LtvApiRequest getInstanceForTest(int ltvParamId, @NonNull Map<String, String> parameters) {
        // Copies the map and inserts the ID just as sendLtv does, but returns the request without
        // sending it.
        Map<String, String> target = new HashMap<>(parameters);
        target.put(LTV_PARAM_ID, String.valueOf(ltvParamId));
        return new LtvApiRequest(target);
    }

    /**
     * LTVイベントを送信します
     * @param ltvParamId LTV イベントの ID
     * @param parameters LTV イベントのパラメータ
     */
    @MainThread
    public static void sendLtv(int ltvParamId, @NonNull Map<String, String> parameters) {
        if (!ApiRequestMode.isEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、LTV 計測を行いません。");
            return;
        }

        Map<String, String> target = new HashMap<>(parameters);
        // Any caller entry under LTV_PARAM_ID is overwritten by the ltvParamId argument; for
        // example, 12 is stored as "12".
        target.put(LTV_PARAM_ID, String.valueOf(ltvParamId));
        final LtvApiRequest request = new LtvApiRequest(target);
        request.doSend(
                new OmotenashiApiWaitTask(
                        request,
                        EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                        true,
                        ReadTimeout.NORMAL),
                false);
    }
}
