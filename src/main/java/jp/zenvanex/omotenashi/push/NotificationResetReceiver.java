package jp.zenvanex.omotenashi.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.zenvanex.omotenashi.core.OmoteLog;

/**
 * Receives broadcast Intent that OmoteNashi SDK requires re-registration of pre-scheduled local notifications.
 */
public class NotificationResetReceiver extends BroadcastReceiver {

    /**
     * Broadcasting this action makes the receiver reschedule local notifications without any
     * system event.
     */
    public static final String REREGISTER_NOTIFICATION_INTENT = "jp.co.zenvanex.omotenashi.ResetNotification";

    private static final List<String> _actionsList;
    private static final List<String> _packageActionsList;

    static {
        String[] actions = {
                Intent.ACTION_BOOT_COMPLETED,     // system boot
                Intent.ACTION_TIME_CHANGED,       // time changed (set by user)
                Intent.ACTION_TIMEZONE_CHANGED,   // timezone has changed
                Intent.ACTION_DATE_CHANGED,       // date has changed
                REREGISTER_NOTIFICATION_INTENT,   // Custom Local Push
        };
        // Actions in this list trigger rescheduling for any sender, with no further check.
        _actionsList = Collections.unmodifiableList(Arrays.asList(actions));

        String[] packageActions = {
                Intent.ACTION_PACKAGE_ADDED,      // new installation
                Intent.ACTION_PACKAGE_REPLACED,   // update (same package name)
                Intent.ACTION_MY_PACKAGE_REPLACED // update (same package name, [receiver's] app itself)
        };
        // Package actions count only when they concern this app; doesActionNeedToReRegister checks
        // that.
        _packageActionsList = Collections.unmodifiableList(Arrays.asList(packageActions));
    }

    private boolean doesActionNeedToReRegister(String action, Context context, Intent intent) {
        for (String anAction : _actionsList) {
            if (TextUtils.equals(anAction, action)) {
                return true;
            }
        }
        for (String anAction : _packageActionsList) {
            if (TextUtils.equals(anAction, action)) {
                // ACTION_PACKAGE_xxx requires re-registration only if the target is the current app
                // the package is the intent's data; MY_PACKAGE_REPLACED, sent only to this app, has none
                String targetPackageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : context.getPackageName();
                if (TextUtils.isEmpty(targetPackageName)) {
                    return false;
                }
                return TextUtils.equals(targetPackageName, context.getPackageName());
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts with a null or empty action are logged and dropped.
        if (TextUtils.isEmpty(action)) {
            OmoteLog.d("Received broadcast: Empty");
            return;
        }

        OmoteLog.d("Received broadcast:" + action);

        if (doesActionNeedToReRegister(action, context, intent)) {
            PushInternal.getInstance().rescheduleLocalNotification(context);
        }
    }
}
