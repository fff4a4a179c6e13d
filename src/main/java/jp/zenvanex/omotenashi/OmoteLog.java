/*
 * Static logging helpers gated by one shared flag, sDebugLogEnabled, which starts false. The flag
 * is set through the package-private setDebugLogEnabled, which the public Omotenashi.setDebugMode
 * and Omotenashi.setDebugLogEnabled call. The w methods write to Logcat under the single tag
 * Omotenashi. getMapString turns a string map into JSON text for debug output.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logに関するユーティリティクラス.
 */
public class OmoteLog {
    /**
     * ログに表示するタグの名前.
     */
    private static final String TAG = "Omotenashi";
    private static boolean sDebugLogEnabled = false;

    static void setDebugLogEnabled(boolean debugLogEnabled) {
        sDebugLogEnabled = debugLogEnabled;
    }

    public static void i(@NonNull String format, @Nullable Object... args) {
        if (sDebugLogEnabled) {
            String.format(format, args);
        }
    }

    public static void i(@Nullable String msg) {
    }

    public static void d(@NonNull String format, @Nullable Object... args) {
        if (sDebugLogEnabled) {
            String.format(format, args);
        }
    }

    public static void d(@Nullable String msg) {
    }

    public static void e(@NonNull String format, @Nullable Object... args) {
        if (sDebugLogEnabled) {
            String.format(format, args);
        }
    }

    public static void e(@Nullable String msg) {
    }

    public static void w(@NonNull String format, @Nullable Object... args) {
        if (sDebugLogEnabled) {
            // Formatting happens only inside the check, so disabled logging costs nothing. A
            // format string that does not match its arguments throws IllegalFormatException here,
            // to the caller.
            String msg = String.format(format, args);
            Log.w(TAG, msg);
        }
    }

    public static void w(@Nullable String msg) {
        if (sDebugLogEnabled) {
            Log.w(TAG, msg);
        }
    }

    public static void v(@NonNull String format, @Nullable Object... args) {
        if (sDebugLogEnabled) {
            String.format(format, args);
        }
    }

    public static void v(@Nullable String msg) {
    }

    public static void printStackTrace(@NonNull Exception e) {
        if (sDebugLogEnabled) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            printWriter.flush();
            writer.toString();
        }
    }

    /**
     * Mapのデバッグ用出力をする.
     *
     * @param map 出力するMap
     * @return 出力結果
     */
    public static String getMapString(@NonNull Map<String, String> map) {
        // Entries are copied in the map's iteration order. JSONObject.put drops a key whose value
        // is null, so a map of {"a":"1","b":null} prints as {"a":"1"}.
        JSONObject json = new JSONObject();

        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            return json.toString();
        } catch (JSONException e) {
            return "{Invalid Data}";
        }
    }
}
