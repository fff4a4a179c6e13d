/*
 * Sets up the game's main Activity and the bridges its native side uses. onCreate builds the
 * dialog handler first, then the billing bookkeeping and billing handler, then the Omotenashi,
 * NicoNico and CyPush SDKs, and ends by checking for a launch from a notification. The static show
 * methods wrap their arguments, with a fresh MyNativeListener, in a message object and post it to
 * sHandler. They therefore need onCreate to have run. processPushIntent runs on create and on
 * every focus gain, and it uses a tap that AppLauncherActivity recorded only once.
 */
package com.valvirio.Android_dqmsuperlight;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.firebase.FirebaseOptions;

import org.cocos2dx.lib.Cocos2dxActivity;

import jp.co.zenvanex.sdk.AppLauncherActivity;
import jp.co.zenvanex.sdk.CyPushAPI;
import jp.solveren.android.sdk.NicoNicoCocos;
import jp.solveren.android.sdk.NicoNicoHooks;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiBase;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dx;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiPush;

/**
 * The game's main Activity. The engine's native side raises the game's dialogs through its static
 * methods, each posting its payload to MyHandler. It owns the purchase handler, which the native
 * side reaches through AppBillingUtil. Push notifications come through CyPushAPI, whose launches and
 * registration NotificationsCallback hands to OmotenashiCocos2dx.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate; before that, post would build a Message with no target, and sendToTarget
     * would fail.
     */
    static MyHandler sHandler;
    /**
     * Reached from native code through AppBillingUtil and disposed in onDestroy.
     */
    static MyBillingHandler sBillingHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sHandler = new MyHandler(this);
        // Opens the retry preferences before the billing handler exists, because
        // AppBillingManager's retry methods read sRetryPrefs and fail while it is still null.
        AppBillingManager.initialize(this);
        sBillingHandler = new MyBillingHandler();
        sBillingHandler.initialize(this);
        // One thread handler object is shared by both Omotenashi entry points.
        OmotenashiCocos2dThreadHandler threadHandler = new OmotenashiCocos2dThreadHandler(this);
        OmotenashiCocos2dx.setSharedContext(this);
        OmotenashiCocos2dx.setCocos2dxThreadHandler(threadHandler);
        OmotenashiBase.initialize(getApplicationContext());
        OmotenashiBase.setCocos2dxThreadHandler(threadHandler);
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setProjectId(OmotenashiConst.PROJECT_ID)
                .setGcmSenderId(OmotenashiConst.PROJECT_NUMBER)
                .setApplicationId(OmotenashiConst.APP_ID)
                .setApiKey(OmotenashiConst.API_KEY)
                .build();
        OmotenashiPush.initialize(this, options, new NotificationCallback());
        NicoNicoCocos.setActivity(this, new Handler(Looper.getMainLooper()));
        // initialize must come before setupNotifications, which reads the context and sender id
        // that CyPushCore loads there; the callback given here receives launches and registration
        // results.
        CyPushAPI.initialize(this, new NotificationsCallback());
        CyPushAPI.setupNotifications(getIntent());
        processPushIntent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Rechecks on every focus gain; CyPushAPI.processIntent returns at once unless a forwarded
        // tap is pending, so repeated calls report nothing twice.
        if (hasFocus) {
            processPushIntent();
        }
    }

    // As the push SDK's Unity plugin does: the tap AppLauncherActivity recorded comes first.
    private void processPushIntent() {
        Intent intent = AppLauncherActivity.intentLaunchBy();
        // Cleared so the same recorded intent is not reported again; without a recorded intent,
        // the Activity's own intent is used.
        AppLauncherActivity.setIntentLaunchBy(null);
        CyPushAPI.processIntent(intent != null ? intent : getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        NicoNicoHooks.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NicoNicoHooks.onResume();
    }

    @Override
    protected void onDestroy() {
        sBillingHandler.dispose();
        OmotenashiBase.tearDown();
        super.onDestroy();
    }

    /**
     * Message.obtain takes a pooled Message bound to sHandler, and sendToTarget queues it on that
     * handler's looper, where MyHandler acts on the what code.
     */
    private static void post(int what, Object payload) {
        Message.obtain(sHandler, what, payload).sendToTarget();
    }

    public static void showDialog(String title, String message) {
        post(MyHandler.HANDLER_SHOW_DIALOG, new MyHandler.DialogMessage(title, message));
    }

    public static void showEditBoxDialog(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
        // Each dialog gets its own MyNativeListener, whose native methods deliver the result.
        post(MyHandler.HANDLER_SHOW_EDITBOX_DIALOG, new MyHandler.EditBoxMessage(title, content, inputMode, inputFlag, returnType, maxLength, new MyNativeListener()));
    }

    public static void showEditBoxDialogForSendMail(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
        post(MyHandler.HANDLER_SHOW_EDITBOX_DIALOG_FOR_SEND_MAIL, new MyHandler.EditBoxMessage(title, content, inputMode, inputFlag, returnType, maxLength, new MyNativeListener()));
    }

    public static void showSugBoxDialog(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
        post(MyHandler.HANDLER_SHOW_SUGBOX_DIALOG_FOR, new MyHandler.SugBoxMessage(title, content, inputMode, inputFlag, returnType, maxLength, new MyNativeListener()));
    }

    public static void showInputBoxDialog(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength, int maxRow) {
        // The input box differs from the edit box only by the extra maxRow.
        post(MyHandler.HANDLER_SHOW_INPUTBOX_DIALOG, new MyHandler.InputBoxMessage(title, content, inputMode, inputFlag, returnType, maxLength, new MyNativeListener(), maxRow));
    }
}
