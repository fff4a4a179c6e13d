/*
 * Builds, in onCreate, a full-screen dialog with a row of cancel and complete buttons above a text
 * field that fills the rest of the screen. The field's keyboard is set up from the integer mode,
 * flag, return-type and maximum-length codes passed to the constructor. The dialog is its own
 * click handler and tells the buttons apart by the view ids it assigns. Cancel, or the back key in
 * the field, hides the keyboard, dismisses the dialog and calls the listener's cancel method.
 * Complete does the same and then, 100 ms later on the main looper, hands the field's text to the
 * listener.
 */
package com.valvirio.Android_dqmsuperlight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxHandler;

/**
 * Full-screen text-entry dialog with a cancel and a complete button; each result goes to the
 * listener.
 */
public class MySugBoxDialog extends Dialog implements View.OnClickListener {
    private static String message;
    /**
     * Created in onCreate, so it stays null until the dialog is created; getInputEditText and
     * setInputEditText depend on that.
     */
    private EditTextEx mInputEditText;

    private final String mTitle;
    private final String mMessage;
    private final int mInputMode;
    private final int mInputFlag;
    private final int mReturnType;
    private final int mMaxLength;
    private Context mContext;
    /**
     * Built from mInputMode in onCreate and ORed with mInputFlagConstraints to form the field's
     * input type.
     */
    private int mInputModeContraints;
    private int mInputFlagConstraints;
    private boolean mIsMultiline;
    private TextView mTextViewTitle;
    private Button mCancelButton;
    private Button mSendButton;

    private MyListener listener;
    /**
     * Codes accepted for inputMode; the switch in onCreate maps each one to an InputType class
     * plus a variation or flags.
     */
    private final int kEditBoxInputModeAny = 0;
    private final int kEditBoxInputModeEmailAddr = 1;
    private final int kEditBoxInputModeNumeric = 2;
    private final int kEditBoxInputModePhoneNumber = 3;
    private final int kEditBoxInputModeUrl= 4;
    private final int kEditBoxInputModeDecimal = 5;
    private final int kEditBoxInputModeSingleLine = 6;
    /**
     * Codes accepted for inputFlag, each mapped to a single InputType flag or variation in
     * onCreate.
     */
    private final int kEditBoxInputFlagPassword = 0;
    private final int kEditBoxInputFlagSensitive = 1;
    private final int kEditBoxInputFlagInitialCapsWord = 2;
    private final int kEditBoxInputFlagInitialCapsSentence = 3;
    private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;
    /**
     * Codes for returnType; each selects the IME action ORed into the field's options, and any
     * other value falls back to IME_ACTION_NONE.
     */
    private final int kKeyboardReturnTypeDefault = 0;
    private final int kKeyboardReturnTypeDone = 1;
    private final int kKeyboardReturnTypeSend = 2;
    private final int kKeyboardReturnTypeSearch = 3;
    private final int kKeyboardReturnTypeGo = 4;
    /**
     * View ids given to the two buttons in onCreate; onClick compares v.getId() against them, so
     * the two must stay distinct.
     */
    private final int kButtonIdCancel = 0;
    private final int kButtonIdComplete = 2;

    /**
     * Only stores the arguments; no views exist until onCreate. The context must be an Activity,
     * because the cancel path casts mContext to Activity to call runOnUiThread.
     */
    public MySugBoxDialog(Context context, final String title, final String message, final int inputMode, final int inputFlag, final int returnType, final int maxLength, final MyListener listener){
        super(context, Cocos2dxHandler.getDialogTheme());
        mContext = context;
        mTitle = title;
        mMessage = message;
        mInputMode = inputMode;
        mInputFlag = inputFlag;
        mReturnType = returnType;
        mMaxLength = maxLength;
        this.listener = listener;
    }

