/*
 * Static entry points for the cocos2d-x layer that forward to the core Omotenashi and
 * OmotenashiPrivate APIs. Most calls delegate directly on the caller's thread. sendSession and
 * sendConversion instead post a mode-0 runnable to the main looper, which later calls
 * invokeSendSession or invokeSendConversion, so those two return before the send happens.
 * setCocos2dxThreadHandler must be called before any OmotenashiPush method that needs the
 * Activity, and tearDown clears that handler along with the core state.
 */
package jp.zenvanex.omotenashi.cocos2dx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.zenvanex.omotenashi.core.CallbackBlock;
import jp.zenvanex.omotenashi.core.Omotenashi;
import jp.zenvanex.omotenashi.core.OmotenashiPrivate;

@SuppressWarnings("JavaDoc")
public final class OmotenashiBase {
    private OmotenashiBase() {
    }

    /**
     * cocos2d-x から呼び出される関数。
     *
     * @see Omotenashi#setDebugLogEnabled(boolean)
     */
    public static void setDebugLogEnabled(boolean enable) {
        Omotenashi.setDebugLogEnabled(enable);
    }

    /**
     * cocos2d-x から呼び出される関数。
     *
     * @see OmotenashiPrivate#setDebugRequestTimeoutMsec(int)
     */
    public static void setDebugRequestTimeoutMsec(int timeoutMsec) {
        OmotenashiPrivate.setDebugRequestTimeoutMsec(timeoutMsec);
    }

    /**
     * cocos2d-x から呼び出される関数。
     *
     * @see OmotenashiPrivate#getDebugRequestTimeoutMsec()
     */
    public static int getDebugRequestTimeoutMsec() {
        return OmotenashiPrivate.getDebugRequestTimeoutMsec();
    }

    /**
     * cocos2d-x から呼び出される関数。
     *
     * @see Omotenashi#getSdkVersion()
     */
    public static String getSdkVersion() {
        return Omotenashi.getSdkVersion();
    }

    /**
     * cocos2d-x から呼び出される関数。
     *
     * @see Omotenashi#setRequestEnabled(boolean)
     */
    public static void setRequestEnabled(boolean enabled) {
        Omotenashi.setRequestEnabled(enabled);
    }

    /**
     * cocos2d-x から呼び出される関数。
     *
     * @see Omotenashi#isRequestEnabled()
     */
    public static boolean isRequestEnabled() {
        return Omotenashi.isRequestEnabled();
    }

    /**
     * メインスレッド上で StringArgRunnable から呼び出される
     */
    public static void invokeSendSession(final String sessionKey, final String actionId) {
        // Runs as the target of a posted StringArgRunnable in mode 0; calling it directly skips
        // the hop to the main thread.
        sendSessionInternal(sessionKey, actionId);
    }

    private static void sendSessionInternal(final String sessionKey, final String actionId) {
        Omotenashi.sendSession(sessionKey, actionId);
    }

    /**
     * cocos2d-x から呼び出される関数。 別スレッドからの呼び出しに対応するため、メインスレッドで処理する
     */
    public static void sendSession(final String sessionKey, final String actionId) {
        // A Handler bound to the main looper accepts posts from any thread, and a new Handler per
        // call keeps no state between calls.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Mode 0 selects the session branch of StringArgRunnable, with sessionKey carried as text
        // and actionId as the argument.
        mainHandler.post(new StringArgRunnable(sessionKey, actionId, 0));
    }

    public static void setCocos2dxThreadHandler(Cocos2dxThreadHandler handler) {
        // Must run before focus, startPush and the other OmotenashiPush calls that look up the
        // behind Activity.
        Cocos2dxComponent.getInstance().setThreadHandler(handler);
    }

    /**
     * メインスレッド上で SelectableRunnable から呼び出される
     */
    public static void invokeSendConversion(final String actionId) {
        sendConversionInternal(actionId);
    }

    private static void sendConversionInternal(String actionId) {
        Omotenashi.sendConversion(actionId);
    }

    /**
     * 別スレッドからの呼び出しに対応するため、メインスレッドで処理する
     */
    public static void sendConversion(final String actionId) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Mode 0 makes SelectableRunnable cast actionId back to String and call
        // invokeSendConversion.
        mainHandler.post(new SelectableRunnable(actionId, 0));
    }

    /**
     * cocos2d-x から呼び出される関数。
     *
     * @see Omotenashi#setUp(Context)
     */
    public static void initialize(final Context context) {
        Omotenashi.setUp(context);
    }

    /**
     * cocos2d-x(他Bridge) から呼び出される関数。
     *
     * @see Omotenashi#tearDown()
     */
    public static synchronized void tearDown() {
        // The thread handler is cleared first, so from here on OmotenashiPush calls that need the
        // Activity throw IllegalStateException until a new handler is set. The method is
        // synchronized on the class, so concurrent teardowns run one at a time.
        Cocos2dxComponent.getInstance().setThreadHandler(null);
        Omotenashi.tearDown();
    }

    /**
     * cocos2d-x から呼び出される関数。
     *
     * @see Omotenashi#getServerUrl()
     */
    public static String getServerUrl() {
        return Omotenashi.getServerUrl();
    }

    /**
     * cocos2d-x から呼び出される関数。
     *
     * @see Omotenashi#setSandbox(boolean)
     */
    public static void setSandbox(final boolean enable) {
        Omotenashi.setSandbox(enable);
    }

    /**
     * cocos2d-x から呼び出される関数。
     */
    public static void deleteAppViewerId() {
        Omotenashi.deleteAppViewerId();
    }

    /**
     * cocos2d-x から呼び出される関数。
     *
     * @see Omotenashi#setCallbackBlock(CallbackBlock)
     */
    public static void setCallbackBlock(final CallbackBlock callbackBlock) {
        Omotenashi.setCallbackBlock(callbackBlock);
    }


}
