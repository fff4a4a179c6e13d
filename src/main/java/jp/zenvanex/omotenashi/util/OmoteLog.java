/*
 * Wraps android.util.Log so that d, e, i, v and w print only while sDebugFlg is set. The flag
 * starts false, so nothing is logged until init turns it on. init reads the
 * OMOTENASHI_SDK_ENABLE_DEBUG_LOG setting from the default Config. It falls back to the config's
 * debug mode when the key is absent or has an unknown value.
 */
package jp.zenvanex.omotenashi.util;

import android.content.Context;
import android.util.Log;

import jp.zenvanex.omotenashi.conf.Config;
import jp.zenvanex.omotenashi.conf.ConfigManager;

/**
 * SDKのログ出力を間接的に行う
 *
 */
public class OmoteLog {

    /**
     * 例: OMOTENASHI_SDK_ENABLE_DEBUG_LOG=enabled/disabled
     */
    private static final String SETTING_KEY_ENABLE_DEBUG_LOG = "OMOTENASHI_SDK_ENABLE_DEBUG_LOG";
    private static final String SETTING_VALUE_DISABLED = "disabled";
    private static final String SETTING_VALUE_ENABLED = "enabled";
    /**
     * Public and mutable, so callers can also set it directly without going through init.
     */
    public static boolean sDebugFlg = false;
    public static Context sContext;

    public static void d(String tag, String msg) {
        if (OmoteLog.sDebugFlg) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (OmoteLog.sDebugFlg) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (OmoteLog.sDebugFlg) {
            Log.i(tag, msg);
        }
    }

    public static void init(Context context) {
        sContext = context;
        final Config config = ConfigManager.getDefaultConfig(context);

        final String logFlag = config.get(SETTING_KEY_ENABLE_DEBUG_LOG);
        if (logFlag == null) {
            sDebugFlg = config.isDebugMode();
        } else if (logFlag.equals(SETTING_VALUE_ENABLED)) {
            sDebugFlg = true;
        } else if (logFlag.equals(SETTING_VALUE_DISABLED)) {
            sDebugFlg = false;
        } else {
            // Calls Log.e directly, so this message prints whatever sDebugFlg is.
            Log.e("omote_sdk",
                  String.format("%s is invalid for %s. Use default setting.",
                                logFlag,
                                SETTING_KEY_ENABLE_DEBUG_LOG));
            sDebugFlg = config.isDebugMode();
        }
    }

    public static void v(String tag, String msg) {
        if (OmoteLog.sDebugFlg) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (OmoteLog.sDebugFlg) {
            Log.w(tag, msg);
        }
    }
}
