/*
 * Under Robolectric, NotificationCallback's entry points are replaced so that every call, static
 * or instance, appends one string to a single static list. Each string is the callback's name
 * followed by its arguments, joined by colons. The launch and foreground callbacks record only the
 * model's message id or id, so tests match on those ids rather than on whole models. The country
 * callback records the result's own string form.
 */
package com.valvirio.Android_dqmsuperlight;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.zenvanex.omotenashi.push.PushCallback;
import jp.zenvanex.omotenashi.push.PushLocalDataModel;
import jp.zenvanex.omotenashi.push.PushRemoteDataModel;
import json.JsonData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records what the push callback hands to the game's native code, and the callbacks that only read. */
@Implements(NotificationCallback.class)
public class ShadowNotificationCallback {
    /**
     * A copy-on-write list lets a callback add from another thread while a test thread iterates
     * the list, without a ConcurrentModificationException. Each add copies the backing array.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void pushAppNotification(String message, long time) { calls.add("pushAppNotification:" + message + ":" + time); }
    @Implementation
    protected static void notificationEnableChangedCallback(boolean success) { calls.add("notificationEnableChangedCallback:" + success); }
    @Implementation
    protected void onRegistrationTokenReceived(String token) { calls.add("onRegistrationTokenReceived:" + token); }
    @Implementation
    protected void onNotificationCountryChanged(PushCallback.Result result) { calls.add("onNotificationCountryChanged:" + result); }
    /**
     * The extra is written with its own toString, so an assertion has to match that text form of
     * the JsonData.
     */
    @Implementation
    protected void onLaunchFromRemotePushNotification(PushRemoteDataModel model, JsonData extra) { calls.add("onLaunchFromRemote:" + model.getMessageId() + ":" + extra); }
    @Implementation
    protected void onLaunchFromLocalNotification(PushLocalDataModel model) { calls.add("onLaunchFromLocal:" + model.getId()); }
    @Implementation
    protected void onLocalNotificationReceivedInForeground(PushLocalDataModel model) { calls.add("onLocalForeground:" + model.getId()); }
}