    /**
     * Used below API 30, where the window-level fullscreen flag hides the status bar in place of
     * WindowInsetsController.
     */
    private void addFullScreenFlagOld() {
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel: 10 dp at density 2.0
     * gives 20 px, and at 2.625 gives round(26.25) = 26 px.
     */
    private int convertDipsToPixels (final float valueInDips) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        return Math.round(valueInDips * scale);
    }
    private void openKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(mInputEditText, 0);
    }

    private static native void pressedCancel();

    private static native void pressedSend(String message);

    /**
     * Hides the soft keyboard through the field's window token; each close path calls it before
     * dismiss, while the dialog's window is still in place.
     */
    protected void closeKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }

    /**
     * Returns null if called before onCreate has built the field.
     */
    public EditTextEx getInputEditText() {
        return mInputEditText;
    }

    //コールバックメソッド
    @Override
    public void onClick(View v) {
        // Cancel is posted to the UI thread of the Activity held in mContext; the keyboard is
        // hidden before dismiss, and the listener is told last.
        if (v.getId() == kButtonIdCancel) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeKeyboard();
                    dismiss();
                    listener.onSugPressedCancel();
                }
            });

        } else if (v.getId() == kButtonIdComplete) {
            // Only the length is taken now; the text itself is read again inside the delayed task,
            // from the field of the dismissed dialog.
            int str_length = mInputEditText.getText().toString().length();
            closeKeyboard();
            dismiss();
            if(str_length > 0) {
                // The listener runs 100 ms after dismiss, on the main looper and not during this
                // click; a field holding "abc" reaches onSugPressedComplete as "abc".
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSugPressedComplete(mInputEditText.getText().toString());
                    }
                }, 100);
            }
            else {
                // An empty field still reports completion, with an empty string, and never as a
                // cancel.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSugPressedComplete("");
                    }
                }, 100);
            }
            return;
        }
    }

    /**
     * A non-static inner class, so that its key handler can reach the dialog's closeKeyboard,
     * dismiss and listener.
     */
    public class EditTextEx extends EditText {
        public EditTextEx(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back acts like the cancel button, but it runs on the calling thread instead of
            // through runOnUiThread.
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                closeKeyboard();
                dismiss();
                listener.onSugPressedCancel();
                return true;
            }
            // Every other key goes to EditText's handler, but true is returned whatever that
            // handler returns, so the field reports every key press as handled.
            super.onKeyDown(keyCode, event);
            return true;
        }
    }

    /**
     * Builds the whole view tree in code: a vertical layout holding the button row and then the
     * text field, which takes the remaining space. Fullscreen, IME options, input type and length
     * limit are applied after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        mCancelButton = new Button(getContext());
        LinearLayout.LayoutParams cancelButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same 10 dp side margin is used for both buttons and for the text field.
        cancelButtonLayoutParams.leftMargin = cancelButtonLayoutParams.rightMargin = convertDipsToPixels(10);
        mCancelButton.setText("キャンセル");
        mCancelButton.setOnClickListener(this);
        mCancelButton.setId(kButtonIdCancel);
        buttonLayout.addView(mCancelButton, cancelButtonLayoutParams);
        mSendButton = new Button(getContext());
        LinearLayout.LayoutParams sendButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sendButtonLayoutParams.leftMargin = sendButtonLayoutParams.rightMargin = convertDipsToPixels(10);
        mSendButton.setText("完了");
        mSendButton.setOnClickListener(this);
        mSendButton.setId(kButtonIdComplete);
        buttonLayout.addView(mSendButton, sendButtonLayoutParams);
        mainLayout.addView(buttonLayout);

        mInputEditText = new EditTextEx(getContext());
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        inputLayoutParams.leftMargin = inputLayoutParams.rightMargin = convertDipsToPixels(10);
        mInputEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        mInputEditText.setBackgroundColor(0xF0FFFFFF);
        mInputEditText.setTextColor(0xF0000000);
        mInputEditText.setFocusable(true);
        mInputEditText.setFocusableInTouchMode(true);
        mInputEditText.requestFocus();
        mainLayout.addView(mInputEditText, inputLayoutParams);
        // A null message leaves the field empty; any other value becomes its initial text.
        if(mMessage != null) {
            mInputEditText.setText(mMessage);
        }
        this.setContentView(mainLayout, mainLayoutParams);

        // API 30 and above hide the status bar through the window's insets controller; older
        // versions set the fullscreen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
            }
        } else {
            addFullScreenFlagOld();
        }

        int initialImeOptions = mInputEditText.getImeOptions();
        // 全画面の入力UIを使わない
        mInputEditText.setImeOptions(initialImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Captured after NO_EXTRACT_UI is added, so each return-type branch below keeps that flag
        // while ORing in its action.
        int finalImeOptions = mInputEditText.getImeOptions();
        // Mode 6 gives single-line text and mode 0 gives multi-line text; an unknown mode leaves
        // the constraint as it was, which is 0 on a first create.
        switch(mInputMode) {
            case kEditBoxInputModeSingleLine: {
                mInputModeContraints = InputType.TYPE_CLASS_TEXT;
            } break;
            case kEditBoxInputModeAny:  {
                mInputModeContraints = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            } break;
            case kEditBoxInputModeEmailAddr: {
                mInputModeContraints = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            } break;
            case kEditBoxInputModeNumeric: {
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_SIGNED;
            } break;
            case kEditBoxInputModeUrl: {
                mInputModeContraints = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_URI;
            } break;
            case kEditBoxInputModeDecimal: {
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            } break;
            case kEditBoxInputModePhoneNumber: {
                mInputModeContraints = InputType.TYPE_CLASS_PHONE;
            } break;
            default: {
                break;
            }
        }
        if(mIsMultiline) {
            mInputModeContraints = mInputModeContraints | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);
        // Flag code 0 selects the password text variation; codes outside 0 to 4 leave
        // mInputFlagConstraints unchanged.
        if(mInputFlag == kEditBoxInputFlagPassword){
            mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        else if(mInputFlag == kEditBoxInputFlagSensitive){
            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        else if(mInputFlag == kEditBoxInputFlagInitialCapsWord){
            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }
        else if(mInputFlag == kEditBoxInputFlagInitialCapsSentence){
            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        else if(mInputFlag == kEditBoxInputFlagInitialCapsAllCharacters){
            mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        }
        // Mode and flag bits are combined here; for example, email mode 1 with flag 4 yields
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS | TYPE_TEXT_FLAG_CAP_CHARACTERS.
        mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);

        if(mReturnType == kKeyboardReturnTypeDefault){
            mInputEditText.setImeOptions(finalImeOptions | EditorInfo.IME_ACTION_NONE);
        }
        else if(mReturnType == kKeyboardReturnTypeDone){
            mInputEditText.setImeOptions(finalImeOptions | EditorInfo.IME_ACTION_DONE);
        }
        else if(mReturnType == kKeyboardReturnTypeSend){
            mInputEditText.setImeOptions(finalImeOptions | EditorInfo.IME_ACTION_SEND);
        }
        else if(mReturnType == kKeyboardReturnTypeSearch) {
            mInputEditText.setImeOptions(finalImeOptions | EditorInfo.IME_ACTION_SEARCH);
        }
        else if(mReturnType == kKeyboardReturnTypeGo) {
            mInputEditText.setImeOptions(finalImeOptions | EditorInfo.IME_ACTION_GO);
        }
        else {
            mInputEditText.setImeOptions(finalImeOptions | EditorInfo.IME_ACTION_NONE);
        }

        //文字数の制限
        if(mMaxLength > 0){
            // setFilters replaces any existing filters with this single length filter; a maxLength
            // of 0 or less skips it, leaving input length unlimited.
            mInputEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxLength)});
        }
    }

    /**
     * Unlike the constructor's message, which is applied only in onCreate, this changes the field
     * of a dialog that is already created and does nothing before that.
     */
    public void setInputEditText(final String inputText) {
        if(mInputEditText != null) {
            mInputEditText.setText(inputText);
        }
    }
}
