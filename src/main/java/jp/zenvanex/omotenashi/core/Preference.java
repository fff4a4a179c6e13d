/*
 * Keeps the SDK's settings and identifiers in three SharedPreferences files. The file named after
 * the app package holds the AppViewerId and the API request switch. The file named "omo" holds the
 * device ID, the user ID and a generated UUID. A third file with its own fixed name holds the
 * notification switch. The sandbox flag lives only in memory, so it is false in each new instance
 * and must be set again. ID getters never return null, and every write uses apply(), which updates
 * memory at once and writes to disk asynchronously.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.UUID;

/**
 * 永続化データを管理するクラスです。
 */
public class Preference {

    private static final String APP_PERSISTENT_NAME                  = "omo";
    private static final String PREFERENCES_NAME_FELLO               = "com_lanvanex_konect_sdk_push";

    private static final String KEY_DEVICE_ID                        = "OMOTENASHI_DEVICE_ID";
    private static final String KEY_NOTIFICATIONS_ENABLED            = "notificationsEnabled";
    private static final String KEY_APP_VIEWER_ID                    = "OMOTENASHI_APP_VIEWER_ID";
    private static final String KEY_UUID                             = "OMOTENASHI_UUID";
    private static final String KEY_USER_ID                          = "OMOTENASHI_USER_ID";
    private static final String KEY_REQUEST_ENABLED                =
            "OMOTENASHI_API_REQUEST_ENABLED";

    /**
     * Not persisted, so it is false whenever a new Preference is built.
     */
    private boolean mIsSandbox;
    private final Context         mContext;

    /**
     * The constructor is package-private, so instances are created inside the core package. The
     * context is kept, and each accessor opens its preferences file on demand.
     */
    Preference(final Context context) {
        mContext = context;
    }

    private SharedPreferences getAppSharedPreferences() {
        return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }

