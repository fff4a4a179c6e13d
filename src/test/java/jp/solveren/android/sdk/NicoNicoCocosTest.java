/*
 * Drives the NicoNicoCocos bridge the way the game's native code would, under Robolectric, and
 * checks the ordered events it hands back. ShadowNicoNicoCocos turns each native callback into a
 * string in its static calls list. assertCalls compares that list exactly, in order, and then
 * empties it. reset() runs before every test and wipes the static state of the bridge and
 * NicoNicoInternal, which would otherwise carry over from an earlier test. The helpers build the
 * usual order: Activity set up, initialize, posted work run, account set, authenticate, publish
 * view opened. Time-based behaviour is driven with idle, which moves the main looper's clock
 * forward.
 */
package jp.solveren.android.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.speech.tts.TextToSpeech;

import com.valvirio.Android_dqmsuperlight.AppActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoBackStagePassCommentJSONConverter;
import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoBroadcasterCommentJSONConverter;
import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoCommentJSONConverter;
import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoErrorJSONConverter;
import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoProgramJSONConverter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The live-streaming SDK as the game's native code drives it through NicoNicoCocos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNicoNicoCocos.class, ShadowNicoNicoCocos.ShadowAudioSystem.class})
public class NicoNicoCocosTest {
    // The one account signIn installs; its id, nickname and two URLs reappear below as the current
    // user, the program's thumbnail and its community.
    private static final NicoNicoUser USER = new NicoNicoUser("u1", "Nick", "https://u.example/t.png", "https://u.example/s.png", true);

    // Also called in the middle of a test to start again from nothing, so any static state a test
    // can change has to be cleared here.
    @Before
    public void reset() {
        // Cleared first so events left by an earlier test cannot match an assertion.
        ShadowNicoNicoCocos.calls.clear();
        NicoNicoCocos.stateActivity = null;
        NicoNicoCocos.stateClientId = null;
        NicoNicoCocos.stateClientSecret = null;
        NicoNicoCocos.stateFeatures = null;
        NicoNicoCocos.statePublisher = null;
        // A null account is the signed-out state that signIn later fills in.
        NicoNicoInternal.instance = null;
        NicoNicoInternal.account = null;
    }

    // idleFor advances the main looper's clock by ms and runs each task due by then, so delayed
    // work such as the once-a-second publishing tick fires; idle(0) runs only what is already due.
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // The Activity is set up before initialize here; the opposite order is covered in its own
    // test.
    private static ActivityController<AppActivity> start() {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        NicoNicoCocos.initialize("id", "secret");
        // Lets any work that initialize posts to the main looper run before the test goes on.
        idle(0);
        return app;
    }

    // The account is set before authenticating, because authentication with no account still
    // finishes but leaves the user signed out.
    private static void signIn() {
        NicoNicoInternal.account = USER;
        NicoNicoCocos.authenticateWithCompletionHandler();
        // Runs any completion work posted to the main looper before the caller checks the result.
        idle(0);
    }

    // Opens the publish view with a title, a description and two tags, which the program getters
    // later return; the events of opening are cleared so that a caller sees only its own.
    private static void signInAndOpenProgram() {
        signIn();
        assertTrue(NicoNicoCocos.showPublishViewWithTitle("Title", "About", new String[] {"game", "live"}));
        ShadowNicoNicoCocos.calls.clear();
    }

    // Order and count both matter, because Arrays.asList equals the recorded ArrayList only
    // element by element; clearing afterwards lets the next call check only newer events.
    private static void assertCalls(String... expected) {
        assertEquals(Arrays.asList(expected), ShadowNicoNicoCocos.calls);
        ShadowNicoNicoCocos.calls.clear();
    }

