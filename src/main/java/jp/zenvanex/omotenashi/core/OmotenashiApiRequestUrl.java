/*
 * Builds API request URLs that always carry the same standard query parameters. These combine
 * values from the shared Component's config and preferences with a retry count and event date
 * supplied by the caller.
 */
package jp.zenvanex.omotenashi.core;

import android.net.Uri;

import jp.zenvanex.omotenashi.core.http.ApiRequestUrl;

class OmotenashiApiRequestUrl extends ApiRequestUrl {

    private static final String RETRY_COUNT_KEY = "RETRY_COUNT";
    private static final String APP_ID_KEY = "APP_ID";
    private static final String INSTALL_ID_KEY = "INSTALL_ID";
    private static final String APP_VIEWER_ID_KEY = "APP_VIEWER_ID";
    private static final String EVENT_DATE_KEY = "EVENT_DATE";
    private static final String SDK_VERSION = "SDK_VERSION";

    /**
     * Used for a first attempt: the base is the configured server URL, the retry count is 0 and
     * the event date is the current time from ApiUtil.now().
     */
    public OmotenashiApiRequestUrl(final String api) {
        super(Uri.parse(Component.getInstance().getConfig().getServerUrlString()), api);
        setStandardQueryParam(0, ApiUtil.now());
    }

    /**
     * Takes the base URI as given and stamps the caller's retry count and event date instead of
     * the current time.
     */
    public OmotenashiApiRequestUrl(Uri baseUrl, int retryCount, String eventDate) {
        super(baseUrl);
        setStandardQueryParam(retryCount, eventDate);
    }

    /**
     * Reads config and viewer id at call time, so each URL reflects the Component state when it is
     * built. The retry count goes out as its decimal string; a count of 2, for example, is sent as
     * RETRY_COUNT=2.
     */
    private void setStandardQueryParam(final int retryCount, final String eventDate) {
        Config config = Component.getInstance().getConfig();
        String viewerId = Component.getInstance().getPreference().getAppViewerId();
        getBuilder().appendQueryParameter(APP_ID_KEY, config.getAppId());
        getBuilder().appendQueryParameter(INSTALL_ID_KEY, ApiUtil.STABLE_INSTALL_ID);
        getBuilder().appendQueryParameter(EVENT_DATE_KEY, eventDate);
        getBuilder().appendQueryParameter(RETRY_COUNT_KEY, String.valueOf(retryCount));
        getBuilder().appendQueryParameter(APP_VIEWER_ID_KEY, viewerId);
        getBuilder().appendQueryParameter(SDK_VERSION, BuildConfig.VERSION_NAME);
    }
}
