/*
 * Drives the push SDK end to end under Robolectric. Before each test, the SDK's process-wide
 * static state is reset and the Application's onCreate is run again. A test then sends GCM-style
 * broadcasts or fires alarms, runs any started CyPushNotificationsService by hand, and checks
 * notifications, started activities, the popup dialog and the requests the local MeasurementServer
 * records. The helpers share the static server and app fields set in start, so the tests depend on
 * running one at a time. Unity-side results are read from ShadowUnityPlayer.messages.
 */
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.valvirio.Android_dqmsuperlight.AppActivity;
import com.valvirio.Android_dqmsuperlight.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import jp.co.zenvanex.sdk.bridge.CyPushBridgeUnityPlugin;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dx;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dxTest;

import omotenashi.server.MeasurementServer;
import omotenashi.server.MeasurementServer.Request;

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
 * the JVM's HTTP proxy setting, and the measurement SDK's events that the game's callback sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUnityPlayer.class)
public class CyPushTest {
    /**
     * This is the envelope every push test sends. Its id p1, message Hello and extra object are
     * what the notification, dialog, forwarded intent and launch measurement later assert. Its
     * notification_id 7 is the id that notification(7) looks up.
     */
    static final String PUSH = "{\"id\":\"p1\",\"message\":\"Hello\",\"notification_id\":7,\"extra\":{\"k\":\"v\"}}";

    static MeasurementServer server;
    static Application app;
    /**
     * Set only by tests that start the game. The tests that run without the game, or only through
     * the Unity plugin, leave it null.
     */
    ActivityController<AppActivity> game;

    @Before
    public void start() throws Exception {
        // A fresh server for each test means received() holds only this test's requests.
        server = new MeasurementServer();
        OmotenashiCocos2dxTest.pointAt(server);
        app = RuntimeEnvironment.getApplication();
        // This must follow the app assignment, because resetProcess calls onCreate on that field.
        resetProcess();
        // It is cleared last, so any Unity message sent during onCreate, or left over from an
        // earlier test, is dropped.
        ShadowUnityPlayer.messages.clear();
    }

    /** The SDK keeps its state for the process: a new test is a new process, which starts the app. */
    static void resetProcess() throws Exception {
        // Each value reset here is static and would otherwise carry over from the previous test
        // into the onCreate below.
        CyPushCore.initialized.set(false);
        // launchPending is written by field name through a helper, so renaming that field breaks
        // this line only at run time.
        OmotenashiCocos2dxTest.setStatic(CyPushAPI.class, "launchPending", false);
        AppLauncherActivity.setIntentLaunchBy(null);
        CyPushNotificationsService.setTitle(null);
        CyPushNotificationsService.setIconResourceId(0);
        app.onCreate();
    }

