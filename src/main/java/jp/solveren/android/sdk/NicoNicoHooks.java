/*
 * Forwards the app's GLSurfaceView callbacks and Activity pause/resume to the SDK's renderer hooks
 * and audio system, so the SDK can draw inside a view the app owns. Each method is a static
 * pass-through. The frame begin and end calls must bracket the app's own drawing in onDrawFrame.
 */
package jp.solveren.android.sdk;

import jp.solveren.android.sdk.bindings.android.NicoRendererHooks;
import jp.solveren.android.sdk.infrastructure.audio.AudioSystem;

/**
 * SDKによる描画をNicoNicoHooks経由で行う場合に利用するためのクラスです。
 */
public class NicoNicoHooks {

    /**
     * 描画開始に呼ばれます。
     * GLSurfaceViewのonDrawFrameの先頭で必ず呼んでください。
     */
    public static void onDrawFrameBegin() {
        NicoRendererHooks.onDrawFrameBegin();
    }

    /**
     * 描画終了に呼ばれます。
     * GLSurfaceViewのonDrawFrameの末尾で必ず呼んでください。
     */
    public static void onDrawFrameEnd() {
        NicoRendererHooks.onDrawFrameEnd();
    }

    /**
     * 一時停止時に呼ばれます。
     * ActivityのonPauseで必ず呼んでください。
     */
    public static void onPause() {
        NicoRendererHooks.onPause();
        // On pause the renderer is notified first, then audio moves to the background.
        AudioSystem.onEnterBackground();
    }

    /**
     * 再開に呼ばれます。
     * ActivityのonResumeで必ず呼んでください。
     */
    public static void onResume() {
        // Resume reaches only the audio system; the renderer gets no call here.
        AudioSystem.onEnterForeground();
    }

    /**
     * GLSurfaceViewのonSurfaceChangedに呼ばれます。
     *
     * @param width    Viewのサイズ(幅)
     * @param height   Viewのサイズ(高さ)
     */
    public static void onSurfaceChanged(int width, int height) {
        NicoRendererHooks.onSurfaceChanged(width, height);
    }

    /**
     * GLSurfaceViewのonSurfaceCreatedに呼ばれます。
     *
     * @param width    Viewのサイズ(幅)
     * @param height   Viewのサイズ(高さ)
     */
    public static void onSurfaceCreated(int width, int height) {
        NicoRendererHooks.onSurfaceCreated(width, height);
    }
}
