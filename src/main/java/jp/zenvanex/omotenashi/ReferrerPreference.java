/*
 * Stores the install referrer in the app's SharedPreferences file named after the package. The key
 * differs in debug mode, so debug and normal values stay separate. set ignores null or empty
 * input, and safeGet returns an empty string when nothing is stored. Writes use apply, so reads
 * see the new value at once while saving to disk happens asynchronously.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import jp.zenvanex.omotenashi.core.Component;
import jp.zenvanex.omotenashi.core.OmoteLog;

public final class ReferrerPreference {
    private ReferrerPreference() {
    }

    public static void delete() {
        OmoteLog.i("Referrer を SharedPreference から削除します。");
        getSharedPreference().edit().remove(getKey()).apply();
    }

    @NonNull
    private static String getKey() {
        // The key is worked out on every call. Switching debug mode therefore changes which stored
        // value is read, written or deleted.
        if (Component.getInstance().getConfig().isModeDebug()) {
            return "OMOTENASHI_REFERRER_DEV";
        } else {
            return "OMOTENASHI_REFERRER";
        }
    }

    @NonNull
    private static SharedPreferences getSharedPreference() {
        Context context = Component.getInstance().getContext();
        return context.getSharedPreferences(
                context.getPackageName(),
                Context.MODE_PRIVATE
        );
    }

    @NonNull
    public static String safeGet() {
        // OmotenashiApiWaitTask polls for this empty default as "not received yet".
        return getSharedPreference().getString(getKey(), "");
    }

    public static void set(@Nullable String referrer) {
        if ((referrer != null) && (!referrer.isEmpty())) {
            OmoteLog.i("Referrer[%s] を SharedPreference に書き込みます。", referrer);
            getSharedPreference().edit().putString(getKey(), referrer).apply();
        } else {
            OmoteLog.e("Referrer が null または空なので SharedPreference に書き込みません。");
        }
    }
}
