/*
 * Sends a measurement-ad request and opens the address the server sends back. The static entry
 * point builds the request, wraps it in a task and sends it. The HTTP layer then asks this object
 * for its form-encoded body, common header and endpoint URL, and passes the response text to
 * onRequestSuccess. The body carries device details, the ad id, and the advertising id with its
 * tracking flag. If the response's redirect field is an http or https URL, it is opened in a
 * new-task view activity, and only then is the listener told.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiRequestBody;
import jp.zenvanex.omotenashi.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.http.ReadTimeout;

import org.json.JSONException;
import org.json.JSONObject;

class MeasurementAdApiRequest extends AbstractApiRequest {
    private static final String KEY_AD_ID = "AD_ID";

    private static final String ENDPOINT = "MeasurementAd";

    @NonNull
    private final Context mContext;
    private final int mAdId;
    @Nullable
    private final MeasurementAdApiListener mListener;

    /**
     * Private, so instances come only from the two static factories; the listener may be null, as
     * the test factory passes.
     */
    private MeasurementAdApiRequest(@NonNull Context context, int adId, @Nullable MeasurementAdApiListener listener) {
        mContext = context;
        mAdId = adId;
        mListener = listener;
    }

    @NonNull
    public static MeasurementAdApiRequest getInstanceForTest(@NonNull Context context, int adId) {
        // Builds a request with no listener and never sends it, so its body, header and URL can be
        // inspected on their own.
        return new MeasurementAdApiRequest(context, adId, null);
    }

    @MainThread
    public static void sendMeasurementAd(@NonNull Context context, int adId, @Nullable MeasurementAdApiListener listener) {
        MeasurementAdApiRequest request = new MeasurementAdApiRequest(context, adId, listener);
        OmotenashiApiTask task = new OmotenashiApiTask(request, true, ReadTimeout.NORMAL);
        request.doSend(task, true);
    }

    @NonNull
    @Override
    public ApiRequestBody getBody() {
        final UrlEncodedApiRequestBody.Builder builder = new UrlEncodedApiRequestBody.Builder();

        builder.addParam("DEVICE_MODEL", Build.DEVICE);
        builder.addParam("OS", "Android");
        builder.addParam("OS_VERSION", Build.VERSION.RELEASE);
        builder.addParam("CARRIER", Build.BRAND);
        builder.addParam("SCREEN_SIZE", FingerprintUtil.getScreenSizeDescription());
        builder.addParam("IP_ADDRESS", FingerprintUtil.getIpAddress());
        builder.addParam("DEVICE_INFO", FingerprintUtil.getDeviceInfoHash());

        // The ad id travels as its decimal string, so 42 is sent as "42".
        builder.addParam(KEY_AD_ID, String.valueOf(mAdId));
        builder.addParam("ADVERTISING_ID", AdvertisingId.getInstance().getAdvertisingId());
        // The tracking flag is sent as "1" when isAdTrackingAvailable returns true and as "0"
        // otherwise.
        builder.addParam(
                "AD_TRACKING_ENABLED",
                AdvertisingId.getInstance().isAdTrackingAvailable() ? "1" : "0"
        );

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
        return new OmotenashiApiRequestUrl(ENDPOINT);
    }

    @Override
    public void onRequestSuccess(@NonNull String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);
            // getString throws JSONException when the body is not a JSON object or has no redirect
            // key, so such a response goes to the catch block, and neither the activity nor the
            // listener is reached.
            String redirectUri = json.getString("redirect");

            // Only http and https URLs pass isNetworkUrl; any other value is logged as a warning
            // and dropped, and the listener is not called.
            if (URLUtil.isNetworkUrl(redirectUri)) {
                OmoteLog.i("Redirect URI: %s", redirectUri);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(redirectUri));
                // NEW_TASK is required because mContext may be an application context rather than
                // an activity, and Android refuses such a start without it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

                // The listener is optional and is told only after the activity has been started.
                if (mListener != null) {
                    mListener.onRequestSuccess();
                }
            } else {
                OmoteLog.w("Redirect URI is invalid: %s", redirectUri);
            }
        } catch (JSONException e) {
            OmoteLog.printStackTrace(e);
        }
    }
}