    // Covers both start-up orders: credentials before the Activity, and the Activity before
    // features and credentials.
    @Test
    public void startUpInEitherOrderInitializesTheSdkAndSetsItsListener() {
        // The native side first: nothing runs until the Activity hands itself over
        NicoNicoCocos.initialize("id", "secret");
        // initialize alone does not enable the SDK; isEnabled stays false until an Activity is set
        // up.
        idle(0);
        assertFalse(NicoNicoCocos.isEnabled());
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(NicoNicoCocos.isEnabled());
        NicoNico sdk = NicoNico.getSharedInstance();
        assertEquals("id", sdk.getClientId());
        assertEquals("secret", sdk.getClientSecret());
        assertSame(NicoNicoCocos.nicoNicoEventListener, sdk.getEventListener());
        assertEquals("1.0.0", NicoNicoCocos.getVersion());
        // The int mode maps to the SDK enum: 1 gives Release and 7 here gives Debug; idle(0) lets
        // the change apply before it is read.
        NicoNicoCocos.setConfigurationMode(1);
        idle(0);
        assertEquals(NicoNico.ConfigurationMode.Release, sdk.getConfigurationMode());
        NicoNicoCocos.setConfigurationMode(7);
        idle(0);
        assertEquals(NicoNico.ConfigurationMode.Debug, sdk.getConfigurationMode());
        // The Activity's pause and resume reach the SDK's audio
        ShadowNicoNicoCocos.calls.clear();
        // ShadowAudioSystem records into the same list, so pause then resume must yield exactly
        // these two entries, in this order.
        app.pause().resume();
        assertCalls("onEnterBackground", "onEnterForeground");

        // The Activity first, then features and credentials: the features are the SDK's
        reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Features are created before initialize, and these are the ones in use: the program below
        // opens with comments hidden, whereas after start() they are visible.
        NicoNicoCocos.createFeatures(0, 10, false, false, true, false, null, null, "cocos2d-x", "strict", false, 60);
        NicoNicoCocos.initialize("id2", "secret2");
        idle(0);
        assertTrue(NicoNicoCocos.isEnabled());
        assertEquals("id2", NicoNico.getSharedInstance().getClientId());
        signInAndOpenProgram();
        assertFalse(NicoNicoCocos.publisher_isCommentVisible());
    }

    @Test
    public void signInReportsToNativeAndSignOutClearsTheUser() {
        start();
        ShadowNicoNicoCocos.calls.clear();
        // Authenticating with no account still reports completion once, but isLogin stays false
        // and the user id is an empty string rather than null.
        NicoNicoCocos.authenticateWithCompletionHandler();
        idle(0);
        assertCalls("DidFinishAuthenticate");
        assertFalse(NicoNicoCocos.isLogin());
        assertEquals("", NicoNicoCocos.getCurrentUserId());

        signIn();
        assertCalls("DidFinishAuthenticate");
        assertTrue(NicoNicoCocos.isLogin());
        assertEquals("u1", NicoNicoCocos.getCurrentUserId());
        assertEquals("Nick", NicoNicoCocos.getCurrentUserNickName());
        assertEquals("https://u.example/t.png", NicoNicoCocos.getCurrentUserThumbnailURL());
        assertEquals("https://u.example/s.png", NicoNicoCocos.getCurrentUserThumbnailSmallURL());
        assertTrue(NicoNicoCocos.getCurrentUserIsPremium());

        // destroySession signs out, and the premium flag reads false once no user is signed in.
        NicoNicoCocos.destroySession();
        idle(0);
        assertFalse(NicoNicoCocos.isLogin());
        assertFalse(NicoNicoCocos.getCurrentUserIsPremium());
    }

