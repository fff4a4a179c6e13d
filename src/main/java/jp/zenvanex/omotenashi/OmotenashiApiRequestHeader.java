/*
 * Builds the fixed set of HTTP headers sent with an SDK request: app id, server URL, app salt,
 * environment mode, install id, app version, event date, SDK version and edition, app-viewer id,
 * OS and retry count. Every value is read once, in the constructor, from the default config,
 * stored preferences and the shared Component, so Component must be set up before an instance is
 * made. getParams then exposes the result read-only.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.http.ApiRequestHeader;

class OmotenashiApiRequestHeader implements ApiRequestHeader {
    private static final String APP_ID_KEY = "App-id";
    private static final String SERVER_URL_KEY = "Server-url";
    private static final String APP_SALT_KEY = "App-salt";
    private static final String ENVIRONMENT_MODE_KEY = "Environment-mode";
    private static final String INSTALL_ID_KEY = "Install-id";
    private static final String APP_VERSION_KEY = "App-version";
    private static final String EVENT_DATE_KEY = "Event-date";
    private static final String SDK_VERSION_KEY = "Sdk-version";
    private static final String SDK_EDITION_KEY = "Sdk-edition";
    private static final String APP_VIEWER_ID_KEY = "App-viewer-id";
    private static final String RETRY_COUNT_KEY = "Retry-count";
    private static final String OS_KEY = "Os";

    private final Map<String, String> mHeaders = new HashMap<>();

    public OmotenashiApiRequestHeader() {
        // A fresh request stamps the current time with a retry count of 0. The two-argument
        // constructor lets a caller pass an earlier event date and a higher count instead.
        this(ApiDateFormatter.now(), 0);
    }

    public OmotenashiApiRequestHeader(@NonNull String eventDate, int retryCount) {
        setCommonHeaders(eventDate, retryCount);
    }

    private void setCommonHeaders(@NonNull String eventDate, int retryCount) {
        Config defaultConfig = ConfigManager.getDefaultConfig();
        ConfigReader appOptions = new ConfigReader(ConfigManager.getDefaultConfig());

        String environmentMode = appOptions.getAppOptions();
        String appId = appOptions.getAppId();
        String appViewerId = AppViewerIdPreference.safeGet();

        // An empty viewer id is only logged as an error; the header is still sent, with an empty
        // value.
        if (appViewerId.length() == 0) {
            OmoteLog.e("AppViewer ID が空です。インストール計測が行われていない可能性があります。");
        }

        Context context = Component.getInstance().getContext();

        mHeaders.put(APP_ID_KEY, appId);
        mHeaders.put(SERVER_URL_KEY, OmoteServerUrl.getUriString());
        mHeaders.put(APP_SALT_KEY, defaultConfig.get("OMOTENASHI_SDK_APP_SALT"));
        mHeaders.put(ENVIRONMENT_MODE_KEY, environmentMode);
        mHeaders.put(INSTALL_ID_KEY, InstallIdPreferences.safeGetInstallId(context));
        mHeaders.put(APP_VERSION_KEY, AppInfo.getAppVersion());
        mHeaders.put(EVENT_DATE_KEY, eventDate);
        mHeaders.put(SDK_VERSION_KEY, "4.5.1.1");
        mHeaders.put(SDK_EDITION_KEY, "P");
        mHeaders.put(APP_VIEWER_ID_KEY, appViewerId);
        mHeaders.put(OS_KEY, "Android");
        mHeaders.put(RETRY_COUNT_KEY, String.valueOf(retryCount));
    }

    @NonNull
    @Override
    public Map<String, String> getParams() {
        // Returns a read-only view over the live map, so callers cannot add, remove or change
        // headers.
        return Collections.unmodifiableMap(mHeaders);
    }

    @NonNull
    @Override
    public String getEventDate() {
        return mHeaders.get(EVENT_DATE_KEY);
    }

    @Override
    public int getRetryCount() {
        // Parses back the string stored in setCommonHeaders, so a count of 2 stored as "2" returns
        // 2. The value always comes from String.valueOf of an int, so the parse has a valid number
        // to read.
        return Integer.valueOf(mHeaders.get(RETRY_COUNT_KEY));
    }
}
