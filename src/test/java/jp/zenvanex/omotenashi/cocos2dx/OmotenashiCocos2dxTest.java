/*
 * Drives the OmotenashiCocos2dx bridge against a local MeasurementServer made for each test. It
 * checks the HTTP requests that reach the server and the ad callbacks ShadowOmotenashiCocos2dx
 * records. start() points the SDK at the server through the app's meta-data and the JVM proxy
 * properties, fixes the ANDROID_ID and clears the SDK's static caches by reflection before the
 * Activity is built. The SDK sends from background threads and posts back to the main looper, so
 * idleUntil polls in real time for an outcome, and settle waits a fixed window before a check that
 * something did not happen. stop() undoes the proxy settings and closes the server.
 */
package jp.zenvanex.omotenashi.cocos2dx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.valvirio.Android_dqmsuperlight.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import jp.zenvanex.omotenashi.api.AdInfo;
import jp.zenvanex.omotenashi.api.LtvApiRequest;
import jp.zenvanex.omotenashi.common.RetryQueue;
import jp.zenvanex.omotenashi.conf.ConfigManager;
import jp.zenvanex.omotenashi.conf.DebugConfig;
import jp.zenvanex.omotenashi.conf.DefaultConfig;
import jp.zenvanex.omotenashi.id.AppViewerIdManager;
import jp.zenvanex.omotenashi.id.SharedPreferencesInstallIdManager;
import jp.zenvanex.omotenashi.image.ImageFileCacheManager;
import jp.zenvanex.omotenashi.util.Hash;

import omotenashi.server.MeasurementServer;
import omotenashi.server.MeasurementServer.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The older measurement and ad bridge, from the game's start, against the server stand-in. The
 * app is debuggable and names the stand-in in its meta-data; the ad image host reaches this
 * machine through the JVM's HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOmotenashiCocos2dx.class)
public class OmotenashiCocos2dxTest {
    /**
     * Real-time limit in milliseconds for idleUntil, since the SDK's network threads do not follow
     * the looper's clock.
     */
    private static final long WAIT = 10000;

    private MeasurementServer server;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // A new server for each test, so received() holds only this test's requests.
        server = new MeasurementServer();
        pointAt(server);
        // Cleared before the Activity is built, so the list holds only ad callbacks from this
        // test.
        ShadowOmotenashiCocos2dx.adCalls.clear();

