/*
 * Stores one user agent string in the app's private SharedPreferences file, which is named after
 * the package. The key differs between debug and normal config, so the two modes keep separate
 * values. Writes go through apply and are queued asynchronously. Reads return an empty string when
 * nothing is stored.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * UserAgent 保存用の SharedPreference
 */
public class UserAgentPreference {

    private UserAgentPreference() {
    }

    /**
     * UserAgent を削除する。
     */
    public static void delete() {
        OmoteLog.i("UserAgent を SharedPreference から削除します。");
        // Removes only the key for the current mode, so a value stored under the other mode's key
        // stays.
        getSharedPreference().edit().remove(getKey()).apply();
    }

    /**
     * UserAgent 用の SharedPreference のキーを返す。
     *
     * @return String デバッグモードか否かにより異なるキー
     */
    @NonNull
    private static String getKey() {
        return ConfigManager.getDefaultConfig().isDebugMode()
                ? "OMOTENASHI_USERAGENT_DEV" : "OMOTENASHI_USERAGENT";
    }

    @NonNull
    private static SharedPreferences getSharedPreference() {
        // The file is looked up again on every call, so Component must already hold a context
        // before any method here runs.
        Context context = Component.getInstance().getContext();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * SharedPreference から UserAgent を取得する。
     *
     * @return String 保存済み UserAgent。保存されていない場合は空文字。
     */
    @NonNull
    public static String safeGet() {
        return getSharedPreference().getString(getKey(), "");
    }

    /**
     * UserAgent を SharedPreference に書き込む。
     *
     * @param userAgent String
     */
    public static void set(@Nullable final String userAgent) {
        // Null and empty values are both refused, so a stored value is never overwritten with an
        // empty one.
        if (userAgent == null || userAgent.isEmpty()) {
            OmoteLog.e("UserAgent が null または空なので SharedPreference に書き込みません。");
            return;
        }

        OmoteLog.i("UserAgent[%s] を SharedPreference に書き込みます。", userAgent);
        getSharedPreference().edit().putString(getKey(), userAgent).apply();
    }
}
