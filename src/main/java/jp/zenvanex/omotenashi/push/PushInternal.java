package jp.zenvanex.omotenashi.push;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import json.JsonData;
import json.JsonDataException;
import json.JsonException;
import json.JsonObject;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import jp.zenvanex.omotenashi.core.Omotenashi;
import jp.zenvanex.omotenashi.core.OmoteLog;

/**
 * The push engine behind {@link Push} and the push components: it keeps the callback, registers
 * the registration token with the Omotenashi server, reports launches from notifications, and
 * schedules local notifications as alarms that reach {@link PushLocalNotificationReceiver}.
 */
public class PushInternal {

    /**
     * Set by initialize to the application context, so no activity is held; it is null before
     * initialize.
     */
    private Context mContext;
    private PushCallback mCallback;
    /**
     * Built on first need by getPool; initialize clears it so the next use builds it anew.
     */
    private NotificationPool mPool;
    /** Sent with the registration token; the device's country until updateCountry changes it. */
    private String mCountry = Locale.getDefault().getCountry();

    private PushInternal() {
    }

    /**
     * The holder class loads on the first call, so the instance is created once and lazily,
     * without locking.
     */
    public static PushInternal getInstance() {
        return Holder.sInstance;
    }

    public PushCallback getCallback() {
        return mCallback;
    }

