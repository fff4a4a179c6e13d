/*
 * Static entry points for debug setup. They switch the config debug mode, override the app ID and
 * server URL in the default config, reset debug values, and read or set the debug request timeout
 * held by ApiTask. getAppId, setAppId and setServerUrl throw IllegalStateException unless
 * setConfigDebugMode(true) was called first.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.util.Locale;

import jp.zenvanex.omotenashi.http.ApiTask;

public final class OmotenashiPrivate {
    private OmotenashiPrivate() {
    }

    public static void clearDebugInfo() {
        DebugConfig.resetAllValue();
    }

    public static int getAppId() {
        if (!ConfigManager.isModeDebug()) {
            throw new IllegalStateException("ConfigDebugMode が ON になっていません。");
        }

        String appIdSource = ConfigManager.getDefaultConfig().get("OMOTENASHI_SDK_APP_ID");
        if (appIdSource == null) {
            // A missing key is also reported as NumberFormatException, so callers can handle both
            // failures with one catch.
            throw new NumberFormatException("App ID is null.");
        }
        // The stored form is "appid_" followed by the number, as setAppId writes it. Example:
        // "appid_123" becomes 123. Any non-numeric text left after removing the prefix makes
        // parseInt throw, and that exception is logged and rethrown.
        String appId = appIdSource.replace("appid_", "");
        try {
            return Integer.parseInt(appId);
        } catch (NumberFormatException e) {
            OmoteLog.e(e.getMessage());
            throw e;
        }
    }

    @IntRange(from = 0)
    public static int getDebugRequestTimeoutMsec() {
        return ApiTask.getDebugTimeoutMsec();
    }

    public static void setAppId(int appId) {
        if (!ConfigManager.isModeDebug()) {
            throw new IllegalStateException("ConfigDebugMode が ON になっていません。");
        }

        ConfigManager.getDefaultConfig().set("OMOTENASHI_SDK_APP_ID", String.format(Locale.US, "appid_%d", appId));
    }

    public static void setConfigDebugMode(boolean flag) {
        ConfigManager.setModeDebug(flag);
    }

    public static void setDebugRequestTimeoutMsec(@IntRange(from = 0) int msec) {
        ApiTask.setDebugTimeoutMsec(msec);
    }

    public static void setServerUrl(@NonNull String url) {
        if (!ConfigManager.isModeDebug()) {
            throw new IllegalStateException("ConfigDebugMode が ON になっていません。");
        }

        ConfigManager.getDefaultConfig().set("DEV_OMOTENASHI_SDK_SERVER_URL", url);
    }
}