    @Test
    public void screensShowAsViewAndChildAndHideWithTheirEvents() {
        start();
        signIn();
        ShadowNicoNicoCocos.calls.clear();
        // The menu opens as a top-level view in a Dialog, with its will-show and did-show events
        // in that order.
        assertTrue(NicoNicoCocos.showPublishMenu());
        assertCalls("WillShowView", "DidShowView");
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertTrue(NicoNicoCocos.isViewVisible());
        assertFalse(NicoNicoCocos.isChildViewVisible());

        // With the menu up, the publish view opens as its child, and ReadyForPublishing follows
        // the child's did-show event.
        assertTrue(NicoNicoCocos.showPublishView());
        assertCalls("WillShowChildView", "DidShowChildView", "ReadyForPublishing");
        assertTrue(NicoNicoCocos.isChildViewVisible());
        // The portal view is refused while a view is already showing.
        assertFalse(NicoNicoCocos.showPortalViewWithPickUpContents(new String[] {"game"}));

        // Closing the screen closes its child first
        menu.dismiss();
        // Dismissing the Dialog alone is enough: no bridge call closes it here, yet all four hide
        // events arrive.
        assertCalls("WillHideChildView", "DidHideChildView", "WillHideView", "DidHideView");
        assertFalse(NicoNicoCocos.isViewVisible());
        assertFalse(NicoNicoCocos.isChildViewVisible());

        // Once nothing is showing, the longer overload of the portal view, with a title, a
        // description and empty tags, opens a new top-level view.
        assertTrue(NicoNicoCocos.showPortalViewWithPickUpContents(new String[] {"game"}, "Title", "About", new String[0]));
        assertCalls("WillShowView", "DidShowView");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void publishingRunsItsStatesWithEventsAndTimesUntilTheProgramEnds() {
        start();
        // Publishing before sign-in is refused.
        assertFalse(NicoNicoCocos.publisher_startPublishing());
        signInAndOpenProgram();
        assertTrue(NicoNicoCocos.publisher_isPublishReady());
        // Pause is refused while not publishing, and a second start is refused once publishing has
        // begun.
        assertFalse(NicoNicoCocos.publisher_pausePublishing());
        assertTrue(NicoNicoCocos.publisher_startPublishing());
        assertCalls("DidBeginWaitingForPublishing", "DidStartPublishing");
        assertTrue(NicoNicoCocos.publisher_isPublishing());
        assertFalse(NicoNicoCocos.publisher_startPublishing());

        // Two seconds of looper time give one tick per second; each tick reports elapsed and
        // remaining seconds, which add up to the program's 1800: 1 + 1799, then 2 + 1798.
        idle(2000);
        assertCalls("DidUpdateElapsedTime[1, 1799]", "DidUpdateElapsedTime[2, 1798]");
        assertEquals(2, NicoNicoCocos.publisher_getElapsedTime());
        assertEquals(1798, NicoNicoCocos.publisher_getRemainingTime());
        assertEquals(1798, NicoNicoCocos.program_getRemainingTime());

        // Pause and restart each work once and refuse a repeat; no looper time passes between
        // them, so the times above are unchanged.
        assertTrue(NicoNicoCocos.publisher_pausePublishing());
        assertTrue(NicoNicoCocos.publisher_isPaused());
        assertFalse(NicoNicoCocos.publisher_pausePublishing());
        assertTrue(NicoNicoCocos.publisher_restartPublishing());
        assertFalse(NicoNicoCocos.publisher_isPaused());
        assertFalse(NicoNicoCocos.publisher_restartPublishing());
        assertCalls("DidPausePublishing", "DidResumePublishing");

        // The notice comes 300 seconds before the end, and the end stops publishing
        idle(1798 * 1000);
        // The 1798 seconds just run bring elapsed from 2 to 1800, the program's full length, so
        // the last tick reports 1800 and 0.
        List<String> calls = ShadowNicoNicoCocos.calls;
        // The notice must come directly after the tick at 1500 elapsed and 300 remaining.
        assertEquals("ProgramEndPrenotice", calls.get(calls.indexOf("DidUpdateElapsedTime[1500, 300]") + 1));
        // The finish event must be the very last call, right after the final tick.
        assertEquals(Arrays.asList("DidUpdateElapsedTime[1800, 0]", "DidFinishPublishing"), calls.subList(calls.size() - 2, calls.size()));
        assertFalse(NicoNicoCocos.publisher_isPublishing());
        // A finished program cannot be started again.
        assertFalse(NicoNicoCocos.publisher_startPublishing());
    }

    @Test
    public void publisherSettingsAndCompositionLayout() {
        start();
        // A quality set before sign-in has no effect: it still reads 0.
        NicoNicoCocos.publisher_setQuality(1);
        assertEquals(0, NicoNicoCocos.getQuality());
        signInAndOpenProgram();

        // Each pair is the value set and the value read back; 9 reads back as 3.
        int[][] modes = {{1, 1}, {2, 2}, {0, 0}, {9, 3}};
        for (int[] mode : modes) {
            NicoNicoCocos.publisher_setCameraMode(mode[0]);
            assertEquals(mode[1], NicoNicoCocos.publisher_getCameraMode());
        }
        // camera_setCameraMode sets the same mode that publisher_getCameraMode reads.
        NicoNicoCocos.camera_setPreviewGravity(2);
        NicoNicoCocos.camera_setCameraMode(2);
        assertEquals(2, NicoNicoCocos.publisher_getCameraMode());
        assertEquals(2, NicoNicoCocos.camera_getPreviewGravity());
        // -1 reads back as 4.
        int[][] qualities = {{0, 0}, {3, 3}, {-1, 4}};
        for (int[] quality : qualities) {
            NicoNicoCocos.publisher_setQuality(quality[0]);
            assertEquals(quality[1], NicoNicoCocos.getQuality());
        }
        NicoNicoCocos.publisher_setMicrophoneGain(1.5f);
        assertEquals(1.5f, NicoNicoCocos.publisher_getMicrophoneGain(), 0f);
        assertEquals(1.5f, NicoNicoCocos.camera_getMicrophoneGain(), 0f);
        NicoNicoCocos.publisher_setLiveAudioVolume(0.25f);
        assertEquals(0.25f, NicoNicoCocos.publisher_getLiveAudioVolume(), 0f);
        assertTrue(NicoNicoCocos.publisher_isCommentVisible());
        NicoNicoCocos.publisher_setCommentVisibility(false);
        assertFalse(NicoNicoCocos.publisher_isCommentVisible());

        // The rect is set as left, top, right and bottom, while the getters give width and height:
        // 110 - 10 = 100 and 70 - 20 = 50.
        NicoNicoCocos.publisher_setCommentStageRect(10, 20, 110, 70);
        assertEquals(10, NicoNicoCocos.publisher_getCommentStageRectLeft());
        assertEquals(20, NicoNicoCocos.publisher_getCommentStageRectTop());
        assertEquals(100, NicoNicoCocos.publisher_getCommentStageRectWidth());
        assertEquals(50, NicoNicoCocos.publisher_getCommentStageRectHeight());

        // The layout comes back through a native callback rather than a return value, so it is
        // checked as a recorded call: a 640x360 screen, 480x270 content at 0,0, and a 160x90
        // camera at 480,270, which ends at the screen's corner since 480 + 160 = 640 and 270 + 90
        // = 360.
        NicoNicoCocos.publisher_getVideoCompositionLayout();
        assertCalls("Layout[640, 360, 0, 0, 480, 270, 480, 270, 160, 90, 0, false, false, false]");
        // Background 7 with portrait on gives content 202 wide, centred at x 219 since (640 - 202)
        // / 2 = 219, and a 219x164 camera at 0,0; background 8 with portrait off returns to the
        // default's landscape rectangles.
        NicoNicoCocos.publisher_setVideoCompositionLayout(7, true, true, false);
        NicoNicoCocos.publisher_getVideoCompositionLayout();
        NicoNicoCocos.publisher_setVideoCompositionLayout(8, false, false, true);
        NicoNicoCocos.publisher_getVideoCompositionLayout();
        assertCalls("Layout[640, 360, 219, 0, 202, 360, 0, 0, 219, 164, 7, true, true, false]",
                "Layout[640, 360, 0, 0, 480, 270, 480, 270, 160, 90, 8, false, false, true]");
    }

    @Test
    public void cameraPreviewSettingsRoundTrip() {
        start();
        // Gravities 0 to 3 read back as set.
        for (int gravity : new int[] {1, 2, 3, 0}) {
            NicoNicoCocos.camera_setPreviewGravity(gravity);
            assertEquals(gravity, NicoNicoCocos.camera_getPreviewGravity());
        }
        // Setting 9 after 3 reads back 0, not the previous 3.
        NicoNicoCocos.camera_setPreviewGravity(3);
        NicoNicoCocos.camera_setPreviewGravity(9);
        assertEquals(0, NicoNicoCocos.camera_getPreviewGravity());

        NicoNicoCocos.camera_setPreviewVisible(false);
        assertFalse(NicoNicoCocos.camera_isPreviewVisible());
        NicoNicoCocos.camera_setPreviewMargin(4f);
        NicoNicoCocos.camera_setPreviewPositionX(10f);
        NicoNicoCocos.camera_setPreviewPositionY(20f);
        NicoNicoCocos.camera_setPreviewWidth(160f);
        NicoNicoCocos.camera_setPreviewHeight(90f);
        NicoNicoCocos.camera_setPreviewBorderWidth(2f);
        // The four components pack high byte first: 0x80, 0x10, 0x20 and 0x30 read back as
        // 0x80102030.
        NicoNicoCocos.camera_setPreviewBorderColor(0x80, 0x10, 0x20, 0x30);
        NicoNicoCocos.camera_setFramesPerSecond(15);
        NicoNicoCocos.camera_setMicrophoneGain(0.5f);
        // A delta of 0 means every float must come back exactly as set.
        assertArrayEquals(new float[] {4f, 10f, 20f, 160f, 90f, 2f, 0.5f}, new float[] {
                NicoNicoCocos.camera_getPreviewMargin(), NicoNicoCocos.camera_getPreviewPositionX(),
                NicoNicoCocos.camera_getPreviewPositionY(), NicoNicoCocos.camera_getPreviewWidth(),
                NicoNicoCocos.camera_getPreviewHeight(), NicoNicoCocos.camera_getPreviewBorderWidth(),
                NicoNicoCocos.camera_getMicrophoneGain()}, 0f);
        assertEquals(0x80102030, NicoNicoCocos.camera_getPreviewBorderColor());
        assertEquals(15, NicoNicoCocos.camera_getFramesPerSecond());
    }

    @Test
    public void broadcasterCommentIsPostedOnAirOnlyAndTheProgramIsRead() {
        start();
        signInAndOpenProgram();
        // Posting while not on air fails with code 1 in the publisher domain.
        NicoNicoCocos.publisher_postBroadcasterCommentText("Hello");
        assertCalls("DidFailPostingBroadcasterComment[1, publisher, The program is not on air]");
        NicoNicoCocos.publisher_startPublishing();
        // After one second on air, the posted comment comes back with vpos 100 and 1000 ms of
        // progress.
        idle(1000);
        ShadowNicoNicoCocos.calls.clear();
        NicoNicoCocos.publisher_postBroadcasterCommentText("Hello");
        // Posting reports success, then the comment as received, then the statistics update that
        // makes the comment count 1.
        assertCalls("DidPostBroadcasterComment", "DidReceiveBroadcasterComment[1, Hello, 100, 1000]", "DidUpdateProgramStatistics");
        assertEquals(1, NicoNicoCocos.getCommentCount());
        assertEquals(0, NicoNicoCocos.getWatchCount());
        assertEquals(0, NicoNicoCocos.getTimeshiftReservationCount());
        // stopPublishing succeeds once; DidFinishPublishing arrives only after the looper runs,
        // and posting after that fails again.
        assertTrue(NicoNicoCocos.publisher_stopPublishing());
        assertFalse(NicoNicoCocos.publisher_stopPublishing());
        idle(2000);
        assertCalls("DidFinishPublishing");
        NicoNicoCocos.publisher_postBroadcasterCommentText("Late");
        assertCalls("DidFailPostingBroadcasterComment[1, publisher, The program is not on air]");

        assertEquals("1", NicoNicoCocos.program_getProgramId());
        assertEquals("Title", NicoNicoCocos.program_getTitle());
        assertEquals("About", NicoNicoCocos.program_getProgramDescription());
        assertArrayEquals(new String[] {"game", "live"}, NicoNicoCocos.program_getTags());
        assertEquals("https://u.example/t.png", NicoNicoCocos.program_getThumbnailURL());
        // Begin and end are epoch milliseconds 1800000 apart, the same 1800 seconds that the
        // publishing ticks count down.
        assertEquals(1800000, NicoNicoCocos.program_getEndDate() - NicoNicoCocos.program_getBeginDate());
        assertTrue(NicoNicoCocos.program_isTimeshiftEnabled());
        assertFalse(NicoNicoCocos.program_isKaodashi());
        assertEquals(0, NicoNicoCocos.program_getPermittedAudience());
        // The community's id, name and thumbnail come from the signed-in user.
        assertEquals("u1", NicoNicoCocos.getCommunityId());
        assertEquals("Nick", NicoNicoCocos.getName());
        assertEquals("https://u.example/t.png", NicoNicoCocos.getThumbnailURL());
    }

    @Test
    public void receivedCommentsOfEachKindReachNative() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Set before initialize; compared with the features in the start-up test, only the first
        // two flags differ, and here they are on.
        NicoNicoCocos.createFeatures(0, 10, true, true, true, false, null, null, "cocos2d-x", "strict", false, 60);
        NicoNicoCocos.initialize("id", "secret");
        idle(0);
        signInAndOpenProgram();
        NicoNicoCocos.publisher_startPublishing();
        ShadowNicoNicoCocos.calls.clear();
        // Dummy comments, as the features ask
        idle(1000);
        // One dummy comment arrives with the first tick: colour ffffffff, number 1, position 0,
        // size 0, text Comment 1, vpos 100, not mine, followed by a statistics update.
        assertCalls("DidUpdateElapsedTime[1, 1799]", "DidReceiveComment[ffffffff, 1, 0, 0, Comment 1, 100, false]", "DidUpdateProgramStatistics");

        // The remaining kinds of comment are pushed straight into the listener the bridge
        // registered with the SDK.
        NicoNicoEventListener listener = NicoNico.getSharedInstance().getEventListener();
        listener.niconicoDidReceiveCommentWhileDisconnected(new NicoNicoComment(0x80FF0000, 7, NicoNicoComment.Position.Bottom, NicoNicoComment.Size.Small, "hi", 250, true));
        listener.niconicoDidReceiveBroadcasterCommentWhileDisconnected(new NicoNicoBroadcasterComment(8, "b", 300));
        NicoNicoBackStagePassComment pass = new Pass();
        listener.niconicoDidReceiveBackStagePassComment(pass);
        listener.niconicoDidReceiveBackStagePassCommentWhileDisconnected(pass);
        // Enums reach native code as ints, Position.Bottom as 2 and Size.Small as 2; colours
        // appear as lowercase hex.
        assertCalls("DidReceiveCommentWhileDisconnected[80ff0000, 7, 2, 2, hi, 250, true]",
                "DidReceiveBroadcasterCommentWhileDisconnected[8, b, 300]",
                "DidReceiveBackStagePassComment[9, Cheers, Fan, ff00ff00, 400]",
                "DidReceiveBackStagePassCommentWhileDisconnected[9, Cheers, Fan, ff00ff00, 400]");
    }