        // Built after pointAt, so whatever the Activity starts sees the altered package info and
        // the cleared caches.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The SDK of a new process, pointed at the server stand-in. */
    public static void pointAt(MeasurementServer server) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Edits go to the shadow package manager's own stored PackageInfo, which later lookups of
        // this package return.
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Writes into a copy rather than into the Bundle object the package info held before.
        info.metaData = new Bundle(info.metaData);
        // The URL ends in /api/v1, so API request paths start with that prefix; received() matches
        // by suffix, and one test strips the prefix.
        info.metaData.putString("DEV_OMOTENASHI_SDK_SERVER_URL", server.url() + "/api/v1");
        URI base = URI.create(server.url());
        // The proxy properties route plain HTTP requests through the server, including image URLs
        // on other hosts, which is how ad images reach it; host and port come from parsing the
        // server's URL.
        System.setProperty("http.proxyHost", base.getHost());
        System.setProperty("http.proxyPort", String.valueOf(base.getPort()));
        // A fixed ANDROID_ID that the Install and Session requests are expected to carry.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        // the SDK keeps these for the process: a new test is a new process
        setStatic(DefaultConfig.class, "cachedInfo", null);
        // This cache is replaced by an empty map rather than by null.
        setStatic(DefaultConfig.class, "cachedPair", new ConcurrentHashMap<String, String>());
        setStatic(AppViewerIdManager.class, "_singleton", null);
        // The viewer ID cache goes back to an empty string, the value viewerId() reads when no ID
        // is kept, while the install ID cache goes to null.
        setStatic(AppViewerIdManager.class, "_cachedId", "");
        setStatic(SharedPreferencesInstallIdManager.class, "_cachedId", null);
        setStatic(ImageFileCacheManager.class, "instance", null);
        setStatic(RetryQueue.class, "instance", null);
        setStatic(LtvApiRequest.class, "map", null);
        setStatic(OmotenashiCocos2dx.class, "sharedContext", null);
        // Turns debug mode off and clears DebugConfig, so a server URL set there by a previous
        // test does not linger.
        ConfigManager.setModeDebug(false);
        DebugConfig.resetAllValue();
    }

    @After
    public void stop() {
        // The proxy settings apply to the whole JVM, so they are removed once the test ends.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    /**
     * A 2x1 bitmap of one colour, encoded as PNG at quality 100; tests compare cached files byte
     * for byte with these arrays.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Sets a static field whatever its access modifier; for a static field the null target is
     * ignored.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline, because worker threads run in real time.
        long end = System.currentTimeMillis() + WAIT;
        while (true) {
            // Runs whatever the main looper has due, so results posted from worker threads are
            // applied before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds on the last round still
            // passes; past the deadline the test fails with the message timed out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives worker threads time to make progress between rounds.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for what must not happen. */
    private static void settle() throws InterruptedException {
        // Fifteen rounds with a 20 ms sleep take about 300 ms; an absence asserted afterwards is
        // known only for that window.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Matches by path suffix, since API paths carry the /api/v1 prefix.
     */
    private List<Request> received(String pathEnd) {
        List<Request> found = new ArrayList<>();
        for (Request request : server.received()) {
            if (request.path.endsWith(pathEnd)) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * Waits for the first request on that path and returns it; later ones are ignored.
     */
    private Request awaitOne(String pathEnd) throws InterruptedException {
        idleUntil(() -> !received(pathEnd).isEmpty());
        return received(pathEnd).get(0);
    }

    /**
     * The conversion has succeeded once an install ID exists; this waits for one and returns it.
     */
    private String convert(String appViewerId) throws InterruptedException {
        OmotenashiCocos2dx.omoteSendConversion(appViewerId);
        idleUntil(() -> OmotenashiCocos2dx.omoteGetInstallId() != null);
        return OmotenashiCocos2dx.omoteGetInstallId();
    }

    /**
     * Reads the viewer ID through the singleton that pointAt resets for each test.
     */
    private static String viewerId() {
        return AppViewerIdManager.getInstance(RuntimeEnvironment.getApplication()).getAppViewerId();
    }

    @Test
    public void gettersAndTheRequestSwitch() throws Exception {
        // No install ID exists before a conversion.
        assertNull(OmotenashiCocos2dx.omoteGetInstallId());
        // 50 dp banner at Robolectric's 160 dpi, the baseline density
        assertEquals(50, OmotenashiCocos2dx.omoteGetAdHeight());
        // Cached files live under omotenashi_cache in the files dir, named by the MD5 of the given
        // name.
        assertEquals(activity.getFilesDir() + "/omotenashi_cache/" + Hash.string2MD5("a.png"),
                OmotenashiCocos2dx.omoteGetFileFullPath("a.png"));
        assertEquals("2.4.2", OmotenashiCocos2dx.omoteGetSdkVersion());
        assertTrue(OmotenashiCocos2dx.omoteIsRequestEnabled());

        // With requests off, none of the five kinds of send below reaches the server, and the
        // viewer ID is not stored either.
        OmotenashiCocos2dx.omoteSetRequestEnabled(false);
        assertFalse(OmotenashiCocos2dx.omoteIsRequestEnabled());
        server.addAd(1, png(Color.RED));
        OmotenashiCocos2dx.omoteSendConversion("viewer-1");
        OmotenashiCocos2dx.omoteSendSession();
        OmotenashiCocos2dx.omoteSendLtv(1);
        OmotenashiCocos2dx.omoteSendEvent(1, "a", "l", "o", "s", "i", 1.0, 1, "USD");
        OmotenashiCocos2dx.omoteShowAd("BANNER", "TOP_LEFT", 1, 1L);
        settle();
        assertTrue(server.received().isEmpty());
        assertEquals("", viewerId());
    }

    @Test
    public void conversionSendsTheInstallOnceAndKeepsTheIds() throws Exception {
        // Threads alive before the conversion, so that at the end any new thread from the JDK's
        // default executor thread factory, whose names start with pool-, can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        String installId = convert("viewer-1");
        Request install = awaitOne("/Install");
        assertEquals("viewer-1", install.param("APP_VIEWER_ID"));
        assertEquals("Android", install.param("OS"));
        assertEquals("a1b2c3", install.param("ANDROID_ID"));
        assertEquals("YOUR_AUTH_VALUE", install.param("ID"));
        // A first try goes out with Retry-Count 0.
        assertEquals("0", install.header("Retry-Count"));
        assertFalse(installId.isEmpty());
        assertEquals("viewer-1", viewerId());

        // A second conversion sends no second Install, yet it still replaces the kept viewer ID.
        OmotenashiCocos2dx.omoteSendConversion("viewer-2");
        settle();
        assertEquals(1, received("/Install").size());
        assertEquals("viewer-2", viewerId());

        // Deleting the viewer ID leaves the install ID untouched.
        OmotenashiCocos2dx.deleteAppViewerId();
        assertEquals("", viewerId());
        assertEquals(installId, OmotenashiCocos2dx.omoteGetInstallId());

        // the thread that sent the retry queue after the success has ended
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")));
    }

    @Test
    public void aDeviceWithoutAnAndroidIdAndAnAppWithoutMetaDataAreMeasured() throws Exception {
        // A device with no ANDROID_ID; the requests are expected to send an empty value instead.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // without meta-data the SDK takes its defaults; the debug config names the server
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        // Cleared so the SDK reads its configuration again, now without meta-data.
        setStatic(DefaultConfig.class, "cachedInfo", null);
        ConfigManager.setModeDebug(true);
        DebugConfig.setValue("DEV_OMOTENASHI_SDK_SERVER_URL", server.url() + "/api/v1");
        // Session is requested before the conversion; it waits and is still sent once the install
        // ID exists.
        OmotenashiCocos2dx.omoteSendSession();
        convert("viewer-1");
        assertEquals("", awaitOne("/Install").param("ANDROID_ID"));
        assertEquals("", awaitOne("/Session").param("ANDROID_ID"));
    }

    @Test
    public void anInstallIdKeptByAnotherMakersGameIsNotTaken() throws Exception {
        // a game of another maker, with the same SDK, keeps its own install ID under the same key
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // Its own data dir and signature keep it apart from the app under test.
        other.applicationInfo.dataDir = new File(activity.getDataDir().getParentFile(), "other").getPath();
        other.signatures = new Signature[] {new Signature("0102")};
        shadowOf(activity.getPackageManager()).installPackage(other);
        // Written with commit, which returns only after the value is stored, so it is in place
        // before the SDK looks.
        activity.createPackageContext(other.packageName, 0).getSharedPreferences(other.packageName, Context.MODE_PRIVATE)
                .edit().putString("OMOTENASHI_INSTALL_ID_DEV", "other-game").commit();

        assertNull(OmotenashiCocos2dx.omoteGetInstallId());
        // The conversion makes its own install ID rather than adopting the other game's.
        assertNotEquals("other-game", convert("viewer-1"));
    }

    @Test
    public void ltvEventAndSessionWaitForTheIdsThenCarryTheirFields() throws Exception {
        // Added before any ID exists, so it must survive the wait until the LTV is finally sent.
        OmotenashiCocos2dx.omoteAddParameter("LTV_PARAM_SKU", "gem");
        OmotenashiCocos2dx.omoteSendLtv(3);
        OmotenashiCocos2dx.omoteSendEvent(5, "buy", "label", "order-1", "sku-1", "item", 120.0, 2, null);
        OmotenashiCocos2dx.omoteSendSession();
        // Without an install ID all three sends wait, and nothing reaches the server.
        settle();
        assertTrue(server.received().isEmpty());

        String installId = convert("viewer-1");
        Request ltv = awaitOne("/MeasurementLTV");
        Request event = awaitOne("/MeasurementEvent");
        Request session = awaitOne("/Session");
        // The Install is the first request to arrive, ahead of the queued sends.
        assertEquals("/Install", server.received().get(0).path.replace("/api/v1", ""));
        for (Request request : new Request[] {ltv, event, session}) {
            // Each queued send carries the install ID as a parameter and the viewer ID as a
            // header.
            assertEquals(installId, request.param("INSTALL_ID"));
            assertEquals("viewer-1", request.header("App-Viewer-Id"));
        }
        assertEquals("3", ltv.param("LTV_PARAM_ID"));
        assertEquals("gem", ltv.param("LTV_PARAM_SKU"));
        assertEquals("5", event.param("EVENT_ID"));
        assertEquals("buy", event.param("ACTION"));
        assertEquals("order-1", event.param("ORDER_ID"));
        // The price keeps its decimal as 120.0, and a null currency goes out as JPY.
        assertEquals("120.0", event.param("PRICE"));
        assertEquals("2", event.param("QUANTITY"));
        assertEquals("JPY", event.param("CURRENCY"));
        assertEquals("Android", session.param("OS"));
        assertEquals("a1b2c3", session.param("ANDROID_ID"));

        // a parameter goes with the next send only
        OmotenashiCocos2dx.omoteSendLtv(4);
        // Waits for the second LTV, which is sent after the parameter has already been used up.
        idleUntil(() -> received("/MeasurementLTV").size() == 2);
        Request second = received("/MeasurementLTV").get(1);
        assertEquals("4", second.param("LTV_PARAM_ID"));
        assertNull(second.param("LTV_PARAM_SKU"));
    }

    @Test
    public void ltvSendsBeforeTheInstallKeepTheirOwnParameters() throws Exception {
        // a parameter without a value goes empty, with the next send only
        OmotenashiCocos2dx.omoteAddParameter("LTV_PARAM_SKU", null);
        OmotenashiCocos2dx.omoteSendLtv(1);
        OmotenashiCocos2dx.omoteSendLtv(2);
        convert("viewer-1");
        // Both LTVs were queued before the install and may arrive in either order, hence the sort
        // below.
        idleUntil(() -> received("/MeasurementLTV").size() == 2);
        List<String> sent = new ArrayList<>();
        for (Request ltv : received("/MeasurementLTV")) {
            sent.add(ltv.param("LTV_PARAM_ID") + ":" + ltv.param("LTV_PARAM_SKU"));
        }
        Collections.sort(sent);
        // "1:" is the empty value on the first send, and "2:null" is the second send, which has no
        // such parameter.
        assertEquals(Arrays.asList("1:", "2:null"), sent);
    }

    @Test
    public void showAdCachesTheImagesAndCallsBackOnTheGlThread() throws Exception {
        // Two ads with different images, so each cached file can be told apart.
        byte[] red = png(Color.RED);
        byte[] blue = png(Color.BLUE);
        server.addAd(7, red);
        server.addAd(8, blue);
        // Show ID 3 and pointer 42 go in; the ad request carries the show ID and the callback
        // carries the pointer.
        OmotenashiCocos2dx.omoteShowAd("BANNER", "BOTTOM_CENTER", 3, 42L);
        idleUntil(() -> !ShadowOmotenashiCocos2dx.adCalls.isEmpty());

        Request ad = received("/Ad").get(0);
        assertEquals("BANNER", ad.param("AD_TYPE"));
        assertEquals("BOTTOM_CENTER", ad.param("POSITION"));
        assertEquals("3", ad.param("SHOW_ID"));
        ShadowOmotenashiCocos2dx.AdCall call = ShadowOmotenashiCocos2dx.adCalls.get(0);
        assertEquals(42L, call.pointer);
        // The shadow recorded the callback as running on the main looper.
        assertTrue(call.onMainLooper);
        assertEquals(2, call.adInfo.length);
        AdInfo first = call.adInfo[0];
        assertEquals(7, first.ID);
        assertEquals("BANNER", first.TYPE);
        assertEquals(7, first.PRIORITY);
        // Each image is cached byte for byte as served, and each is fetched only once.
        assertArrayEquals(red, cached(first.URL));
        assertArrayEquals(blue, cached(call.adInfo[1].URL));
        assertEquals(2, countImages());

        // cached images are not fetched again; without a handler nothing is called back
        OmotenashiCocos2dx.setCocos2dxThreadHandler(null);
        OmotenashiCocos2dx.omoteShowAd("BANNER", "BOTTOM_CENTER", 4, 43L);
        // Waits for the second ad request, then settles so that a callback which must not come has
        // had its chance.
        idleUntil(() -> received("/Ad").size() == 2);
        settle();
        assertEquals(1, ShadowOmotenashiCocos2dx.adCalls.size());
        // Still two image fetches: the cached files are reused.
        assertEquals(2, countImages());
    }

    /**
     * Reads the file the SDK keeps for that URL.
     */
    private static byte[] cached(String url) throws IOException {
        return Files.readAllBytes(new File(OmotenashiCocos2dx.omoteGetFileFullPath(url)).toPath());
    }

    /**
     * Counts image fetches, whose paths begin with /ad/, separately from the /Ad API calls under
     * /api/v1.
     */
    private int countImages() {
        int images = 0;
        for (Request request : server.received()) {
            if (request.path.startsWith("/ad/")) {
                images++;
            }
        }
        return images;
    }

    @Test
    public void adListRules() throws Exception {
        // a null priority is 1; an image off the ad host is not fetched
        server.answer("/Ad", request -> MeasurementServer.Reply.json(
                "[{\"id\":1,\"image_url\":\"http://other.example/ad/1/a/1.png\",\"priority\":null}]"));
        // The reply set above holds one entry on another host, with a null priority.
        OmotenashiCocos2dx.omoteShowAd("ICON", "TOP_LEFT", 1, 1L);
        idleUntil(() -> !ShadowOmotenashiCocos2dx.adCalls.isEmpty());
        AdInfo only = ShadowOmotenashiCocos2dx.adCalls.get(0).adInfo[0];
        assertEquals(1, only.PRIORITY);
        // No cached file and only one request in all: the /Ad call, with no image fetch.
        assertFalse(new File(OmotenashiCocos2dx.omoteGetFileFullPath(only.URL)).exists());
        assertEquals(1, server.received().size());

        // one bad entry drops the list
        server.answer("/Ad", request -> MeasurementServer.Reply.json(
                "[{\"id\":2,\"image_url\":\"http://adserver.example/ad/2/a/2.png\"},{\"id\":\"x\"}]"));
        // This reply's second entry has an id that is not a number.
        OmotenashiCocos2dx.omoteShowAd("ICON", "TOP_LEFT", 2, 2L);
        // Waits for the second /Ad call, then settles: no new callback comes, not even for the
        // valid first entry.
        idleUntil(() -> received("/Ad").size() == 2);
        settle();
        assertEquals(1, ShadowOmotenashiCocos2dx.adCalls.size());
    }

    @Test
    public void measurementAdOpensTheRedirect() throws Exception {
        // Reports a click on ad 7; the test then expects the ad's page to open in a VIEW intent.
        OmotenashiCocos2dx.omoteMeasurementAd(7);
        Request request = awaitOne("/MeasurementAd");
        assertEquals("7", request.param("AD_ID"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://adserver.example/ad/7/a/page.html", opened.getDataString());
    }

    @Test
    public void pushAccountEventsWaitForThePushUserId() throws Exception {
        // the push SDK makes the user ID when it registers; before that nothing is sent
        convert("viewer-1");
        // A registration token and the push switch are both given, but with no push user ID yet no
        // event goes out.
        OmotenashiCocos2dx.sendUidAndToken("reg-1");
        OmotenashiCocos2dx.sendIsEnablePush(true);
        settle();
        assertTrue(received("/MeasurementEvent").isEmpty());
    }

    @Test
    public void aTimedOutRequestIsRetriedWithItsCountUpToTheLimit() throws Exception {
        // A second server that never answers, closed by try-with-resources.
        try (MeasurementServer silent = new MeasurementServer()) {
            silent.stall(true);
            // The debug config sends this one MeasurementAd to the silent server; resetting it at
            // once sends later requests to the main server named in the meta-data.
            ConfigManager.setModeDebug(true);
            DebugConfig.setValue("DEV_OMOTENASHI_SDK_SERVER_URL", silent.url() + "/api/v1");
            OmotenashiCocos2dx.omoteMeasurementAd(1);
            DebugConfig.resetAllValue();
            RetryQueue queue = RetryQueue.getInstance(activity);
            // The first try is already in the retry queue when the call returns.
            assertEquals(1, queue.count());

            // each later success sends the queue again; a retry that times out goes back in
            for (int sent = 2; sent <= 6; sent++) {
                // Copied to a final local so that the lambdas can use it.
                final int expected = sent;
                OmotenashiCocos2dx.omoteMeasurementAd(100 + sent);
                // Each success on the main server sends the queue again to the silent one, so its
                // received count grows by one per round.
                idleUntil(() -> silent.received().size() == expected);
                // In rounds 2 to 5 the timed-out retry goes back into the queue; in round 6 the
                // retry with count 5 leaves the queue for good.
                idleUntil(() -> queue.count() == (expected < 6 ? 1 : 0));
            }
            // the try with Retry-Count 5 times out (1 s) and is dropped
            Thread.sleep(1500);
            // The sleep outlasts the 1 s timeout, so a requeued last try would show in this count.
            assertEquals(0, queue.count());
            List<Request> tries = silent.received();
            assertEquals(6, tries.size());
            for (int i = 0; i < 6; i++) {
                assertEquals("1", tries.get(i).param("AD_ID"));
                // The same AD_ID every time, with Retry-Count 0 to 5 in the order sent.
                assertEquals(String.valueOf(i), tries.get(i).header("Retry-Count"));
            }
        }
    }

    @Test
    public void aFailedInstallIsSentAgainByTheNextConversion() throws Exception {
        // Every Install gets a 500 reply with an empty body.
        server.answer("/Install", request -> new MeasurementServer.Reply(500, "text/plain", new byte[0]));
        OmotenashiCocos2dx.omoteSendConversion("viewer-1");
        awaitOne("/Install");
        settle();
        // A failed Install leaves no install ID.
        assertNull(OmotenashiCocos2dx.omoteGetInstallId());

        server.answer("/Install", null); // back to the standard answer
        String installId = convert("viewer-1");
        // Two Installs in all: the failed one was sent again by the second conversion.
        assertEquals(2, received("/Install").size());
        assertFalse(installId.isEmpty());
    }
}
