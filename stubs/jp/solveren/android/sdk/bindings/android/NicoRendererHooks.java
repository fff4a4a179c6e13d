/*
 * Stand-in for the SDK's renderer hooks, which take the game's GL frames into the broadcast. There
 * is no renderer or encoder here, so they do nothing.
 */
package jp.solveren.android.sdk.bindings.android;

public class NicoRendererHooks {

    public static void onDrawFrameBegin() {
    }

    public static void onDrawFrameEnd() {
    }

    public static void onPause() {
    }

    public static void onSurfaceChanged(int width, int height) {
    }

    public static void onSurfaceCreated(int width, int height) {
    }
}