    /** The measurement events of this id once there are count of them, or when the time is up. */
    static List<Request> measured(String eventId, int count, long timeoutMsec) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMsec;
        List<Request> found = new ArrayList<>();
        // The loop polls instead of blocking. It returns fewer than count once the timeout passes,
        // so callers that expect no more events ask for more than should exist.
        while (found.size() < count && System.currentTimeMillis() < end) {
            // Idling first runs the work posted to the main looper, and the short sleep gives
            // other threads time to send their requests.
            idle();
            Thread.sleep(20);
            // found is rebuilt from every request the server has received so far, so the requests
            // a round counts are never counted twice.
            found.clear();
            for (Request request : server.received()) {
                // A null eventId matches every MeasurementEvent request, which lets a caller count
                // all of them together.
                if (request.path.endsWith("/MeasurementEvent") && (eventId == null || eventId.equals(request.param("EVENT_ID")))) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** The game's native code (or Unity's scripts) sends the conversion: events wait for it. */
    static void convert() {
        // The viewer id is a fixed string that no assertion reads back.
        OmotenashiCocos2dx.omoteSendConversion("viewer-1");
    }

    /** A tap's launch as measured: its id, message and extra. */
    static void assertLaunchMeasured() throws InterruptedException {
        // The 10 s limit only bounds a failure: the loop returns as soon as the one event arrives.
        List<Request> launches = measured("10001", 1, 10000);
        assertEquals(1, launches.size());
        assertEquals("LaunchFromNotification", launches.get(0).param("ACTION"));
        assertEquals("p1", launches.get(0).param("LABEL"));
        assertEquals("Hello", launches.get(0).param("ITEM_NAME"));
        // SKU carries the push's extra object as JSON text, exactly as it appears in PUSH.
        assertEquals("{\"k\":\"v\"}", launches.get(0).param("SKU"));
    }

    @After
    public void stop() {
        // The proxy settings are cleared so that no later HTTP use in the JVM is sent to this
        // test's closed server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    static void idle() {
        // Runs the tasks already queued on the main looper, so posted work such as delivering a
        // broadcast is done before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void lockScreen() {
        // Every test that expects a notification or popup calls this before its push or alarm. The
        // foreground test, which expects neither, never calls it.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
    }

    /** Runs the services the app started, as the system would; returns the other started ones. */
    static List<Intent> runServices() {
        List<Intent> others = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop drains the queue. A
        // service started while another is running is also picked up within the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(CyPushNotificationsService.class.getName())) {
                // A new service instance is created for each intent, given flags 0 and start id 1,
                // and is not destroyed here.
                Robolectric.buildService(CyPushNotificationsService.class, intent).create().startCommand(0, 1);
            } else {
                // Other started services, such as the GCM REGISTER request, are returned so the
                // caller can inspect them.
                others.add(intent);
            }
        }
        return others;
    }

    /** What GCM sends to the app. */
    static void gcm(String action, String key, String value) {
        // The key depends on the action: envelop for a received push, and registration_id,
        // unregistered or error for a REGISTRATION broadcast.
        Intent intent = new Intent(action).addCategory(app.getPackageName()).putExtra(key, value);
        app.sendBroadcast(intent);
        // Idling lets the receiver run and start the service, and runServices then runs that
        // service, so the whole delivery has finished when this returns.
        idle();
        runServices();
    }

    static Notification notification(int id) {
        // Returns null when no notification with that id was posted, which is what tests assert in
        // the cases that should show nothing.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    static JSONObject event(String name) throws Exception {
        // Waits up to 10 s for a request to the path /name and parses only the first match's body
        // as JSON.
        return new JSONObject(server.await("/" + name, 1, 10000).get(0).body);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** A tap on the notification opens AppLauncherActivity, which forwards to the game. */
    static Intent tap(Notification notification) {
        // The saved intent is the one the PendingIntent wraps, so the launcher can be built from
        // it without sending the PendingIntent.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppLauncherActivity.class.getName(), tapped.getComponent().getClassName());
        // setup runs the full lifecycle through resume. The launcher has to finish itself after
        // forwarding, or the assertion below fails.
        AppLauncherActivity launcher = Robolectric.buildActivity(AppLauncherActivity.class, tapped).setup().get();
        assertTrue(launcher.isFinishing());
        // The activity the launcher forwarded to is taken off the started queue, so the next read
        // of that queue starts after it.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushInBackgroundShowsNotificationAndDialogOverLockScreen() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        lockScreen();
        // With the game up and the screen locked, this one push must both post notification 7 and
        // start the popup activity.
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", PUSH);

        Notification notification = notification(7);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.cypush_notification_icon, notification.getSmallIcon().getResId());
        // The SDK also reports the receipt to the server's /message path, carrying the same
        // message text.
        assertEquals("Hello", event("message").getString("message"));

        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CyPushNotificationDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        // Robolectric only records the started intent, so the test has to build the popup activity
        // itself to show it.
        CyPushNotificationDialogActivity activity = Robolectric.buildActivity(CyPushNotificationDialogActivity.class, dialogIntent).setup().get();
        idle();
        // This flag is what lets the popup window appear above the lock screen.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.app_name), text(dialog, R.id.jp_co_zenvanex_sdk_notification_popup_title));
        assertEquals("Hello", text(dialog, R.id.jp_co_zenvanex_sdk_notification_popup_message));
        // a push without a thumbnail shows the default icon
        assertEquals(R.drawable.cypush_notification_icon, shadowOf(icon(dialog).getDrawable()).getCreatedFromResId());

        // Back presses the negative button once, on its key-up: the popup closes, nothing opens
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // Key-down alone leaves the popup open; only the key-up acts.
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(!dialog.isShowing());
        // Null confirms that the negative button opened no other activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static ImageView icon(Dialog dialog) {
        return (ImageView) dialog.findViewById(R.id.jp_co_zenvanex_sdk_notification_popup_icon);
    }

    @Test
    public void dialogShowsTheThumbnailAndItsPositiveButtonOpensAppAsTheTapDoes() throws Exception {
        // A 3 by 2 image is served from the local server. Its odd size lets the test tell the
        // downloaded thumbnail apart from the default icon.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        server.serve("/thumb.png", "image/png", png.toByteArray());
        game = Robolectric.buildActivity(AppActivity.class).setup();
        lockScreen();
        // The thumbnail is added to the standard push as an absolute URL on the local server.
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", new JSONObject(PUSH).put("thumbnail", server.url() + "/thumb.png").toString());
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        CyPushNotificationDialogActivity activity = Robolectric.buildActivity(CyPushNotificationDialogActivity.class, dialogIntent).setup().get();
        idle();
        ImageView icon = icon(ShadowDialog.getLatestDialog());
        // The image arrives on another thread, so the test idles until the drawable is 3 wide,
        // then checks that it is 2 high.
        OmotenashiCocos2dxTest.idleUntil(() -> icon.getDrawable().getIntrinsicWidth() == 3);
        assertEquals(2, ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight());

        // The positive button forwards through AppLauncherActivity with the push id as the id
        // extra, which is the same route a tap on the notification takes.
        ShadowDialog.getLatestDialog().findViewById(R.id.jp_co_zenvanex_sdk_notification_popup_button_positive).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLauncherActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("p1", opened.getStringExtra("id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inForegroundNothingIsShownAndLocalReportsIgnoreSchedule() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        // There is no lockScreen call here: with the game up and the screen unlocked, the push
        // posts nothing.
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", PUSH);
        assertNull(notification(7));

        // The notification is scheduled for now with label daily and id 3, and the alarm's
        // operation is sent at once rather than waiting for the time.
        CyPushAPI.scheduleLocalNotification("Come back", new Date(), "daily", 3);
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        runServices();
        assertNull(notification(3));
        // The SDK reports the skipped local notification to the server with action ignore_schedule
        // and the schedule's label.
        JSONObject ignored = event("local_notification");
        assertEquals("ignore_schedule", ignored.getString("action"));
        assertEquals("daily", ignored.getString("label"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void localNotificationFiresAndIsShown() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        // The date is given in milliseconds, and the alarm's trigger time must equal it exactly.
        CyPushAPI.scheduleLocalNotification("Come back", new Date(1700000000000L), "daily", 3);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(1700000000000L, alarm.triggerAtTime);
        // The screen is locked only after scheduling and just before the alarm fires, and the
        // notification is still shown.
        lockScreen();
        alarm.operation.send();
        idle();
        runServices();
        assertEquals("Come back", notification(3).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tapOpensTheConfiguredActivityAndIsMeasuredOnce() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        // The conversion is sent before the push, so the launch event later has nothing to wait
        // for.
        convert();
        lockScreen();
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", PUSH);
        // The popup's start is discarded so that tap reads the launcher's forward next.
        shadowOf(app).getNextStartedActivity(); // the dialog

        Intent forwarded = tap(notification(7));
        assertEquals(AppActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(forwarded.getBooleanExtra("START_FROM_PUSH", false));
        assertEquals("Hello", forwarded.getStringExtra("message"));
        // No 10001 event arrives within 300 ms of the tap: the launch is only measured once the
        // game gains focus below.
        assertTrue(measured("10001", 1, 300).isEmpty());

        // the game comes to the front
        game.windowFocusChanged(true);
        assertLaunchMeasured();
        game.windowFocusChanged(false);
        // Losing and regaining focus does not measure the launch again. After 500 ms there is
        // still exactly one 10001 event.
        game.windowFocusChanged(true);
        assertEquals(1, measured("10001", 2, 500).size());
    }

    @Test
    public void pushWithoutTheGameShowsTheAppsNotificationAndItsTapIsMeasured() throws Exception {
        // the push starts the app's process without the game
        lockScreen();
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", PUSH);
        shadowOf(app).getNextStartedActivity(); // the dialog
        Notification notification = notification(7);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.cypush_notification_icon, notification.getSmallIcon().getResId());

        Intent forwarded = tap(notification);
        // The game is built from the forwarded intent, as the system would start it.
        ActivityController<AppActivity> started = Robolectric.buildActivity(AppActivity.class, forwarded).setup();
        // Here the conversion comes after the activity has started, and the launch is still
        // measured once focus arrives.
        convert();
        started.windowFocusChanged(true);
        assertLaunchMeasured();
    }

    @Test
    public void registrationKeepsAUserIdAndIsMeasuredAndUnregistrationDisablesPush() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        convert();
        // Starting the game makes the SDK ask GCM to register. The first non-SDK service started
        // is that REGISTER intent, carrying the sender.
        Intent register = runServices().get(0);
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("YOUR_PROJECT_NUMBER", register.getStringExtra("sender"));

        // the two events go out on a thread pool, in either order
        gcm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-1");
        Request token = measured("10002", 1, 10000).get(0);
        assertEquals("PushDeviceTokenReceived", token.param("ACTION"));
        String userId = token.param("LABEL");
        // The user id must parse as a UUID; fromString throws if it is malformed, which fails the
        // test.
        UUID.fromString(userId);
        assertEquals("reg-1", token.param("ITEM_NAME"));
        Request enabled = measured("10003", 1, 10000).get(0);
        assertEquals(userId, enabled.param("LABEL"));
        assertEquals("ON", enabled.param("ITEM_NAME"));

        // A second token keeps the same user id in LABEL.
        gcm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-2");
        token = measured("10002", 2, 10000).get(1);
        assertEquals("reg-2", token.param("ITEM_NAME"));
        assertEquals(userId, token.param("LABEL"));
        // Waiting for the second 10003 event keeps the unregistration check below from reading it
        // as the third.
        measured("10003", 2, 10000);

        gcm("com.google.android.c2dm.intent.REGISTRATION", "unregistered", app.getPackageName());
        // Unregistering sends a third 10003 event, now reading OFF.
        assertEquals("OFF", measured("10003", 3, 10000).get(2).param("ITEM_NAME"));

        gcm("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
        // With a null id every MeasurementEvent counts: two token events and three enable events
        // make five. Asking for six within 500 ms and getting five shows the error sent nothing.
        assertEquals(5, measured(null, 6, 500).size());
    }

    @Test
    public void envelopeWithoutMessageOrUnknownActionShowsNothing() {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        lockScreen();
        // Three inputs must show nothing: an envelope with no message, one that is not JSON, and a
        // direct service start with an unhandled action.
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", "{\"id\":\"p1\",\"notification_id\":7}");
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", "not json");
        app.startService(new Intent(app, CyPushNotificationsService.class).setAction("other").putExtra("envelop", PUSH));
        runServices();
        assertNull(notification(7));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Unity's part: the activity it runs in, and the plugin's calls as its scripts make them. */
    static CyPushBridgeUnityPlugin unity() {
        // A plain Activity is set as Unity's current activity before the plugin is created and
        // initialised.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        CyPushBridgeUnityPlugin plugin = new CyPushBridgeUnityPlugin();
        plugin.init();
        // Idling runs whatever init posted to the main looper.
        idle();
        return plugin;
    }

    @Test
    public void unityPluginSchedulesAndCancelsAndLocalLaunchReachesCyPushObject() throws Exception {
        CyPushBridgeUnityPlugin plugin = unity();
        // The plugin takes seconds, so 1700000000 here becomes the alarm's 1700000000000 ms
        // checked below.
        plugin.scheduleLocalNotification("Come back", 1700000000L, "daily", 3);
        plugin.scheduleLocalNotification("Bonus", 1800000000L, "bonus", 4);
        plugin.scheduleLocalNotification("Event", 1900000000L, "event", 5);
        // Cancelling by label removes only the bonus schedule, so two of the three alarms remain.
        plugin.cancelLocalNotification("bonus");
        idle();
        assertEquals(2, alarms().getScheduledAlarms().size());

        lockScreen();
        ShadowAlarmManager.ScheduledAlarm daily = alarms().getNextScheduledAlarm();
        // The next alarm is the daily one, as its trigger time shows, and it posts notification 3.
        assertEquals(1700000000000L, daily.triggerAtTime);
        daily.operation.send();
        idle();
        runServices();
        tap(notification(3));
        plugin.focus();
        idle();
        // After the tap, focus and an idle, exactly one message has reached Unity: the local
        // launch.
        assertEquals(1, ShadowUnityPlayer.messages.size());
        String message = ShadowUnityPlayer.messages.get(0);
        assertTrue(message, message.startsWith("CyPush.CallbackOnLaunchFromLocalNotification:<?xml"));
        // The expected time is formatted in the JVM's default time zone with no zone suffix, so it
        // matches the message in whatever zone the tests run.
        String scheduled = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(1700000000000L));
        // Elements are checked by substring, so their order in the XML and the scheduleId's value
        // are left free.
        for (String element : new String[] {"<label>daily</label>", "<message>Come back</message>", "<scheduled>" + scheduled + "</scheduled>", "<scheduleId>"}) {
            assertTrue(message, message.contains(element));
        }

        // Cancelling everything leaves no alarm scheduled.
        plugin.cancelAllLocalNotification();
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void unityPluginPushLaunchAndAccountReachUnityAndMeasurement() throws Exception {
        CyPushBridgeUnityPlugin plugin = unity();
        convert();
        lockScreen();
        gcm("com.google.android.c2dm.intent.RECEIVE", "envelop", PUSH);
        tap(notification(7));
        plugin.focus();
        idle();
        String message = ShadowUnityPlayer.messages.get(0);
        assertTrue(message, message.startsWith("CyPush.CallbackOnLaunchFromPushNotification:<?xml"));
        // The push launch reaches Unity as XML with the push's id, message and extra.
        assertTrue(message, message.contains("<id>p1</id>") && message.contains("<message>Hello</message>") && message.contains("<extra>{\"k\":\"v\"}</extra>"));

        // The same tap is also measured as a launch, just as it is when going through the game's
        // activity.
        assertLaunchMeasured();

        // Registration with the Unity plugin sends the same token and ON events as with the game.
        gcm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-1");
        assertEquals("reg-1", measured("10002", 1, 10000).get(0).param("ITEM_NAME"));
        assertEquals("ON", measured("10003", 1, 10000).get(0).param("ITEM_NAME"));
    }
}
