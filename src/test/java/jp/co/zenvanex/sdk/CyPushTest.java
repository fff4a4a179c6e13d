package jp.co.zenvanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.valvirio.Android_dqmsuperlight.AppActivity;
import com.valvirio.Android_dqmsuperlight.R;

import java.lang.reflect.Field;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.zenvanex.sdk.bridge.CyPushBridgeUnityPlugin;

import omotenashi.server.MeasurementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The push SDK from the game's start and its manifest components. GCM can't be had: a test sends
 * the broadcast GCM would. The measurement stand-in server takes the SDK's events, reached through
 * the JVM's HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowOmotenashiPushCalls.class, ShadowUnityPlayer.class})
public class CyPushTest {
    static final String PUSH = "{\"id\":\"p1\",\"message\":\"Hello\",\"notification_id\":7,\"extra\":{\"k\":\"v\"}}";

    static MeasurementServer server;
    static Application app;
    ActivityController<AppActivity> game;

    @Before
    public void start() throws Exception {
        server = new MeasurementServer();
        URI base = URI.create(server.url());
        System.setProperty("http.proxyHost", base.getHost());
        System.setProperty("http.proxyPort", String.valueOf(base.getPort()));
        app = RuntimeEnvironment.getApplication();
        resetProcess();
        ShadowOmotenashiPushCalls.calls.clear();
        ShadowUnityPlayer.messages.clear();
    }

