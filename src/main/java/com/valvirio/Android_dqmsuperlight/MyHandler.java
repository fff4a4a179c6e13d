/*
 * Shows dialogs on the main thread when asked to by message codes. A caller sends a Message whose
 * what is one of the five codes and whose obj is the matching payload object. handleMessage
 * switches on what, and the chosen show method casts obj to that payload and builds the dialog on
 * the weakly held activity. The send-mail edit box and the sug box keep their latest dialog in
 * fields; the other dialogs are shown and not kept.
 */
package com.valvirio.Android_dqmsuperlight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MyHandler extends Handler {
    /**
     * Values for Message.what; each one fixes the payload type that the matching show method casts
     * msg.obj to, so code 5 must carry an InputBoxMessage, for example.
     */
    public static final int HANDLER_SHOW_DIALOG = 1;
    public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
    public static final int HANDLER_SHOW_EDITBOX_DIALOG_FOR_SEND_MAIL = 3;
    public static final int HANDLER_SHOW_SUGBOX_DIALOG_FOR = 4;
    public static final int HANDLER_SHOW_INPUTBOX_DIALOG = 5;

    /**
     * Held weakly so that a queued message does not keep a finished activity alive; get() returns
     * null once the activity has been collected.
     */
    private WeakReference<Cocos2dxActivity> mActivity;

    public MyHandler(
            Cocos2dxActivity activity) {
        // Bound to the main looper, so handleMessage and the dialog code run on the UI thread even
        // when the message was sent from another thread.
        super(Looper.getMainLooper());
        mActivity = new WeakReference<Cocos2dxActivity>(activity);
    }

    /**
     * Payload for code 1: the title and body text of a plain alert.
     */
    public static class DialogMessage {
        public String titile;
        public String message;

        public DialogMessage(String titile, String message) {
            this.titile = titile;
            this.message = message;
        }
    }

    /**
     * Payload for codes 2 and 3; every field is passed unchanged to the MyEditBoxDialog
     * constructor.
     */
    public static class EditBoxMessage {
        public String content;
        public String title;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;
        public MyListener listener;

        public EditBoxMessage( String title, String content, int inputMode, int inputFlag, int returnType, int maxLength, MyListener listener) {
            this.content = content;
            this.title = title;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
            this.listener = listener;
        }
    }

    /**
     * Payload for code 5; maxRow becomes the row limit of MyInputBoxDialog, and the listener
     * reaches it typed as MyNativeListener.
     */
    public static class InputBoxMessage {
        public String content;
        public String title;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;
        public MyNativeListener listener;
        public int maxRow;

        public InputBoxMessage( String title, String content, int inputMode, int inputFlag, int returnType, int maxLength, MyNativeListener listener,
                                int maxRow ) {
            this.content = content;
            this.title = title;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
            this.listener = listener;
            this.maxRow = maxRow;
        }
    }

    /**
     * Payload for code 4, passed field by field to MySugBoxDialog.
     */
    public static class SugBoxMessage {
        public String content;
        public String title;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;
        public MyNativeListener listener;

        public SugBoxMessage( String title, String content, int inputMode, int inputFlag, int returnType, int maxLength, MyNativeListener listener) {
            this.content = content;
            this.title = title;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
            this.listener = listener;
        }
    }

    /**
     * Latest dialogs for codes 4 and 3; each new message of that code replaces the reference,
     * while dialogs for codes 2 and 5 are not kept.
     */
    MySugBoxDialog sugBoxDialog;
    MyEditBoxDialog dialog;
    private void showDialog(Message msg) {
        Cocos2dxActivity theActivity = mActivity.get();

        DialogMessage dialogMessage = (DialogMessage) msg.obj;

        AlertDialog.Builder builder = new AlertDialog.Builder(theActivity);

        builder.setTitle(dialogMessage.titile);
        builder.setMessage(dialogMessage.message);
        // The click handler is empty; AlertDialog dismisses itself when one of its buttons is
        // pressed, so Ok just closes the alert.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.create().show();
    }

    private void showEditBoxDialog(Message msg) {
        EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
        // Built and shown without keeping a reference, unlike the send-mail variant below.
        new MyEditBoxDialog( mActivity.get(), editBoxMessage.title, editBoxMessage.content, editBoxMessage.inputMode, editBoxMessage.inputFlag, editBoxMessage.returnType, editBoxMessage.maxLength, editBoxMessage.listener ).show();
    }

    private void showEditBoxDialogForSendMail( Message msg ){
        EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
        dialog = new MyEditBoxDialog( mActivity.get(), editBoxMessage.title, editBoxMessage.content, editBoxMessage.inputMode, editBoxMessage.inputFlag, editBoxMessage.returnType, editBoxMessage.maxLength, editBoxMessage.listener );
        dialog.show();
    }

    private void showInputBoxDialog(Message msg) {
        InputBoxMessage inputBoxMessage = (InputBoxMessage) msg.obj;

        new MyInputBoxDialog(mActivity.get(), inputBoxMessage.title, inputBoxMessage.content, inputBoxMessage.inputMode, inputBoxMessage.inputFlag, inputBoxMessage.returnType, inputBoxMessage.maxLength, inputBoxMessage.listener, inputBoxMessage.maxRow).show();
    }

    private void showSugBoxDialog(Message msg) {
        SugBoxMessage sugBoxMessage = (SugBoxMessage) msg.obj;

        sugBoxDialog = new MySugBoxDialog(mActivity.get(), sugBoxMessage.title, sugBoxMessage.content, sugBoxMessage.inputMode, sugBoxMessage.inputFlag, sugBoxMessage.returnType, sugBoxMessage.maxLength, sugBoxMessage.listener);
        sugBoxDialog.show();
    }

    @Override
    public void handleMessage(Message msg) {
        // There is no default branch, so a what value outside 1 to 5 is ignored.
        switch (msg.what) {
        case HANDLER_SHOW_DIALOG:
            showDialog(msg);
            break;
        case HANDLER_SHOW_EDITBOX_DIALOG:
            showEditBoxDialog(msg);
            break;
        case HANDLER_SHOW_EDITBOX_DIALOG_FOR_SEND_MAIL:
            showEditBoxDialogForSendMail(msg);
            break;
        case HANDLER_SHOW_SUGBOX_DIALOG_FOR:
            showSugBoxDialog(msg);
            break;
        case HANDLER_SHOW_INPUTBOX_DIALOG:
            showInputBoxDialog(msg);
            break;
        }
    }

}