    private static void post(Runnable runnable) {
        // Whatever thread calls this, the runnable runs later on the main thread, in the order
        // posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void initialize(Context context, FirebaseOptions options, PushCallback callback) {
        mContext = context.getApplicationContext();
        mCallback = callback;
        mPool = null;
        // FirebaseMessaging.getInstance in startPush needs this default app. A second
        // initializeApp under the default name throws, so initialize runs once per process.
        FirebaseApp.initializeApp(mContext, options);
        // Notifiers post to this channel from O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NotifierUtility.PRIMARY_CHANNEL,
                    new ConfigModel(mContext).getNotificationChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Asks Firebase for the registration token and registers it. The bridge hands the application
     * name here, so the string is only logged.
     */
    public void startPush(Context context, String applicationName) {
        OmoteLog.i("startPush: %s", applicationName);
        // The token arrives later. On failure handleTask only logs, so no token is registered and
        // the callback is not told.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                new OnCompleteInstanceIdListener(token -> registerTokenToOmotenashi(context, token)));
    }

    /**
     * Pops the intent of the tapped notification, reports the launch to the callback and to the
     * server (event 10001).
     */
    public void processIntent(Context context) {
        Intent intent = AppLauncherActivity.IntentHolder.getInstance().popIntent();
        if (intent == null) {
            return;
        }
        // The kind comes from the "action" extra, not the intent's own action; any other value
        // reports nothing.
        NotificationType.Type type = NotificationType.getNotificationTypeFromAction(intent.getStringExtra("action"));
        if (type == NotificationType.Type.Remote) {
            launchFromRemoteNotification(this, intent.getStringExtra(PushRemoteDataModel.EXTRA_KEY));
        } else if (type == NotificationType.Type.Local) {
            try {
                // An unreadable local payload is logged, and the launch is not reported.
                handleLocalData(this, new PushLocalDataModel(new JsonData(intent.getStringExtra(PushLocalDataModel.EXTRA_KEY))));
            } catch (JsonDataException e) {
                OmoteLog.printStackTrace(e);
            }
        }
    }

    /** A launch from a remote notification, given its whole payload. */
    static void launchFromRemoteNotification(PushInternal owner, String payload) {
        try {
            PushRemoteDataModel model = new PushRemoteDataModel(new JsonData(payload));
            // The server still hears of the launch when no callback is set.
            if (owner.mCallback != null) {
                owner.mCallback.onLaunchFromRemotePushNotification(model, model.getExtra());
            }
            // The whole payload is sent, not only its extra.
            owner.sendLaunchFromNotification(model.getMessageId(), model.getMessage(), payload);
        } catch (JsonDataException e) {
            OmoteLog.printStackTrace(e);
        }
    }

    /** A launch from a local notification. */
    static void handleLocalData(PushInternal owner, PushLocalDataModel model) {
        if (owner.mCallback != null) {
            owner.mCallback.onLaunchFromLocalNotification(model);
        }
        owner.sendLaunchFromNotification(model.getId(), model.getMessage(), model.getJsonData().toString());
    }

    /** Tells the callback of a new registration token. */
    static void deliverToken(PushInternal owner, String token) {
        if (owner.mCallback != null) {
            owner.mCallback.onRegistrationTokenReceived(token);
        }
    }

    private void sendLaunchFromNotification(String id, String message, String payload) {
        try {
            // The payload is parsed again; if that fails, the launch is only logged and not sent.
            Omotenashi.sendLaunchFromNotification(id, message, new UtilUserPrefs(mContext).isPushSandbox(),
                    new JsonObject(payload));
        } catch (JsonException e) {
            OmoteLog.printStackTrace(e);
        }
    }

    public boolean isRemoteNotificationEnabled(Context context) {
        return new UtilUserPrefs(context).isNotificationsEnabled();
    }

    public void setNotificationsEnabled(Context context, boolean enabled) {
        new UtilUserPrefs(context).setNotificationsEnabled(enabled);
    }

    /** Sends the enable flag (event 10003); the callback gets the outcome on the main thread. */
    public void sendIsEnablePush(Context context, boolean isEnable) {
        // Captured now, so a callback set by a later initialize does not get this outcome.
        final PushCallback callback = mCallback;
        Omotenashi.sendIsEnablePush(isEnable, new UtilUserPrefs(context).isPushSandbox(),
                success -> post(new BooleanDispatchRunnable(callback, success, 0)));
    }

    public void sendUidAndToken(Context context, String uid, String token) {
        Omotenashi.sendUidAndToken(uid, token, new UtilUserPrefs(context).isPushSandbox(), null);
    }

    /** Sends the registration token with the new country (event 10002); the callback gets the outcome. */
    public void updateCountry(Context context, String country) {
        // An empty or null country keeps the previous one for later token sends; the request below
        // uses the argument as passed.
        if (!TextUtils.isEmpty(country)) {
            mCountry = country;
        }
        UtilUserPrefs prefs = new UtilUserPrefs(context);
        ResultListener listener = success -> {
            // Read when the outcome arrives, unlike in sendIsEnablePush, so the latest callback
            // gets it.
            if (mCallback != null) {
                mCallback.onNotificationCountryChanged(PushCallback.Result.getResult(success));
            }
        };
        Omotenashi.sendUidAndToken(prefs.getRegistrationId(), country, prefs.isPushSandbox(),
                success -> post(new BooleanDispatchRunnable(listener, success, 1)));
    }

    /** Keeps the token, sends it with the country (event 10002) and tells the callback. */
    public void registerTokenToOmotenashi(Context context, String token) {
        UtilUserPrefs prefs = new UtilUserPrefs(context);
        // Saved first, so updateCountry can send it later through getRegistrationId.
        prefs.setRegistrationId(token);
        // Sent without a listener, so the server's answer is not awaited.
        Omotenashi.sendUidAndToken(token, mCountry, prefs.isPushSandbox(), null);
        post(new PushInternalRunnable(this, token, 1));
    }

    /** A token from the legacy instance ID service; its country is null there. */
    public void onRegistered(Context context, String regId, String country) {
        // The legacy service passes null, which keeps the current country.
        if (!TextUtils.isEmpty(country)) {
            mCountry = country;
        }
        registerTokenToOmotenashi(context, regId);
    }

    private NotificationPool getPool(Context context) {
        if (mPool == null) {
            mPool = new NotificationPool(context.getApplicationContext());
        }
        return mPool;
    }

    private static Intent createAlarmIntent(Context context, String label) {
        Intent intent = new Intent(context, PushLocalNotificationReceiver.class);
        // The label goes in the action. PendingIntents compare action and component but not
        // extras, so each label gets its own PendingIntent even though all use request code 0.
        intent.setAction(NotificationAction.getLocalNotificationActionWithLabel(label));
        return intent;
    }

    private static void setAlarm(Context context, PushLocalDataModel model) {
        Intent intent = createAlarmIntent(context, model.getId());
        intent.putExtra(PushLocalDataModel.LOCAL_DATA_KEY, model.getJsonData().toString());
        // Under the same label, FLAG_UPDATE_CURRENT reuses the PendingIntent with the new extras,
        // and set replaces its earlier alarm. RTC_WAKEUP is wall-clock time and wakes the device.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, model.getTimeInMillis(), pendingIntent);
    }

    /** @return false when no alarm with this label is pending */
    private static boolean cancelAlarm(Context context, String label) {
        // FLAG_NO_CREATE returns null instead of creating one, which is how a pending alarm is
        // told from none.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, createAlarmIntent(context, label),
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            return false;
        }
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        // Cancelling the PendingIntent too makes a later lookup return null, so a second cancel
        // returns false.
        pendingIntent.cancel();
        return true;
    }

