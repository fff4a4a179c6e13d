/*
 * Sends a one-off session report to the Session endpoint. sendSession checks the API mode switch,
 * builds a request and hands it to an OmotenashiApiWaitTask, which runs without blocking the
 * caller. The task later calls back into getUrl, getHeader and getBody. The Android ID is read
 * once when the request object is made, while every other body value is read at the moment getBody
 * runs.
 */
package jp.zenvanex.omotenashi;

import android.os.Build;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.EnumSet;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiRequestBody;
import jp.zenvanex.omotenashi.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.http.ReadTimeout;

class SessionApiRequest extends AbstractApiRequest {

    /**
     * Passed to OmotenashiApiRequestUrl in getUrl.
     */
    private static final String ENDPOINT = "Session";
    @NonNull
    private final String mAndroidId;

    private SessionApiRequest() {
        super();
        // Read once here, on whichever thread constructs the request, so every getBody call on
        // this object reuses the same value.
        this.mAndroidId = Settings.Secure.getString(
                Component.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
    }

    /**
     * @return Session API Request object (for Testing only)
     */
    @NonNull
    public static SessionApiRequest getInstanceForTest() {
        return new SessionApiRequest();
    }

    /**
     * セッションを送信します。
     */
    @MainThread
    public static void sendSession() {

        // Returning before a request exists means no task is created and no network work starts
        // while API mode is off.
        if (!ApiRequestMode.isEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、起動計測を行いません。");
            return;
        }

        final SessionApiRequest request = new SessionApiRequest();
        // With sync set to false, doSend returns at once and the main thread is not blocked. The
        // task is given CONVERSION as its only wait target and the NORMAL read timeout of 1000 ms.
        request.doSend(
                new OmotenashiApiWaitTask(
                        request,
                        EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                        true,
                        ReadTimeout.NORMAL
                ),
                false
        );
    }

    @NonNull
    @Override
    public ApiRequestBody getBody() {
        // The builder already holds the common ID pair, and the keys below go into the same map,
        // so a repeated key would replace the earlier value.
        final UrlEncodedApiRequestBody.Builder builder = new UrlEncodedApiRequestBody.Builder();
        builder.addParam("DEVICE_MODEL", Build.DEVICE);
        builder.addParam("OS", "Android");
        builder.addParam("OS_VERSION", Build.VERSION.RELEASE);
        builder.addParam("CARRIER", Build.BRAND);
        builder.addParam("SCREEN_SIZE", FingerprintUtil.getScreenSizeDescription());
        builder.addParam("IP_ADDRESS", FingerprintUtil.getIpAddress());
        builder.addParam("DEVICE_INFO", FingerprintUtil.getDeviceInfoHash());
        builder.addParam("ANDROID_ID", this.mAndroidId);
        builder.addParam("APP_VIEWER_ID", AppViewerIdPreference.safeGet());
        builder.addParam("ADVERTISING_ID", AdvertisingId.getInstance().getAdvertisingId());
        // Sent as "1" or "0" because every body value is a string.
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
        return new OmotenashiApiRequestUrl(ENDPOINT);
    }
}
