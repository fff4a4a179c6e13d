/*
 * Bridges cocos2d-x to the Push API and chooses, call by call, where the work runs.
 * sendUidAndToken and sendIsEnablePush post mode-tagged runnables to the main looper. focus,
 * startPush, setNotificationsEnabled, scheduleLocalNotification and cancelAllLocalNotification run
 * on the behind Activity's UI thread. The remaining methods call Push directly on the caller's
 * thread. Apart from initialize and the invoke methods that receive an Activity, every path
 * reaches the Activity or its application context through the registered Cocos2dxThreadHandler, so
 * that handler must be set first.
 */
package jp.zenvanex.omotenashi.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseOptions;

import java.util.Calendar;

import jp.zenvanex.omotenashi.push.LocalNotificationPriority;
import jp.zenvanex.omotenashi.push.Push;
import jp.zenvanex.omotenashi.push.PushCallback;

@SuppressWarnings("JavaDoc")
public class OmotenashiPush {
    private OmotenashiPush() {
    }

    /**
     * The invoke methods are the targets of the posted runnables and run on whatever thread the
     * runnable is executed on.
     */
    public static void invokeSendUidAndToken(String uid, String pushToken) {
        sendUidAndTokenInternal(uid, pushToken);
    }

    public static void invokeSendIsEnablePush(boolean isEnablePush) {
        sendIsEnablePushInternal(isEnablePush);
    }

    public static void invokeSetNotificationsEnabled(boolean isEnabled) {
        setNotificationsEnabledInternal(isEnabled);
    }

    public static void invokeStartPush(Activity activity, String applicationName) {
        startPushInternal(activity, applicationName);
    }

    public static void invokeFocus(Activity activity) {
        focusInternal(activity);
    }

    public static void sendUidAndToken(String uid, String pushToken) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Mode 1 selects the uid-and-token branch of StringArgRunnable, with uid carried as text
        // and pushToken as the argument.
        mainHandler.post(new StringArgRunnable(uid, pushToken, 1));
    }

    public static void sendIsEnablePush(boolean isEnablePush) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Mode 0 selects the sendIsEnablePush branch of BooleanArgRunnable.
        mainHandler.post(new BooleanArgRunnable(isEnablePush, 0));
    }

    private static void sendUidAndTokenInternal(String uid, String pushToken) {
        Push.sendUidAndToken(getContext(), uid, pushToken);
    }

    private static void sendIsEnablePushInternal(boolean isEnablePush) {
        Push.sendIsEnablePush(getContext(), isEnablePush);
    }

    /**
     * Push を初期化する
     *
     * @see Push#initialize(Context context, FirebaseOptions options, PushCallback callback)
     */
    public static void initialize(Context context, FirebaseOptions options, PushCallback callback) {
        Push.initialize(context, options, callback);
    }

    /**
     * cocos2d-x から呼び出される関数。 UI スレッドで処理する
     *
     * @see Push#processIntent(Context)
     */
    public static void focus() {
        // The Activity travels as the SelectableRunnable argument so that mode 1 can hand it to
        // invokeFocus. runOnUiThread runs the task at once when already on the UI thread and posts
        // it otherwise.
        Activity activity = Cocos2dxComponent.getInstance().getThreadHandler().getBehindActivity();
        activity.runOnUiThread(new SelectableRunnable(activity, 1));
    }

    /**
     * cocos2d-x から呼び出される関数。 UI スレッドで処理する
     *
     * @see Push#startPush(Context, String)
     */
    public static void startPush(String applicationName) {
        Activity activity = Cocos2dxComponent.getInstance().getThreadHandler().getBehindActivity();
        // This two-argument constructor fixes mode 2, which routes the Activity and
        // applicationName to invokeStartPush.
        activity.runOnUiThread(new StringArgRunnable(activity, applicationName));
    }

    private static Context getContext() {
        // Resolved on every call rather than cached, so it follows whatever Activity the handler
        // currently reports, and it throws IllegalStateException when no handler is registered.
        return Cocos2dxComponent.getInstance().getThreadHandler().getBehindActivity().getApplicationContext();
    }

    private static void startPushInternal(Activity activity, String applicationName) {
        Push.startPush(activity.getApplicationContext(), applicationName);
    }

    private static void focusInternal(Activity activity) {
        Push.processIntent(activity.getApplicationContext());
    }

    /**
     * cocos2d-x から呼び出される関数。
     *
     * @see Push#isRemoteNotificationEnabled(Context)
     */
    public static boolean isNotificationsEnabled() {
        return Push.isRemoteNotificationEnabled(getContext());
    }

    /**
     * cocos2d-x から呼び出される関数。 UI スレッドで処理する
     *
     * @see Push#setNotificationsEnabled(Context, boolean)
     */
    public static void setNotificationsEnabled(final boolean isEnabled) {
        Activity activity = Cocos2dxComponent.getInstance().getThreadHandler().getBehindActivity();
        // Mode 1 selects the setNotificationsEnabled branch; the Context is looked up only when
        // the runnable runs.
        activity.runOnUiThread(new BooleanArgRunnable(isEnabled, 1));
    }

    private static void setNotificationsEnabledInternal(boolean isEnabled) {
        Push.setNotificationsEnabled(getContext(), isEnabled);
    }

    /**
     * @see Push#updateCountry(Context, String)
     */
    public static void updateCountry(String country) {
        Push.updateCountry(getContext(), country);
    }

    /**
     * timeMsec ミリ秒後に通知するローカル通知を登録する
     *
     * @see Push#scheduleLocalNotification
     */
    public static void scheduleLocalNotificationByMsec(String id, long timeMsec, String title, int priority,
                                                       int number, String jsonString) {
        Calendar calendar = Calendar.getInstance();
        // Truncates timeMsec to whole seconds. For example, 90500 ms gives 90, and the
        // notification is scheduled 90 seconds from now. Sub-second parts are dropped, and a
        // quotient beyond the int range wraps on the cast. Calendar.add carries overflowing
        // seconds into minutes, hours and days.
        int timeSec = (int)(timeMsec / 1000L);

        calendar.add(Calendar.SECOND, timeSec);
        // Runs synchronously on the caller's thread, unlike scheduleLocalNotification below.
        Push.scheduleLocalNotification(
                getContext(),
                id,
                null,
                calendar,
                title,
                LocalNotificationPriority.PRIORITY_FROM_VALUE(priority),
                number,
                null,
                jsonString
        );
    }

    public static void scheduleLocalNotification(String id, Calendar date, String title, int priority,
                                                 int number, String jsonString) {
        final Activity activity = Cocos2dxComponent.getInstance().getThreadHandler().getBehindActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getContext is evaluated when this task runs on the UI thread, so the handler
                // must still be registered then, not only when the method is called.
                Push.scheduleLocalNotification(
                        getContext(),
                        id,
                        null,
                        date,
                        title,
                        LocalNotificationPriority.PRIORITY_FROM_VALUE(priority),
                        number,
                        null,
                        jsonString
                );
            }
        });
    }

    /**
     * @see Push#cancelLocalNotification(Context, String)
     */
    public static boolean cancelLocalNotification(String id) {

        // Runs on the caller's thread and returns Push's result directly.
        return Push.cancelLocalNotification(getContext(), id);
    }

    public static void cancelAllLocalNotification() {
        final Activity activity = Cocos2dxComponent.getInstance().getThreadHandler().getBehindActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As in scheduleLocalNotification, the Context is resolved only when this task
                // runs on the UI thread.
                Push.cancelAllLocalNotification(getContext());
            }
        });
    }
}
