/*
 * Adds the standard SDK query parameters to a request URL: app id, install id, event date, retry
 * count, app-viewer id, SDK version and edition. The endpoint constructor starts from the
 * configured server base with the given endpoint, using the current time and a retry count of 0.
 * The other constructor takes a full base URI with a caller-supplied retry count and event date.
 * Both read config, preferences and Component, so the SDK must be set up first.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import jp.zenvanex.omotenashi.http.ApiRequestUrl;

class OmotenashiApiRequestUrl extends ApiRequestUrl {
    private static final String APP_ID_KEY = "APP_ID";
    private static final String INSTALL_ID_KEY = "INSTALL_ID";
    private static final String EVENT_DATE_KEY = "EVENT_DATE";
    private static final String RETRY_COUNT_KEY = "RETRY_COUNT";
    private static final String APP_VIEWER_ID_KEY = "APP_VIEWER_ID";
    private static final String SDK_VERSION = "SDK_VERSION";
    private static final String SDK_EDITION = "SDK_EDITION";

    public OmotenashiApiRequestUrl(@NonNull Uri baseUrl, int retryCount, @NonNull String eventDate) {
        super(baseUrl);
        setStandardQueryParam(retryCount, eventDate);
    }

    public OmotenashiApiRequestUrl(@NonNull String endPoint) {
        super(OmoteServerUrl.getUri(), endPoint);
        setStandardQueryParam(0, ApiDateFormatter.now());
    }

    private void setStandardQueryParam(int retryCount, @NonNull String eventDate) {
        String appId = new ConfigReader(ConfigManager.getDefaultConfig()).getAppId();
        String appViewerId = AppViewerIdPreference.safeGet();

        Context context = Component.getInstance().getContext();

        // Uri.Builder.appendQueryParameter percent-encodes each value, so ids containing reserved
        // characters such as & or = are escaped, not split.
        getBuilder().appendQueryParameter(APP_ID_KEY, appId);
        getBuilder().appendQueryParameter(INSTALL_ID_KEY, InstallIdPreferences.safeGetInstallId(context));
        getBuilder().appendQueryParameter(EVENT_DATE_KEY, eventDate);
        getBuilder().appendQueryParameter(RETRY_COUNT_KEY, String.valueOf(retryCount));
        getBuilder().appendQueryParameter(APP_VIEWER_ID_KEY, appViewerId);
        getBuilder().appendQueryParameter(SDK_VERSION, "4.5.1.1");
        getBuilder().appendQueryParameter(SDK_EDITION, "P");
    }
}
