package com.valvirio.Android_dqmsuperlight;

import static com.valvirio.Android_dqmsuperlight.ShadowNotificationCallback.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import jp.zenvanex.omotenashi.cocos2dx.OmotenashiPush;
import jp.zenvanex.omotenashi.push.AppLauncherActivity;
import jp.zenvanex.omotenashi.push.PushRemoteInstanceIDListerService;
import jp.zenvanex.omotenashi.push.PushRemoteListerService;
import jp.zenvanex.omotenashi.push.PushRemoteRegistrationIntentService;
import omotenashi.server.MeasurementServer.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** The push SDK as the game starts it: token, settings, remote pushes and local notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNotificationCallback.class)
public class PushTest extends OmotenashiTestBase {

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** The screen is off: the game counts as in the background. */
    private void background() {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    /** A message as the messaging service hands it to the app. */
    private static void deliver(String message, String v2, String extra) {
        Bundle data = new Bundle();
        data.putString("message", message);
        data.putString("v2", v2);
        data.putString("extra", extra);
        Robolectric.setupService(PushRemoteListerService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** Taps the notification: the SDK's launcher starts the game, which reports the launch on focus. */
    private Intent tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        AppLauncherActivity launcher = Robolectric.buildActivity(AppLauncherActivity.class, intent).setup().get();
        assertTrue(launcher.isFinishing());
        Intent launch = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        OmotenashiPush.focus();
        idle();
        return launch;
    }

    @Test
    public void startUpRegistersTheTokenAndSendsThePushSettings() throws Exception {
        convert();
        OmotenashiPush.startPush("Android_dqmsuperlight");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Request registered = awaitEvent("10002");
        assertEquals(token, registered.param("ITEM_NAME"));
        assertEquals(Locale.getDefault().getCountry(), registered.param("ORDER_ID"));
        waitUntil(() -> calls.contains("onRegistrationTokenReceived:" + token));

        OmotenashiPush.sendUidAndToken("uid-1", "token-1");
        waitUntil(() -> events("10002").size() == 2);
        assertEquals("uid-1", events("10002").get(1).param("ITEM_NAME"));
        assertEquals("token-1", events("10002").get(1).param("ORDER_ID"));

        OmotenashiPush.sendIsEnablePush(true);
        assertEquals("ON", awaitEvent("10003").param("ITEM_NAME"));
        waitUntil(() -> calls.contains("notificationEnableChangedCallback:true"));

        OmotenashiPush.updateCountry("JP");
        waitUntil(() -> calls.contains("onNotificationCountryChanged:RESULT_SUCCESS"));
        assertEquals(token, events("10002").get(2).param("ITEM_NAME"));
        assertEquals("JP", events("10002").get(2).param("ORDER_ID"));

        OmotenashiPush.updateCountry("");
        Robolectric.setupService(PushRemoteListerService.class).onNewToken("fresh-token");
        waitUntil(() -> events("10002").size() == 4);
        assertEquals("fresh-token", events("10002").get(3).param("ITEM_NAME"));
        assertEquals("JP", events("10002").get(3).param("ORDER_ID"));
    }

    @Test
    public void pushSettingStoresTheFlagAndTellsTheGameOnItsThread() throws Exception {
        convert();
        assertEquals(1, PushSetting.IsPushEnable());
        PushSetting.SetPushEnableFlag(1);
        idle();
        assertEquals(0, PushSetting.IsPushEnable());
        assertEquals("OFF", awaitEvent("10003").param("ITEM_NAME"));
        waitUntil(() -> calls.contains("notificationEnableChangedCallback:true"));
        PushSetting.SetPushEnableFlag(0);
        idle();
        assertEquals(1, PushSetting.IsPushEnable());
        waitUntil(() -> calls.size() == 2);
    }

    @Test
    public void aPushInTheForegroundGoesToTheGame() {
        deliver("{\"id\":\"m1\",\"notification_id\":\"7\",\"message\":\"Hello\"}", null, "{\"t\":1234}");
        idle();
        assertEquals(List.of("pushAppNotification:Hello:1234"), calls);
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void aPushInTheBackgroundIsShownWithItsImageAndItsTapLaunchesTheGame() throws Exception {
        convert();
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.serve("/large.png", "image/png", png.toByteArray());
        background();
        deliver("{\"id\":\"m2\",\"notification_id\":\"8\",\"message\":\"Come back\"}",
                "{\"large_image_url\":\"" + server.url() + "/large.png\"}", "{\"t\":1}");
        waitUntil(() -> notifications().getAllNotifications().size() == 1);
        Notification notification = notifications().getNotification(8);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("GET", received("/large.png").get(0).method);
        assertTrue(calls.isEmpty());

        assertTrue(tap(notification).hasExtra("extra"));
        assertTrue(calls.contains("onLaunchFromRemote:m2:{\"t\":1}"));
        assertEquals("m2", awaitEvent("10001").param("LABEL"));
    }

    @Test
    public void aPushWhoseImageCannotBeLoadedIsShownWithoutIt() throws Exception {
        background();
        deliver("{\"id\":\"m5\",\"notification_id\":\"10\",\"message\":\"No picture\"}",
                "{\"large_image_url\":\"file:///large.png\"}", null);
        waitUntil(() -> notifications().getAllNotifications().size() == 1);
        assertEquals("No picture", notifications().getNotification(10).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void silentPushesAndPushesWithoutANumericIdShowNothing() {
        background();
        deliver("{\"id\":\"m3\",\"notification_id\":\"9\",\"message\":\"\"}", null, null);
        deliver("{\"id\":\"m4\",\"notification_id\":\"x\",\"message\":\"Hi\"}", null, null);
        idle();
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void aLocalNotificationByDelayFiresInTheBackgroundAndItsTapLaunchesTheGame() throws Exception {
        convert();
        long now = System.currentTimeMillis();
        OmotenashiPush.scheduleLocalNotificationByMsec("stamina", 60000, "Stamina is full", 1, 5, "{\"k\":1}");
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(now + 60000, alarm.triggerAtTime, 1000);
        background();
        alarms().fireAlarm(alarm);
        idle();
        Notification notification = notifications().getNotification(5);
        assertEquals("Stamina is full", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        assertTrue(tap(notification).hasExtra("envelop"));
        assertTrue(calls.contains("onLaunchFromLocal:stamina"));
        assertEquals("stamina", awaitEvent("10001").param("LABEL"));
    }

    @Test
    public void localNotificationsByDateComeToTheGameInTheForegroundAndAreCancelled() {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR, 1);
        for (String id : new String[] {"a", "b", "c"}) {
            OmotenashiPush.scheduleLocalNotification(id, at, id.toUpperCase(), 1, 1, "");
        }
        idle();
        assertEquals(3, alarms().getScheduledAlarms().size());
        assertEquals(at.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);

        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        idle();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("onLocalForeground:"));
        assertTrue(notifications().getAllNotifications().isEmpty());

        String fired = calls.get(0).substring("onLocalForeground:".length());
        assertFalse(OmotenashiPush.cancelLocalNotification(fired));
        String other = fired.equals("a") ? "b" : "a";
        assertTrue(OmotenashiPush.cancelLocalNotification(other));
        assertEquals(1, alarms().getScheduledAlarms().size());
        OmotenashiPush.cancelAllLocalNotification();
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void theResetReceiverSetsTheAlarmsAgain() {
        OmotenashiPush.scheduleLocalNotificationByMsec("daily", 3600000, "Daily", 1, 4, "");
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
            assertTrue(alarms().getScheduledAlarms().isEmpty());
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            idle();
            assertEquals(alarm.triggerAtTime, alarms().peekNextScheduledAlarm().triggerAtTime);
        }
    }

    @Test
    public void withoutPersistenceTheResetReceiverSetsTheAlarmsLeftAgain() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putBoolean("OMOTENASHI_LOCAL_NOTIFICATION_PERSISTENT", false);
        OmotenashiPush.scheduleLocalNotificationByMsec("kept", 3600000, "Kept", 1, 1, "");
        OmotenashiPush.scheduleLocalNotificationByMsec("dropped", 7200000, "Dropped", 1, 2, "");
        assertTrue(OmotenashiPush.cancelLocalNotification("dropped"));
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(alarm.triggerAtTime, alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aRefreshedLegacyTokenIsRegistered() throws Exception {
        convert();
        shadowOf(app).clearStartedServices();
        Robolectric.setupService(PushRemoteInstanceIDListerService.class).onTokenRefresh();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushRemoteRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(PushRemoteRegistrationIntentService.class, started).handleIntent();
        String token = InstanceID.getInstance(app).getToken("YOUR_PROJECT_NUMBER", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, awaitEvent("10002").param("ITEM_NAME"));
        waitUntil(() -> calls.contains("onRegistrationTokenReceived:" + token));
    }
}
