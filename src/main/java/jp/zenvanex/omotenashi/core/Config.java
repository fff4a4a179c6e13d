/*
 * Reads SDK settings such as the app id, option, salt and server URLs from the application's
 * manifest meta-data. An in-memory override map is consulted only while debug mode is on. Every
 * getter goes through getMetaDataValue, which prefers a non-null debug value, then the manifest
 * Bundle, then a per-key default.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("JavaDoc")
public class Config {
    private static final String KEY_APP_ID = "OMOTENASHI_SDK_APP_ID";
    private static final String KEY_APP_SALT = "OMOTENASHI_SDK_APP_SALT";
    private static final String KEY_APP_OPTIONS = "OMOTENASHI_SDK_APP_OPTIONS";
    private static final String KEY_DEV_SERVER_URL = "DEV_OMOTENASHI_SDK_SERVER_URL";
    private static final String KEY_DEV_SERVER_V2_URL = "DEV_OMOTENASHI_SDK_SERVER_V2_URL";
    private static final String PREFIX_APP_ID = "appid_";
    private static final String PREFIX_APP_OPTION = "opt_";

    /**
     * Never null: construction falls back to an empty Bundle when the manifest cannot be read.
     */
    private final Bundle mMetaData;
    private final Map<String, String> mDebugMetaData;

    private boolean mIsModeDebug;

    /**
     * メタデータを読み込むコンストラクタ
     */
    Config(Context context) {
        mMetaData = getAndroidManifestMetaData(context);
        mDebugMetaData = new HashMap<>();
    }

    /**
     * AndroidManifest.xml の meta-data を取得します。
     */
    private Bundle getAndroidManifestMetaData(Context context) {
        try {
            final ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            final Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                // The generic catch below catches this exception, so missing meta-data is logged
                // and yields an empty Bundle rather than failing construction.
                throw new IllegalStateException(
                        "AndroidManifest.xml: <meta-data> is missing in <application>...</application>");
            }
            return metaData;
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.e("Cannot get ApplicationInfo");
            return new Bundle();
        } catch (Exception e) {
            OmoteLog.printStackTrace(e);
            OmoteLog.e("Cannot get PackageManager");
            return new Bundle();
        }
    }

    /**
     * キーに対応するメタデータを取得します。 デバッグモード時はデバッグ用の値を優先します。
     */
    private String getMetaDataValue(String key, String defaultValue) {
        String metaData = null;

        if (mIsModeDebug) {
            // A key present with a null value counts as absent and falls through to the manifest.
            metaData = mDebugMetaData.get(key);
        }

        if (metaData == null) {
            // Bundle.getString returns defaultValue when the key is missing, maps to null, or
            // holds a non-String value such as an integer meta-data entry.
            metaData = mMetaData.getString(key, defaultValue);
        }

        return metaData;
    }

    /**
     * AndroidManifest.xmlに定義した OmotenashiSDKAppId を取得します。 先頭の"appid_"を除去します。
     * Return : AppIdが設定されている場合は取得値、設定されていない場合は""
     */
    String getAppId() {
        String appId = getMetaDataValue(KEY_APP_ID, "");

        if (TextUtils.isEmpty(appId)) {
            OmoteLog.e("%s is not defined in AndroidManifest.xml.", KEY_APP_ID);
        }
        // String.replace removes every occurrence; for example, "appid_abc" becomes "abc". An
        // empty id stays empty after the error log.
        appId = appId.replace(PREFIX_APP_ID, "");
        return appId;
    }

    /**
     * AndroidManifest.xmlに定義した OmotenashiSDKAppOption を取得します。 先頭の"opt_"を除去します。
     * Return : AppOptionが設定されている場合は取得値、設定されていない場合は""
     */
    String getAppOption() {
        String appOption = getMetaDataValue(KEY_APP_OPTIONS, "");

        if (TextUtils.isEmpty(appOption)) {
            OmoteLog.e("%s is not defined in AndroidManifest.xml.", KEY_APP_OPTIONS);
        }
        // Same removal with "opt_"; for example, "opt_x" becomes "x".
        appOption = appOption.replace(PREFIX_APP_OPTION, "");
        return appOption;
    }

    /**
     * ソルトを取得します。 未定義の場合は""を返します。
     */
    String getAppSalt() {
        return getMetaDataValue(KEY_APP_SALT, "");
    }

    /**
     * サーバーURLを取得します。
     * Return : DEV_OMOTENASHI_SDK_SERVER_URL が定義されている場合はその値、それ以外は既定のURL
     */
    String getServerUrlString() {
        // The default null, not an empty string, signals absence, so an empty DEV value is
        // returned as is rather than replaced by the built-in URL.
        String urlString = getMetaDataValue(KEY_DEV_SERVER_URL, null);
        if (urlString == null) {
            urlString = BuildConfig.SERVER_URL;
        }
        return urlString;
    }

    String getServerV2UrlString() {
        // Same fallback rule for the v2 endpoint.
        String urlString = getMetaDataValue(KEY_DEV_SERVER_V2_URL, null);
        if (urlString == null) {
            urlString = BuildConfig.SERVER_V2_URL;
        }
        return urlString;
    }

    /**
     * デバッグモードかどうかを返します。
     */
    public boolean isModeDebug() {
        return mIsModeDebug;
    }

    /**
     * DEBUG時のMetaData情報をリセット リセット前にsetDebugMetaDataで与えられた値は無視されるようになる
     */
    public void resetDebugMetaData() {
        // Clears the overrides but leaves mIsModeDebug unchanged, so in debug mode lookups go
        // straight to the manifest until new values are set.
        mDebugMetaData.clear();
    }

    /**
     * metaDataをデバッグ用のMapに加えます。
     */
    public void setDebugMetaData(String key, String value) {
        // Takes effect only while debug mode is on, and a later put for the same key replaces the
        // earlier value.
        mDebugMetaData.put(key, value);
    }

    /**
     * セッターです。 この値によってisModeDebugの時、取得値を変えるようにします。
     */
    public void setModeDebug(boolean modeDebug) {
        this.mIsModeDebug = modeDebug;
    }
}
