/*
 * Keeps the push registration ID, the notifications-enabled flag and the sandbox flag in
 * SharedPreferences. Turning notifications on or off also sends the new state, together with the
 * stored sandbox flag, through Omotenashi.sendIsEnablePush, and the outcome is passed to the push
 * callback.
 */
package jp.zenvanex.omotenashi.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import jp.zenvanex.omotenashi.core.EventApiListener;
import jp.zenvanex.omotenashi.core.Omotenashi;

/**
 * Reads and writes push settings in one private SharedPreferences file; every call opens the file
 * by the same name.
 */
class UtilUserPrefs {

    private static final String PREFERENCE_KEY_NOTIFICATIONSENABLED = "notificationsEnabled";
    private static final String PREFERENCE_KEY_REGISTRATIONID = "registrationId";
    private static final String PREFERENCE_KEY_ISPUSHSANDBOX = "isPushSandbox";

    private final String _preferencesName;
    private Context _context;

    public UtilUserPrefs(@NonNull final Context context) {
        _preferencesName = "com_lanvanex_konect_sdk_push";
        _context = context;
    }

    @NonNull
    public String getRegistrationId() {
        // Returns an empty string, not null, when no ID has been stored.
        return _context.getSharedPreferences(_preferencesName, Context.MODE_PRIVATE).getString(PREFERENCE_KEY_REGISTRATIONID, "");
    }

    public boolean isNotificationsEnabled() {
        // Defaults to true, so notifications count as enabled until they are turned off.
        return _context.getSharedPreferences(_preferencesName, Context.MODE_PRIVATE).getBoolean(PREFERENCE_KEY_NOTIFICATIONSENABLED, true);
    }

    public boolean isPushSandbox() {
        // Defaults to false when the flag has never been set.
        return _context.getSharedPreferences(_preferencesName, Context.MODE_PRIVATE).getBoolean(PREFERENCE_KEY_ISPUSHSANDBOX, false);
    }

    public void setIsPushSandbox(boolean pushSandbox) {
        SharedPreferences settings = _context.getSharedPreferences(_preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFERENCE_KEY_ISPUSHSANDBOX, pushSandbox);
        // apply writes to disk asynchronously, but the next read sees the new value at once.
        editor.apply();
    }

    public void setNotificationsEnabled(boolean enable) {
        SharedPreferences settings = _context.getSharedPreferences(_preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFERENCE_KEY_NOTIFICATIONSENABLED, enable);
        editor.apply();
        // The local flag is saved before the request and is not reverted if the request fails. The
        // sandbox value sent is the one read back from preferences.
        Omotenashi.sendIsEnablePush(enable, isPushSandbox(), new EventApiListener() {
            @Override
            public void onRequestResult(boolean success) {
                // The callback is looked up when the result arrives, and the result is discarded
                // if no callback is registered.
                final PushCallback callback = PushInternal.getInstance().getCallback();
                if (callback != null) {
                    callback.onNotificationEnableChanged(PushCallback.Result.getResult(success));
                }
            }
        });
    }

    public void setRegistrationId(@NonNull String registrationId) {
        SharedPreferences settings = _context.getSharedPreferences(_preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFERENCE_KEY_REGISTRATIONID, registrationId);
        editor.apply();
    }
}
