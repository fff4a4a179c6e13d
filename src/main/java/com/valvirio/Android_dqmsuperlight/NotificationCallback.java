package com.valvirio.Android_dqmsuperlight;

import json.JsonData;
import json.JsonDataException;

import jp.zenvanex.omotenashi.push.PushCallback;
import jp.zenvanex.omotenashi.push.PushLocalDataModel;
import jp.zenvanex.omotenashi.push.PushRemoteDataModel;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Push callbacks. Only the remote foreground message with a "t" extra and changes to the enable
 * setting reach native code; the other handlers do nothing.
 */
public class NotificationCallback implements PushCallback {

    @Override
    public void onLocalNotificationReceivedInForeground(PushLocalDataModel pushData) {
    }

    @Override
    public void onLocalNotificationReceivedInBackground(PushLocalDataModel pushData) {
    }

    @Override
    public void onLaunchFromLocalNotification(PushLocalDataModel pushData) {
    }

    @Override
    public void onRemoteNotificationReceivedInForeground(PushRemoteDataModel pushData) {
        final JsonData extra = pushData.getExtra();
        // The message is passed on only when the extra holds key "t". The value from getLong("t")
        // becomes the native time argument.
        if(extra != null && extra.has("t")) {
            try {
                final long timestamp = extra.getLong("t");
                pushAppNotification(pushData.getMessage(), timestamp);
            } catch (final JsonDataException e) {
            }
        }
    }

    @Override
    public void onRemoteNotificationReceivedInBackground(PushRemoteDataModel pushData) {
    }

    @Override
    public void onLaunchFromRemotePushNotification(PushRemoteDataModel pushData, JsonData extra) {
    }

    @Override
    public void onRegistrationTokenReceived(String registrationToken) {

    }

    @Override
    public void onNotificationCountryChanged(final PushCallback.Result result) {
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
