/*
 * Picks the server base URL. In debug mode a DEV_OMOTENASHI_SDK_SERVER_URL config value wins;
 * otherwise debug mode gets the staging constant and non-debug mode the production one.
 */
package jp.zenvanex.omotenashi.util;

import android.content.Context;

import jp.zenvanex.omotenashi.conf.Config;
import jp.zenvanex.omotenashi.conf.ConfigManager;

/**
 * Omotenashi Server への接続先を取得するクラス
 */
public final class OmoteServerUrl {
    private static final String SERVER_URL_PROD  = "https://api-server.example/api/v1";
    private static final String SERVER_URL_DEBUG = "https://stg.api-server.example/api/v1";

    /**
     * Private so the class is used only through its static method.
     */
    private OmoteServerUrl() {
    }


    /**
     * Omotenashi Serverへのurlを取得する
     *
     * @param context Context
     * @return Omotenashi Server へのurl
     */
    public static String getUrl(Context context) {
        final Config config   = ConfigManager.getDefaultConfig(context);
        final boolean isDebug = config.isDebugMode();
        {
            String serverUrl = null;
            if (isDebug) {
                // The override is read only in debug mode, so a non-debug config always resolves
                // to SERVER_URL_PROD.
                serverUrl = config.get("DEV_OMOTENASHI_SDK_SERVER_URL");
                if (serverUrl != null) {
                    return serverUrl;
                }
            }
        }
        {
            String serverUrl = null;
            if (isDebug) {
                serverUrl = SERVER_URL_DEBUG;
            } else {
                serverUrl = SERVER_URL_PROD;
            }
            return serverUrl;
        }
    }
}