    @Test
    public void speakerSpeaksWhenEnabledAndReportsAvailability() {
        // Before any Activity exists, the check fails with code 2, domain speaker and empty
        // details.
        NicoNicoCocos.speaker_checkAvailability();
        assertCalls("DidCheckSpeakerAvailability[false, 2, speaker, ]");
        start();
        ShadowNicoNicoCocos.calls.clear();
        NicoNicoCocos.speaker_checkAvailability();
        // With the Activity up but the engine not yet initialised, the details name the missing
        // engine.
        assertCalls("DidCheckSpeakerAvailability[false, 2, speaker, No text-to-speech engine]");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech engine = shadowOf(tts);
        // Calling the captured OnInitListener with SUCCESS acts as the engine finishing its
        // start-up.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        NicoNicoCocos.speaker_checkAvailability();
        assertCalls("DidCheckSpeakerAvailability[true, 0, , ]");

        // A disabled speaker ignores speak requests.
        NicoNicoCocos.speaker_speakWithText("quiet");
        assertNull(engine.getLastSpokenText());
        NicoNicoCocos.speaker_setEnabled(true);
        assertCalls("DidSetSpeakerEnabled");
        assertTrue(NicoNicoCocos.speaker_isEnabled());
        NicoNicoCocos.speaker_setVolume(0.5f);
        NicoNicoCocos.speaker_setSpeed(1.5f);
        NicoNicoCocos.speaker_setPitch(0.8f);
        assertArrayEquals(new float[] {0.5f, 1.5f, 0.8f}, new float[] {
                NicoNicoCocos.speaker_getVolume(), NicoNicoCocos.speaker_getSpeed(), NicoNicoCocos.speaker_getPitch()}, 0f);
        // Speech queues behind earlier speech with QUEUE_ADD and carries the set volume in its
        // parameters.
        NicoNicoCocos.speaker_speakWithText("one");
        assertEquals("one", engine.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, engine.getQueueMode());
        assertEquals(0.5f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0f);
        // Both stop and clearSpeeches stop the engine.
        NicoNicoCocos.speaker_stop();
        assertTrue(engine.isStopped());
        NicoNicoCocos.speaker_speakWithText("two");
        NicoNicoCocos.speaker_clearSpeeches();
        assertTrue(engine.isStopped());

        // Once the speaker is disabled, speak is skipped but forceSpeak still speaks, and it
        // flushes the queue instead of adding to it.
        NicoNicoCocos.speaker_setEnabled(false);
        NicoNicoCocos.speaker_speakWithText("skipped");
        assertEquals("two", engine.getLastSpokenText());
        NicoNicoCocos.speaker_forceSpeakWithText("forced");
        assertEquals("forced", engine.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
    }

    @Test
    public void errorReachesNativeWithCodeDomainAndDetails() {
        start();
        ShadowNicoNicoCocos.calls.clear();
        // Without sign-in the publish view is refused, the error reaches native code as code 0 in
        // the authentication domain, and no view is left showing.
        assertFalse(NicoNicoCocos.showPublishView());
        assertCalls("DidFailWithError[0, authentication, Sign in before publishing]");
        assertFalse(NicoNicoCocos.isViewVisible());
    }

    @Test
    public void jsonConvertersEncodeTheirModels() {
        // Colours encode as #AARRGGBB in upper case, Position.Top as 1 and Size.Small as 2.
        assertEquals("{\"number\":3,\"text\":\"hi\",\"color\":\"#80FF0000\",\"position\":1,\"size\":2,\"vpos\":120,\"is_mine\":true}",
                new NicoNicoCommentJSONConverter().encodeObject(new NicoNicoComment(0x80FF0000, 3, NicoNicoComment.Position.Top, NicoNicoComment.Size.Small, "hi", 120, true)).toString());
        // Middle encodes as 0 and Big as 1, and colour 0 keeps all eight hex digits.
        JSONObject plain = new NicoNicoCommentJSONConverter().encodeObject(new NicoNicoComment(0, 4, NicoNicoComment.Position.Middle, NicoNicoComment.Size.Big, "x", 0, false));
        assertEquals("0 1 #00000000", plain.optInt("position") + " " + plain.optInt("size") + " " + plain.optString("color"));
        assertEquals("{\"number\":8,\"text\":\"b\",\"vpos\":300}",
                new NicoNicoBroadcasterCommentJSONConverter().encodeObject(new NicoNicoBroadcasterComment(8, "b", 300)).toString());
        assertEquals("{\"number\":9,\"text\":\"Cheers\",\"name\":\"Fan\",\"vpos\":400,\"color\":\"#FF00FF00\"}",
                new NicoNicoBackStagePassCommentJSONConverter().encodeObject(new Pass()).toString());
        // NotOnAir encodes as code 1 in the publisher domain, with an empty reason.
        assertEquals("{\"domain\":\"publisher\",\"code\":1,\"description\":\"d\",\"reason\":\"\"}",
                new NicoNicoErrorJSONConverter().encodeObject(new NicoNicoError(NicoNicoErrorCode.NotOnAir, "d")).toString());

        start();
        signInAndOpenProgram();
        // The program is taken from the bridge's publisher state after the publish view opens.
        NicoNicoPublishProgram program = NicoNicoCocos.statePublisher.getProgram();
        JSONObject json = new NicoNicoProgramJSONConverter().encodeObject(program);
        // Before publishing, remaining_time is the full 1800 seconds and every statistic is 0;
        // org.json writes each slash in a URL as \/.
        assertEquals("1 Title About {\"watch_count\":0,\"comment_count\":0,\"timeshift_reservation_count\":0}"
                + " {\"community_id\":\"u1\",\"name\":\"Nick\",\"thumbnail_url\":\"https:\\/\\/u.example\\/t.png\"} 1800 0 true [\"game\",\"live\"] false",
                json.optString("program_id") + " " + json.optString("title") + " " + json.optString("program_description") + " "
                + json.opt("statistics") + " " + json.opt("community") + " " + json.optLong("remaining_time") + " "
                + json.optInt("permitted_audience") + " " + json.optBoolean("is_timeshift_enabled") + " " + json.opt("tags") + " " + json.optBoolean("is_kaodashi"));
        // Dates encode as epoch milliseconds.
        assertEquals(program.getBeginDate().getTimeInMillis(), json.optLong("begin_date"));
        assertEquals(program.getEndDate().getTimeInMillis(), json.optLong("end_date"));
        assertEquals("{\"user_id\":\"u1\",\"nickname\":\"Nick\",\"thumbnail_url\":\"https:\\/\\/u.example\\/t.png\",\"thumbnail_small_url\":\"https:\\/\\/u.example\\/s.png\",\"premium\":true}",
                json.opt("user").toString());
        // Null tags encode as an empty array, and a null user as an object of empty strings with
        // premium false.
        program.tags = null;
        program.user = null;
        json = new NicoNicoProgramJSONConverter().encodeObject(program);
        assertEquals("[] {\"user_id\":\"\",\"nickname\":\"\",\"thumbnail_url\":\"\",\"thumbnail_small_url\":\"\",\"premium\":false}",
                json.opt("tags") + " " + json.opt("user"));
    }

    // A fixed back-stage-pass comment shared by the listener and converter tests; its colour
    // 0xFF00FF00 shows as ff00ff00 in native calls and as #FF00FF00 in JSON.
    private static class Pass implements NicoNicoBackStagePassComment {
        public String getName() { return "Fan"; }
        public String getText() { return "Cheers"; }
        public int getVpos() { return 400; }
        public int getColor() { return 0xFF00FF00; }
        public int getNumber() { return 9; }
    }
}
