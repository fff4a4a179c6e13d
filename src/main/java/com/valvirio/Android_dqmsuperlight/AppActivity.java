package com.valvirio.Android_dqmsuperlight;

import android.os.Bundle;
import android.os.Message;

import com.google.firebase.FirebaseOptions;

import jp.zenvanex.omotenashi.cocos2dx.OmotenashiBase;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiPush;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main Activity. The engine's native side raises the game's dialogs through its static
 * methods, each posting its payload to MyHandler.
 */
public class AppActivity extends Cocos2dxActivity {
    static MyHandler sHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sHandler = new MyHandler(this);
        // the measurement and push SDK
        OmotenashiBase.initialize(getApplicationContext());
        OmotenashiBase.setCocos2dxThreadHandler(new OmotenashiCocos2dThreadHandler(this));
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setProjectId(OmotenashiConst.PROJECT_ID)
                .setGcmSenderId(OmotenashiConst.PROJECT_NUMBER)
                .setApplicationId(OmotenashiConst.APP_ID)
                .setApiKey(OmotenashiConst.API_KEY)
                .build();
        OmotenashiPush.initialize(this, options, new NotificationCallback());
    }

    @Override
    protected void onDestroy() {
        OmotenashiBase.tearDown();
        super.onDestroy();
    }

    private static void post(int what, Object payload) {
        Message.obtain(sHandler, what, payload).sendToTarget();
    }

    public static void showDialog(String title, String message) {
        post(MyHandler.HANDLER_SHOW_DIALOG, new MyHandler.DialogMessage(title, message));
    }

    public static void showEditBoxDialog(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
        post(MyHandler.HANDLER_SHOW_EDITBOX_DIALOG, new MyHandler.EditBoxMessage(title, content, inputMode, inputFlag, returnType, maxLength, new MyNativeListener()));
    }

    public static void showEditBoxDialogForSendMail(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
        post(MyHandler.HANDLER_SHOW_EDITBOX_DIALOG_FOR_SEND_MAIL, new MyHandler.EditBoxMessage(title, content, inputMode, inputFlag, returnType, maxLength, new MyNativeListener()));
    }

    public static void showSugBoxDialog(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
        post(MyHandler.HANDLER_SHOW_SUGBOX_DIALOG_FOR, new MyHandler.SugBoxMessage(title, content, inputMode, inputFlag, returnType, maxLength, new MyNativeListener()));
    }

    public static void showInputBoxDialog(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength, int maxRow) {
        post(MyHandler.HANDLER_SHOW_INPUTBOX_DIALOG, new MyHandler.InputBoxMessage(title, content, inputMode, inputFlag, returnType, maxLength, new MyNativeListener(), maxRow));
    }
}