    /** The id is the label: a notification scheduled again under it replaces the earlier one. */
    public void scheduleLocalNotification(Context context, String id, String message, Calendar calendar,
            String title, LocalNotificationPriority priority, int notificationID, String imagePath, String extra) {
        PushLocalDataModel model = getPool(context).add(title, message, calendar, id, priority, notificationID, imagePath, extra);
        if (model != null) {
            setAlarm(context, model);
        }
    }

    public boolean cancelLocalNotification(Context context, String id) {
        // The stored notification goes even when no alarm is pending; the result reflects only the
        // alarm.
        getPool(context).removeNotificationFromDB(id);
        return cancelAlarm(context, id);
    }

    public void cancelAllLocalNotification(Context context) {
        NotificationPool pool = getPool(context);
        Iterator<PushLocalDataModel> iterator = pool.getNotificationObjectListIterator();
        // Alarms are cancelled before removeAllNotification, because their labels are read from
        // the pool.
        while (iterator.hasNext()) {
            PushLocalDataModel model = iterator.next();
            if (model != null) {
                cancelAlarm(context, model.getId());
            }
        }
        pool.removeAllNotification();
    }

    /** The alarm of this action has fired: it is no longer pending. */
    public void completeLocalNotification(Context context, String action) {
        // Only the PendingIntent is cleared; the stored notification stays in the pool.
        cancelAlarm(context, NotificationAction.getLocalNotificationLabelFromAction(action));
    }

    public void removePassedAndSameNotification(Context context, PushLocalDataModel model) {
        getPool(context).removePassedAndSameNotificationFromDB(model);
    }

    /** Sets the alarms of every kept notification again, e.g. after a reboot. */
    public void rescheduleLocalNotification(Context context) {
        // A model whose time has passed fires at once, since AlarmManager runs past trigger times
        // immediately.
        Iterator<PushLocalDataModel> iterator = getPool(context).getNotificationObjectListIterator();
        while (iterator.hasNext()) {
            PushLocalDataModel model = iterator.next();
            if (model != null) {
                setAlarm(context, model);
            }
        }
    }

    /** Gets a string value, such as the registration token. */
    interface ValueListener {
        void onValue(String value);

        static void deliverValue(ValueListener listener, String value) {
            listener.onValue(value);
        }

        /** Gets whether the work on a value succeeded. */
        interface CompletionListener {
            void onCompletion(boolean success);

            static void deliverCompletion(CompletionListener listener, boolean success) {
                listener.onCompletion(success);
            }
        }
    }

    /** Gets the outcome of a request. */
    interface ResultListener {
        void onResult(boolean success);

        static void deliverResult(ResultListener listener, boolean success) {
            listener.onResult(success);
        }
    }

    /** Tells the callback the outcome of sending the enable flag. */
    static final class CallbackInvoker {
        private CallbackInvoker() {
        }

        static void invokeCallback(PushCallback callback, boolean success) {
            if (callback != null) {
                callback.onNotificationEnableChanged(PushCallback.Result.getResult(success));
            }
        }
    }

    /** Gets the token task's outcome and hands the token on, on the main thread. */
    static final class OnCompleteInstanceIdListener implements OnCompleteListener<String> {
        private final ValueListener mListener;

        OnCompleteInstanceIdListener(ValueListener listener) {
            mListener = listener;
        }

        @Override
        public void onComplete(Task<String> task) {
            // Tasks already call this on the main thread; posting runs the handling after the
            // current work.
            post(new PushDispatchRunnable(this, task, 2));
        }

        static void handleTask(OnCompleteInstanceIdListener listener, Task<?> task) {
            if (task.isSuccessful()) {
                ValueListener.deliverValue(listener.mListener, (String) task.getResult());
            } else {
                OmoteLog.e("Cannot get the registration token: %s", task.getException());
            }
        }
    }

    private static class Holder {
        private static final PushInternal sInstance = new PushInternal();
    }
}