    /** The SDK keeps its state for the process: a new test is a new process. */
    static void resetProcess() throws Exception {
        CyPushCore.initialized.set(false);
        Field pending = CyPushAPI.class.getDeclaredField("launchPending");
        pending.setAccessible(true);
        pending.set(null, false);
        AppLauncherActivity.setIntentLaunchBy(null);
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void lockScreen() {
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
    }

    /** Runs the services the app started, as the system would; returns the other started ones. */
    static List<Intent> runServices() {
        List<Intent> others = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(CyPushNotificationsService.class.getName())) {
                Robolectric.buildService(CyPushNotificationsService.class, intent).create().startCommand(0, 1);
            } else {
                others.add(intent);
            }
        }
        return others;
    }

    /** What GCM sends to the app. */
    static void gcm(String action, String key, String value) {
        Intent intent = new Intent(action).addCategory(app.getPackageName()).putExtra(key, value);
        app.sendBroadcast(intent);
        idle();
        runServices();
    }

    static Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    static JSONObject event(String name) throws Exception {
        return new JSONObject(server.await("/" + name, 1, 10000).get(0).body);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** A tap on the notification opens AppLauncherActivity, which forwards to the game. */
    static Intent tap(Notification notification) {
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppLauncherActivity.class.getName(), tapped.getComponent().getClassName());
        AppLauncherActivity launcher = Robolectric.buildActivity(AppLauncherActivity.class, tapped).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushInBackgroundShowsNotificationAndDialogOverLockScreen() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        lockScreen();
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", PUSH);

        Notification notification = notification(7);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.cypush_notification_icon, notification.getSmallIcon().getResId());
        assertEquals("Hello", event("message").getString("message"));

        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CyPushNotificationDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        CyPushNotificationDialogActivity activity = Robolectric.buildActivity(CyPushNotificationDialogActivity.class, dialogIntent).setup().get();
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.app_name), text(dialog, R.id.jp_co_zenvanex_sdk_notification_popup_title));
        assertEquals("Hello", text(dialog, R.id.jp_co_zenvanex_sdk_notification_popup_message));

        // Back presses the negative button: the popup closes, nothing opens
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(!dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogPositiveButtonOpensAppAsTheTapDoes() {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        lockScreen();
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", PUSH);
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        CyPushNotificationDialogActivity activity = Robolectric.buildActivity(CyPushNotificationDialogActivity.class, dialogIntent).setup().get();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.jp_co_zenvanex_sdk_notification_popup_button_positive).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLauncherActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("p1", opened.getStringExtra("id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inForegroundNothingIsShownAndLocalReportsIgnoreSchedule() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", PUSH);
        assertNull(notification(7));

        CyPushAPI.scheduleLocalNotification("Come back", new Date(), "daily", 3);
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        runServices();
        assertNull(notification(3));
        JSONObject ignored = event("local_notification");
        assertEquals("ignore_schedule", ignored.getString("action"));
        assertEquals("daily", ignored.getString("label"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void localNotificationFiresAndIsShown() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        CyPushAPI.scheduleLocalNotification("Come back", new Date(1700000000000L), "daily", 3);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(1700000000000L, alarm.triggerAtTime);
        lockScreen();
        alarm.operation.send();
        idle();
        runServices();
        assertEquals("Come back", notification(3).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tapOpensTheConfiguredActivityAndReachesTheCallbackOnce() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        lockScreen();
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", PUSH);
        shadowOf(app).getNextStartedActivity(); // the dialog

        Intent forwarded = tap(notification(7));
        assertEquals(AppActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(forwarded.getBooleanExtra("START_FROM_PUSH", false));
        assertEquals("Hello", forwarded.getStringExtra("message"));
        assertTrue(ShadowOmotenashiPushCalls.calls.isEmpty());

        // the game comes to the front
        game.windowFocusChanged(true);
        assertEquals(Arrays.asList("sendLaunchFromNotification:p1,Hello,{\"k\":\"v\"}"), ShadowOmotenashiPushCalls.calls);
        game.windowFocusChanged(false);
        game.windowFocusChanged(true);
        assertEquals(1, ShadowOmotenashiPushCalls.calls.size());
    }

    @Test
    public void coldStartFromTapReachesTheCallbackOnce() throws Exception {
        // the push wakes the app without the game
        lockScreen();
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", PUSH);
        shadowOf(app).getNextStartedActivity(); // the dialog

        Intent forwarded = tap(notification(7));
        ActivityController<AppActivity> started = Robolectric.buildActivity(AppActivity.class, forwarded).setup();
        started.windowFocusChanged(true);
        assertEquals(Arrays.asList("sendLaunchFromNotification:p1,Hello,{\"k\":\"v\"}"), ShadowOmotenashiPushCalls.calls);
    }

    @Test
    public void registrationReachesTheAppAndUnregistrationDisablesPush() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        Intent register = runServices().get(0);
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("YOUR_PROJECT_NUMBER", register.getStringExtra("sender"));

        gcm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-1");
        idle();
        assertEquals(Arrays.asList("sendUidAndToken:reg-1", "sendIsEnablePush:true"), ShadowOmotenashiPushCalls.calls);

        ShadowOmotenashiPushCalls.calls.clear();
        gcm("com.google.android.c2dm.intent.REGISTRATION", "unregistered", app.getPackageName());
        assertEquals(Arrays.asList("sendIsEnablePush:false"), ShadowOmotenashiPushCalls.calls);

        ShadowOmotenashiPushCalls.calls.clear();
        gcm("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
        assertTrue(ShadowOmotenashiPushCalls.calls.isEmpty());
    }

    @Test
    public void envelopeWithoutMessageOrUnknownActionShowsNothing() {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        lockScreen();
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", "{\"id\":\"p1\",\"notification_id\":7}");
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", "not json");
        app.startService(new Intent(app, CyPushNotificationsService.class).setAction("other").putExtra("envelop", PUSH));
        runServices();
        assertNull(notification(7));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Unity's part: the activity it runs in, and the plugin's calls as its scripts make them. */
    static CyPushBridgeUnityPlugin unity() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        CyPushBridgeUnityPlugin plugin = new CyPushBridgeUnityPlugin();
        plugin.init();
        idle();
        return plugin;
    }

    @Test
    public void unityPluginSchedulesAndCancelsAndLocalLaunchReachesCyPushObject() throws Exception {
        CyPushBridgeUnityPlugin plugin = unity();
        plugin.scheduleLocalNotification("Come back", 1700000000L, "daily", 3);
        plugin.scheduleLocalNotification("Bonus", 1800000000L, "bonus", 4);
        plugin.scheduleLocalNotification("Event", 1900000000L, "event", 5);
        plugin.cancelLocalNotification("bonus");
        idle();
        assertEquals(2, alarms().getScheduledAlarms().size());

        lockScreen();
        ShadowAlarmManager.ScheduledAlarm daily = alarms().getNextScheduledAlarm();
        assertEquals(1700000000000L, daily.triggerAtTime);
        daily.operation.send();
        idle();
        runServices();
        tap(notification(3));
        plugin.focus();
        idle();
        assertEquals(1, ShadowUnityPlayer.messages.size());
        String message = ShadowUnityPlayer.messages.get(0);
        assertTrue(message, message.startsWith("CyPush.CallbackOnLaunchFromLocalNotification:<?xml"));
        String scheduled = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(1700000000000L));
        for (String element : new String[] {"<label>daily</label>", "<message>Come back</message>", "<scheduled>" + scheduled + "</scheduled>", "<scheduleId>"}) {
            assertTrue(message, message.contains(element));
        }

        plugin.cancelAllLocalNotification();
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void unityPluginPushLaunchAndAccountReachUnityAndMeasurement() {
        CyPushBridgeUnityPlugin plugin = unity();
        lockScreen();
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", PUSH);
        tap(notification(7));
        plugin.focus();
        idle();
        String message = ShadowUnityPlayer.messages.get(0);
        assertTrue(message, message.startsWith("CyPush.CallbackOnLaunchFromPushNotification:<?xml"));
        assertTrue(message, message.contains("<id>p1</id>") && message.contains("<message>Hello</message>") && message.contains("<extra>{\"k\":\"v\"}</extra>"));

        gcm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-1");
        idle();
        assertEquals(Arrays.asList("sendLaunchFromNotification:p1,Hello,{\"k\":\"v\"}", "sendUidAndToken:reg-1", "sendIsEnablePush:true"),
                ShadowOmotenashiPushCalls.calls);
    }
}
