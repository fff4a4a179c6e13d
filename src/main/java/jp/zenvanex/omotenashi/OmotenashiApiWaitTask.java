/*
 * Holds an API request until the device values it may need are present, polling every 50 ms before
 * passing control to the inherited send path. The advertising ID is always awaited first, for up
 * to 10 seconds. The referrer is awaited for up to 10 seconds only when REFERRER is a wait target,
 * and the install and app-viewer IDs for up to 30 seconds only when CONVERSION is. Only the ID
 * wait can cancel the request; the other two waits give up silently and let the request go ahead.
 * Every wait runs inside doInBackground, so it blocks whichever thread runs that method.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.EnumSet;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiResponse;
import jp.zenvanex.omotenashi.http.ApiTaskResponseListener;
import jp.zenvanex.omotenashi.http.ReadTimeout;

public class OmotenashiApiWaitTask extends OmotenashiApiTask {

    /**
     * All three waits share this polling step, and each timeout is reached by adding it up. A 10
     * 000 ms limit therefore means about 200 sleeps.
     */
    private static final long INTERVAL_TIME_MSEC = 50L;

    private static final long IDS_TIMEOUT_TIME_MSEC = 30 * 1000L;

    private static final long ADVERTISING_ID_TIMEOUT_TIME_MSEC = 10 * 1000L;

    private static final long REFERRER_TIMEOUT_TIME_MSEC = 10 * 1000L;

    public enum WaitTarget {
        /**
         * Conversion関連のID(AppViewer ID と Install ID)を取得できるまで待つ。
         */
        CONVERSION,

        /**
         * Referrer を取得できるまで待つ。
         */
        REFERRER
    }

    @NonNull
    private final EnumSet<WaitTarget> mWaitTarget;

    public OmotenashiApiWaitTask(
            @NonNull ApiTaskResponseListener listener,
            @NonNull EnumSet<WaitTarget> waitTarget,
            boolean doRetry,
            @NonNull ReadTimeout readTimeout) {
        super(listener, doRetry, readTimeout);
        mWaitTarget = waitTarget;
    }

    private void waitForAdvertisingId() {
        OmoteLog.i("Waiting for AdvertisingId... #%s", getTaskId());
        String advertisingId = AdvertisingId.getInstance().getAdvertisingId();
        long waitTime = 0L;
        // An empty string means the ID is not there yet. Once the limit is reached the method just
        // returns, without cancelling anything.
        while (advertisingId.isEmpty()) {
            if (waitTime >= ADVERTISING_ID_TIMEOUT_TIME_MSEC) {
                OmoteLog.v("AdvertisingId was not able to get.");
                break;
            }
            try {
                Thread.sleep(INTERVAL_TIME_MSEC);
            } catch (InterruptedException e) {
                OmoteLog.w("An error occurred while waiting AdvertisingID: %s", e.getLocalizedMessage());
            }
            // Only the sleep intervals are counted, not the time spent reading the ID.
            waitTime += INTERVAL_TIME_MSEC;
            advertisingId = AdvertisingId.getInstance().getAdvertisingId();
        }
    }

    /**
     * Returns null when both IDs are present, and the caller then carries on. If they are still
     * missing after 30 seconds, it returns an exception response, which the caller returns instead
     * of sending. The install ID may be null, so it is null-checked before isEmpty; the app-viewer
     * ID comes from safeGet.
     */
    @Nullable
    private ApiResponse waitForIds() {
        OmoteLog.i("Waiting for InstallID and AppViewerID... #%s", getTaskId());
        String installId = InstallIdPreferences.readLocal(Component.getInstance().getContext());
        String appViewerId = AppViewerIdPreference.safeGet();
        long waitTime = 0L;
        while (true) {
            if ((installId != null) && (!installId.isEmpty()) && (!appViewerId.isEmpty())) {
                return null;
            }

            if (waitTime >= IDS_TIMEOUT_TIME_MSEC) {
                break;
            }

            try {
                Thread.sleep(INTERVAL_TIME_MSEC);
            } catch (InterruptedException e) {
                OmoteLog.w("An error occurred while waiting Install ID: %s", e.getLocalizedMessage());
            }

            waitTime += INTERVAL_TIME_MSEC;
            installId = InstallIdPreferences.readLocal(Component.getInstance().getContext());
            appViewerId = AppViewerIdPreference.safeGet();
        }

        return ApiResponse.createOnException(
                new IOException("Omotenashi API Request has been cancelled. (Either InstallID or AppViewerID should not be empty.")
        );
    }

    private void waitForReferrer() {
        OmoteLog.i("Waiting for Referrer... #%s", getTaskId());
        String referrer = ReferrerPreference.safeGet();
        long waitTime = 0L;
        while (referrer.isEmpty()) {
            if (waitTime >= REFERRER_TIMEOUT_TIME_MSEC) {
                OmoteLog.v("Referrer was not able to get.");
                break;
            }
            try {
                Thread.sleep(INTERVAL_TIME_MSEC);
            } catch (InterruptedException e) {
                OmoteLog.w("An error occurred while waiting Referrer: %s", e.getLocalizedMessage());
            }
            waitTime += INTERVAL_TIME_MSEC;
            referrer = ReferrerPreference.safeGet();
        }
    }

    @Override
    protected ApiResponse doInBackground(AbstractApiRequest... params) {
        // Runs whatever the wait targets are, and never cancels the request.
        waitForAdvertisingId();

        // With both targets set, waiting can reach about 10 + 10 + 30 = 50 seconds before the
        // request is sent or cancelled.
        if (mWaitTarget.contains(WaitTarget.REFERRER)) {
            waitForReferrer();
        }

        if (mWaitTarget.contains((WaitTarget.CONVERSION))) {
            ApiResponse response = waitForIds();
            if (response != null) {
                return response;
            }
        }

        // Reached only when the ID wait was not requested or succeeded. The inherited
        // implementation does the actual send.
        return super.doInBackground(params);
    }
}
