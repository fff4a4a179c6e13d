/*
 * Replaces the bridge's native callbacks under Robolectric, so none of them needs native code.
 * Each callback appends its short name to the static calls list in arrival order, followed by its
 * arguments when it has any. NicoNicoCocosTest reads and clears that list; nothing here ever
 * clears it. The nested ShadowAudioSystem writes to the same list, so audio lifecycle calls
 * interleave with bridge events in one sequence. Colours are recorded with Integer.toHexString, in
 * lowercase and without leading zeros.
 */
package jp.solveren.android.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.solveren.android.sdk.infrastructure.audio.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records what the bridge hands to the game's native code, name and arguments. */
@Implements(NicoNicoCocos.class)
public class ShadowNicoNicoCocos {
    /**
     * Public and static so a test can read it without an instance; entries keep the order in which
     * the callbacks ran.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * With no arguments the entry is the bare name, such as DidShowView; otherwise Arrays.toString
     * adds a bracketed list, so DidUpdateElapsedTime with 1 and 1799 gives DidUpdateElapsedTime[1,
     * 1799]. An empty string leaves nothing after its comma, as in
     * DidCheckSpeakerAvailability[false, 2, speaker, ], and null prints as null.
     */
    static void add(String name, Object... args) {
        calls.add(args.length == 0 ? name : name + Arrays.toString(args));
    }

    /**
     * Each shadow method keeps the real method's name, static form and parameter types, which is
     * how Robolectric matches it to the native method it replaces.
     */
    @Implementation
    protected static void nativeNiconicoDidSetSpeakerEnabled() { add("DidSetSpeakerEnabled"); }
    @Implementation
    protected static void nativeNiconicoDidCheckSpeakerAvailability(boolean succeeded, int code, String domain, String details) { add("DidCheckSpeakerAvailability", succeeded, code, domain, details); }
    @Implementation
    protected static void nativeNiconicoDidPostBroadcasterComment() { add("DidPostBroadcasterComment"); }
    @Implementation
    protected static void nativeNiconicoDidFailPostingBroadcasterComment(int code, String domain, String details) { add("DidFailPostingBroadcasterComment", code, domain, details); }
    @Implementation
    protected static void nativeNiconicoDidFinishAuthenticate() { add("DidFinishAuthenticate"); }
    @Implementation
    protected static void nativeNiconicoDidHideView() { add("DidHideView"); }
    @Implementation
    protected static void nativeNiconicoDidShowView() { add("DidShowView"); }
    @Implementation
    protected static void nativeNiconicoWillShowView() { add("WillShowView"); }
    @Implementation
    protected static void nativeNiconicoWillHideView() { add("WillHideView"); }
    @Implementation
    protected static void nativeNiconicoDidHideChildView() { add("DidHideChildView"); }
    @Implementation
    protected static void nativeNiconicoDidShowChildView() { add("DidShowChildView"); }
    @Implementation
    protected static void nativeNiconicoWillShowChildView() { add("WillShowChildView"); }
    @Implementation
    protected static void nativeNiconicoWillHideChildView() { add("WillHideChildView"); }
    @Implementation
    protected static void nativeNiconicoReadyForPublishing() { add("ReadyForPublishing"); }
    @Implementation
    protected static void nativeNiconicoDidPausePublishing() { add("DidPausePublishing"); }
    @Implementation
    protected static void nativeNiconicoDidResumePublishing() { add("DidResumePublishing"); }
    @Implementation
    protected static void nativeNiconicoDidFinishPublishing() { add("DidFinishPublishing"); }
    @Implementation
    protected static void nativeNiconicoDidUpdateProgramStatistics() { add("DidUpdateProgramStatistics"); }
    /**
     * Both counters are recorded as passed, elapsed first.
     */
    @Implementation
    protected static void nativeNiconicoDidUpdateElapsedTime(long elapsed, long remaining) { add("DidUpdateElapsedTime", elapsed, remaining); }
    /**
     * The colour goes to hex, so 0xFFFFFFFF is recorded as ffffffff; position and size stay the
     * ints the bridge chose.
     */
    @Implementation
    protected static void nativeNiconicoDidReceiveComment(int color, int number, int position, int size, String text, int vpos, boolean mine) { add("DidReceiveComment", Integer.toHexString(color), number, position, size, text, vpos, mine); }
    /**
     * The connected form carries progressTimeMs as a fourth value; the while-disconnected form
     * below has only three.
     */
    @Implementation
    protected static void nativeNiconicoDidReceiveBroadcasterComment(int number, String text, int vpos, long progressTimeMs) { add("DidReceiveBroadcasterComment", number, text, vpos, progressTimeMs); }
    @Implementation
    protected static void nativeNiconicoDidReceiveBroadcasterCommentWhileDisconnected(int number, String text, int vpos) { add("DidReceiveBroadcasterCommentWhileDisconnected", number, text, vpos); }
    @Implementation
    protected static void nativeNiconicoDidReceiveBackStagePassComment(int number, String text, String name, int color, int vpos) { add("DidReceiveBackStagePassComment", number, text, name, Integer.toHexString(color), vpos); }
    @Implementation
    protected static void nativeNiconicoDidReceiveBackStagePassCommentWhileDisconnected(int number, String text, String name, int color, int vpos) { add("DidReceiveBackStagePassCommentWhileDisconnected", number, text, name, Integer.toHexString(color), vpos); }
    /**
     * Records code, domain and details in that order, as in DidFailWithError[0, authentication,
     * ...].
     */
    @Implementation
    protected static void nativeNiconicoDidFailWithError(int code, String domain, String details) { add("DidFailWithError", code, domain, details); }
    @Implementation
    protected static void nativeNiconicoDidReceiveCommentWhileDisconnected(int color, int number, int position, int size, String text, int vpos, boolean mine) { add("DidReceiveCommentWhileDisconnected", Integer.toHexString(color), number, position, size, text, vpos, mine); }
    @Implementation
    protected static void nativeNiconicoProgramEndPrenotice() { add("ProgramEndPrenotice"); }
    @Implementation
    protected static void nativeNiconicoDidBeginWaitingForPublishing() { add("DidBeginWaitingForPublishing"); }
    @Implementation
    protected static void nativeNiconicoDidStartPublishing() { add("DidStartPublishing"); }
    /**
     * Records all fourteen layout values under the name Layout, in parameter order: screen size,
     * content rect, camera rect, background id, then the three flags.
     */
    @Implementation
    protected static void nativeGetNicoSolveRenCompositionLayoutCallback(int screenWidth, int screenHeight, int contentX, int contentY, int contentWidth, int contentHeight,
            int cameraX, int cameraY, int cameraWidth, int cameraHeight, int backgroundImageId, boolean portrait, boolean backgroundAnimation, boolean flipY) {
        add("Layout", screenWidth, screenHeight, contentX, contentY, contentWidth, contentHeight, cameraX, cameraY, cameraWidth, cameraHeight, backgroundImageId, portrait, backgroundAnimation, flipY);
    }

    /** Records the SDK's audio moving to the background and back. */
    @Implements(AudioSystem.class)
    public static class ShadowAudioSystem {
        /**
         * Uses the outer add, so these entries land in the same calls list as the bridge's events.
         */
        @Implementation
        protected static void onEnterBackground() { add("onEnterBackground"); }
        @Implementation
        protected static void onEnterForeground() { add("onEnterForeground"); }
    }
}
