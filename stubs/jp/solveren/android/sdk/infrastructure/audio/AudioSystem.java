/*
 * Stand-in for the SDK's audio device, which mixes the broadcast's sound. There is no audio device
 * here, so moving to the background and back does nothing.
 */
package jp.solveren.android.sdk.infrastructure.audio;

public class AudioSystem {

    public static void onEnterBackground() {
    }

    public static void onEnterForeground() {
    }
}
