package com.valvirio.Android_dqmsuperlight;

import json.JsonData;
import json.JsonDataException;

import java.util.Objects;

import jp.zenvanex.omotenashi.push.PushCallback;
import jp.zenvanex.omotenashi.push.PushLocalDataModel;
import jp.zenvanex.omotenashi.push.PushRemoteDataModel;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Push callbacks. Only the remote foreground message with a "t" extra and changes to the enable
 * setting reach native code. The other handlers read fields and discard the results.
 */
public class NotificationCallback implements PushCallback {

    @Override
    public void onLocalNotificationReceivedInForeground(PushLocalDataModel pushData) {
        pushData.getId();
        pushData.getNotificationId();
        pushData.getScheduledId();
        pushData.getMessage();
        Objects.toString(pushData.getScheduledAt());
        pushData.getExtraString();
    }

    @Override
    public void onLocalNotificationReceivedInBackground(PushLocalDataModel pushData) {
        pushData.getId();
        pushData.getNotificationId();
        pushData.getScheduledId();
        pushData.getMessage();
        Objects.toString(pushData.getScheduledAt());
        pushData.getExtraString();
    }

    @Override
    public void onLaunchFromLocalNotification(PushLocalDataModel pushData) {
        String.format("scheduleId = %s", pushData.getScheduledId());
        String.format("message = %s", pushData.getMessage());
    }

    @Override
    public void onRemoteNotificationReceivedInForeground(PushRemoteDataModel pushData) {
        final JsonData extra = pushData.getExtra();
        if(extra != null) {
            final String extraText = extra.toString();
        }

        final String id = pushData.getNotificationId();
        final String message = pushData.getMessage();
        // The message is passed on only when the extra holds key "t". The value from getLong("t")
        // becomes the native time argument.
        if(extra != null && extra.has("t")) {
            try {
                final long timestamp = extra.getLong("t");
                pushAppNotification(pushData.getMessage(), timestamp);
            } catch (final JsonDataException e) {
                e.getMessage();
            }
        }
    }

    @Override
    public void onRemoteNotificationReceivedInBackground(PushRemoteDataModel pushData) {
        final JsonData extra = pushData.getExtra();
        if(extra != null) {
            final String extraText = extra.toString();
        }
        final String id = pushData.getNotificationId();
        final String message = pushData.getMessage();
    }

    @Override
    public void onLaunchFromRemotePushNotification(PushRemoteDataModel pushData, JsonData extra) {

        final JsonData extra2 = pushData.getExtra();
        final String extra2_dump = extra2 != null ? extra2.toString() : "NULL";
        final String id = pushData.getNotificationId();
        final String message = pushData.getMessage();
        String.format("id = %s", id);
        String.format("message = %s", message);
        String.format("extra = %s", extra2_dump);
    }

    @Override
    public void onRegistrationTokenReceived(String registrationToken) {

    }

    @Override
    public void onNotificationCountryChanged(final PushCallback.Result result) {
        // The value is read but not used.
        final int country = result.getResultValue();
    }

    @Override
    public void onNotificationEnableChanged(final PushCallback.Result result) {
        final int enableValue = result.getResultValue();
        // Only a result value of exactly 1 counts as success. Any other value is reported as
        // false.
        final boolean success = enableValue == 1;
        // The native callback is queued to run on the GL thread of the Cocos2dx surface view.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                notificationEnableChangedCallback(success);
            }
        });
    }
    private static native void pushAppNotification(String message, long time);
    private static native void notificationEnableChangedCallback(boolean success);

}
