/*
 * Process-wide singleton holding the Context, Config, Preference and callback that the SDK core
 * shares. setUp fills the Context, Config and Preference once and rejects a second call. tearDown
 * clears all four so that setUp can run again, and getInstance refuses access while no Context is
 * set. The class also derives a persistent identifier by hashing the device's ANDROID_ID.
 */
package jp.zenvanex.omotenashi.core;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * Componentはsingletonクラスです。 <br>
 * このクラスは SDK 内で使用される共通のフィールドと利用する Context に必要な情報や共通の利用するメソッドを管理します。
 */
@SuppressWarnings("JavaDoc")
public class Component {
    private CallbackBlock mCallbackBlock;
    private Config mConfig;
    /**
     * Component が所持するコンテキスト
     */
    private Context mContext;
    /**
     * ユーザーのIDを保存するためのプリファレンス
     */
    private Preference mPreference;

    private Component() {
    }

    /**
     * 端末のANDROID_IDを取得します。
     */
    private String getAndroidId() {
        if (mContext == null) {
            throw contextIsNullException();
        }
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * ContentResolver取得の簡略メソッド
     */
    private ContentResolver getContentResolver() {
        if (mContext == null) {
            throw contextIsNullException();
        } else {
            return mContext.getContentResolver();
        }
    }

    public static Component getInstance() {
        // The gate is mContext alone; setUp assigns Config and Preference at the same time, so a
        // non-null Context implies that both exist.
        if (Holder.sInstance.mContext == null) {
            throw new IllegalStateException("Component.setUp が呼ばれていません。");
        }
        return Holder.sInstance;
    }

    public static boolean isInitialized() {
        return (Holder.sInstance.mContext != null);
    }

    /**
     * セットアップ
     */
    public static synchronized void setUp(Context context) {
        // A second setUp without a tearDown throws instead of replacing the Context, Config and
        // Preference.
        if (Holder.sInstance.mContext != null) {
            throw new IllegalStateException("Component は既に初期化されています。");
        }
        Holder.sInstance.mContext = context;
        Holder.sInstance.mConfig = new Config(context);
        Holder.sInstance.mPreference = new Preference(context);
    }

    /**
     * Does not throw when already torn down; afterwards getInstance throws until setUp runs again.
     */
    public static synchronized void tearDown() {
        Holder.sInstance.mContext = null;
        Holder.sInstance.mCallbackBlock = null;
        Holder.sInstance.mConfig = null;
        Holder.sInstance.mPreference = null;
    }

    public CallbackBlock getCallbackBlock() {
        if (mContext == null) {
            throw contextIsNullException();
        } else {
            return mCallbackBlock;
        }
    }

    public Config getConfig() {
        if (mConfig == null) {
            throw new IllegalStateException("Config is not initialized.");
        } else {
            return mConfig;
        }
    }

    public Context getContext() {
        if (mContext == null) {
            throw contextIsNullException();
        } else {
            return mContext;
        }
    }

    public String getDeviceId() {
        return mPreference.getDeviceId();
    }

    // ANDROID_ID の MD5 を16進文字列で返す
    public String getPersistentId() {
        if (mContext == null) {
            throw contextIsNullException();
        } else {
            String androidId = getAndroidId();
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                byte[] digestByte = messageDigest.digest(androidId.getBytes("UTF-8"));
                StringBuffer hexString = new StringBuffer();
                // Each of the 16 digest bytes is masked with 0xFF and printed as two lowercase hex
                // digits, giving 32 characters; for example, byte -1 becomes 255 and then "ff".
                // Any failure, including a null ANDROID_ID reaching getBytes, is logged and yields
                // an empty string.
                for (int i = 0; i < digestByte.length; i++) {
                    hexString.append(String.format("%02x", digestByte[i] & 0xFF));
                }
                return hexString.toString();
            } catch (Exception e) {
                OmoteLog.printStackTrace(e);
                return "";
            }
        }
    }

    public Preference getPreference() {
        if (mPreference == null) {
            throw new IllegalStateException("Preference is not initialized.");
        } else {
            return mPreference;
        }
    }

    public String getUserId() {
        return mPreference.getUserId();
    }

    /**
     * Writes the holder's instance, which is this same object. Unlike getCallbackBlock, which
     * throws while the Context is null, this setter does not check setUp.
     */
    public void setCallbackBlock(CallbackBlock callback) {
        Holder.sInstance.mCallbackBlock = callback;
    }

    public void setDeviceId(String deviceId) {
        // An empty or null id is still passed to Preference; only the log line marks it as a
        // deletion.
        if (TextUtils.isEmpty(deviceId)) {
            OmoteLog.i("DeviceIdを削除します");
        }
        mPreference.setDeviceId(deviceId);
    }

    public void setUserId(String userId) {
        // Same rule as setDeviceId.
        if (TextUtils.isEmpty(userId)) {
            OmoteLog.i("UserIdを削除します");
        }
        mPreference.setUserId(userId);
    }

    private IllegalStateException contextIsNullException() {
        return new IllegalStateException("指定している Context が null です。");
    }

    /**
     * Class-holder idiom: the instance is created on first access to Holder, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final Component sInstance = new Component();
    }
}