    private SharedPreferences getFelloSharedPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME_FELLO, Context.MODE_PRIVATE);
    }

    /**
     * Shared read path for the device and user IDs. A missing key (null) and a stored empty string
     * both map to "", so callers only need to test isEmpty().
     */
    private String getIdByKey(final String key) {
        final String id = getPersistentSharedPreferences().getString(key, null);
        return TextUtils.isEmpty(id) ? "" : id;
    }

    private SharedPreferences getPersistentSharedPreferences() {
        return mContext.getSharedPreferences(APP_PERSISTENT_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null or empty value deletes the key instead of storing "", which keeps "" from getIdByKey
     * meaning "not set". For example, setUserId("") removes OMOTENASHI_USER_ID.
     */
    private void setIdByKey(final String key, final String value) {
        final SharedPreferences.Editor editor;
        if (TextUtils.isEmpty(value)) {
            OmoteLog.i("キー %s のデータを SharedPreference から削除します", key);
            editor = getPersistentSharedPreferences().edit().remove(key);
        } else {
            OmoteLog.i("[%s : %s] を SharedPreference に書き込みます。", key, value);
            editor = getPersistentSharedPreferences().edit().putString(key, value);
        }
        editor.apply();
    }

    /**
     * 現在設定されている AppViewerId を削除します。
     * <p/>
     */
    public void deleteAppViewerId() {
        OmoteLog.i("AppViewerId を SharedPreference から削除します。");
        getAppSharedPreferences().edit().remove(KEY_APP_VIEWER_ID).apply();
    }

    /**
     * AppViewerId を取得します。
     * <p/>
     *
     * @return AppViewerId
     */
    public String getAppViewerId() {
        // Only null is mapped to "". setAppViewerId refuses empty values, so an empty string is
        // never written by this class.
        final String appViewerId = getAppSharedPreferences().getString(KEY_APP_VIEWER_ID, null);
        return appViewerId == null ? "" : appViewerId;
    }

    /**
     * デバイス ID を取得します。
     * <p/>
     *
     * @return デバイス ID
     * @see #setDeviceId(String)
     */
    public String getDeviceId() {
        return getIdByKey(KEY_DEVICE_ID);
    }

    /**
     * Omotenashi ID を取得します。
     * <p/>
     *
     * @return Omotenashi ID
     */
    public String getOmotenashiId() {
        // Creates a random UUID on the first call and saves it in the "omo" file, so later calls
        // return the same ID instead of a new one.
        String id = getPersistentSharedPreferences().getString(KEY_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            getPersistentSharedPreferences().edit().putString(KEY_UUID, id).apply();
        }
        return id;
    }

    /**
     * ユーザー ID を取得します。
     * <p/>
     *
     * @return ユーザー ID
     */
    public String getUserId() {
        return getIdByKey(KEY_USER_ID);
    }

    /**
     * プッシュ通知を許可しているか確認します。
     * <p/>
     *
     * @return true: 許可, false: 不許可
     */
    public boolean isNotificationsEnabled() {
        // Defaults to true, so push counts as allowed until false is stored through
        // setNotificationsEnabled.
        return getFelloSharedPreferences().getBoolean(KEY_NOTIFICATIONS_ENABLED, true);
    }

    /**
     * APIリクエストが有効になっているか確認します。
     * <p/>
     *
     * @return true: 有効、 false: 無効
     */
    public boolean isRequestEnabled() {
        // Defaults to true. SessionApiRequest.sendSession reads this switch and sends nothing
        // while it is false.
        return getAppSharedPreferences().getBoolean(KEY_REQUEST_ENABLED, true);
    }

    /**
     * サンドボックス設定になっているか確認します。
     * <p/>
     *
     * @return true: サンドボックス設定, false: 通常設定
     */
    public boolean isSandbox() {
        return mIsSandbox;
    }

    /**
     * AppViewerId を設定します。
     * null または空の場合は例外を投げます。
     * <p/>
     *
     * @param appViewerId AppViewerId
     */
    public void setAppViewerId(final String appViewerId) {
        // Rejecting null and empty values keeps a stored AppViewerId non-empty. deleteAppViewerId
        // is the only way here to clear it.
        if (appViewerId == null || appViewerId.isEmpty()) {
            OmoteLog.e("AppViewerId が null または空なので SharedPreference に書き込みません。");
            throw new InvalidParameterException("AppViewerId が null または空なので SharedPreference に書き込みません。");
        }

        OmoteLog.i("AppViewerId[%s] を SharedPreference に書き込みます。", appViewerId);
        getAppSharedPreferences().edit().putString(KEY_APP_VIEWER_ID, appViewerId).apply();
    }

    /**
     * デバイス ID を設定します。<br/>
     * 空の場合は保存済みの値を削除します。
     * <p/>
     *
     * @param deviceId デバイス ID
     * @see #getDeviceId()
     */
    public void setDeviceId(final String deviceId) {
        setIdByKey(KEY_DEVICE_ID, deviceId);
    }

    /**
     * プッシュ通知の可否を設定します。
     * <p/>
     *
     * @param enabled true: 許可, false: 不許可
     */
    public void setNotificationsEnabled(boolean enabled) {
        // Writes to the same file that isNotificationsEnabled reads, which is not the file used
        // for the request switch.
        getFelloSharedPreferences().edit().putBoolean(KEY_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    /**
     * API リクエストの有効/無効を設定します。
     * <p/>
     *
     * @param enabled true: 有効, false: 無効
     */
    public void setRequestEnabled(boolean enabled) {
        getAppSharedPreferences().edit().putBoolean(KEY_REQUEST_ENABLED, enabled).apply();
        OmoteLog.i("Omotenashi 通信の設定を %s に切り替えました。", enabled ? "ON" : "OFF");
    }

    /**
     * サンドボックス設定を切り替えます。
     * <p/>
     *
     * @param isSandbox true: ON (サンドボックス), false: OFF(通常)
     */
    public void setSandbox(boolean isSandbox) {
        mIsSandbox = isSandbox;
    }

    /**
     * ユーザー ID を設定します。<br/>
     * 空の場合は保存済みの値を削除します。
     * <p/>
     *
     * @param userId ユーザー ID
     */
    public void setUserId(final String userId) {
        setIdByKey(KEY_USER_ID, userId);
    }
}
