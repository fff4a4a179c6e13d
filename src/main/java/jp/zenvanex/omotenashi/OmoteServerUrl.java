/*
 * Picks the SDK server base address from the default config. In debug mode, a
 * DEV_OMOTENASHI_SDK_SERVER_URL config value overrides everything. Otherwise the fixed staging
 * base is used in debug mode and the production base outside it.
 */
package jp.zenvanex.omotenashi;

import android.net.Uri;
import android.support.annotation.NonNull;

final class OmoteServerUrl {
    private OmoteServerUrl() { }

    @NonNull
    public static Uri getUri() {
        return Uri.parse(getUriString());
    }

    @NonNull
    public static String getUriString() {
        Config config = ConfigManager.getDefaultConfig();
        boolean isDebug = config.isDebugMode();

        if (isDebug) {
            String developUrl = config.get("DEV_OMOTENASHI_SDK_SERVER_URL");
            if (developUrl != null) {
                return developUrl;
            }
        }

        if (isDebug) {
            return "https://staging.sdk-server.example/api/v1";
        } else {
            return "https://sdk-server.example/api/v1";
        }
    }
}
