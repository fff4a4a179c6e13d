/*
 * Builds a translucent, full-screen text-entry dialog in code, with a row holding cancel and send
 * buttons above one edit field. The constructor only stores the integer codes for input mode,
 * input flag, return key and length limit. onCreate builds the views and maps each code through
 * switch tables onto Android InputType and EditorInfo values. Cancel, the back key and send each
 * hide the keyboard and dismiss the dialog before notifying MyListener. Send fires only for
 * non-empty text and hands the text over 100 ms later with surrogate pairs replaced by '*'.
 */
package com.valvirio.Android_dqmsuperlight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxHandler;

/**
 * Full-screen text entry dialog with a cancel button, a send button and one edit field; results go
 * to the listener.
 */
public class MyEditBoxDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Edit field that treats the back key as cancel: it hides the keyboard, dismisses the dialog
     * and calls onMailCancel, the same steps as the cancel button.
     */
    public class EditTextEx extends EditText {
        public EditTextEx(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    closeKeyboard();
                    dismiss();
                    listener.onMailCancel();
                    return true;
            }

            // Other keys still reach EditText, but true is returned for every key, so no key press
            // is passed on to the dialog or activity.
            super.onKeyDown(keyCode, event);

            return true;
        }

    }

    /**
     * Receives onMailSend and onMailCancel; set once in the constructor.
     */
    private MyListener listener;

    private static native void pressedSend(String message);
    private static native void pressedCancel();

    private EditTextEx mInputEditText;
    private Button mCancelButton;
    private Button mSendButton;
    private TextView mTextViewTitle;
    private Context mContext;
    private static String message;

    /**
     * Input-type bits built in onCreate from mInputMode and mInputFlag and ORed together into one
     * setInputType value.
     */
    private int mInputFlagConstraints;
    private int mInputModeContraints;
    private boolean mIsMultiline;

    /**
     * Constructor values kept until onCreate, where mInputMode, mInputFlag, mReturnType and
     * mMaxLength configure the edit field once it exists.
     */
    private final String mTitle;
    private final String mMessage;
    private final int mInputMode;
    private final int mInputFlag;
    private final int mReturnType;
    private final int mMaxLength;

    public MyEditBoxDialog(Context context,
                           String title, String message,
                           int inputMode, int inputFlag,
                           int returnType, int maxLength,
                           MyListener listener){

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
     * Codes the caller passes as inputMode; onCreate maps each one to an InputType combination,
     * and a value outside 0 to 8 leaves the mode bits at zero.
     */
    static final private int kEditBoxInputModeAny = 0;
    static final private int kEditBoxInputModeEmailAddr = 1;
    static final private int kEditBoxInputModeNumeric = 2;
    static final private int kEditBoxInputModePhoneNumber = 3;
    static final private int kEditBoxInputModeUrl = 4;
    static final private int kEditBoxInputModeDecimal = 5;
    static final private int kEditBoxInputModeSingleLine = 6;
    static final private int kEditBoxInputModeNumber = 7;
    static final private int kEditBoxInputModeASCIICapable = 8;

    /**
     * Codes passed as inputFlag; a value outside 0 to 4 leaves the flag bits at zero.
     */
    static final private int kEditBoxInputFlagPassword = 0;
    static final private int kEditBoxInputFlagSensitive = 1;
    static final private int kEditBoxInputFlagInitialCapsWord = 2;
    static final private int kEditBoxInputFlagInitialCapsSentence = 3;
    static final private int kEditBoxInputFlagInitialCapsAllCharacters = 4;

    /**
     * Codes passed as returnType; any value not listed falls back to IME_ACTION_NONE through the
     * default branch.
     */
    static final private int kKeyboardReturnTypeDefault = 0;
    static final private int kKeyboardReturnTypeDone = 1;
    static final private int kKeyboardReturnTypeSend = 2;
    static final private int kKeyboardReturnTypeSearch = 3;
    static final private int kKeyboardReturnTypeGo = 4;

    /**
     * View ids given to the two buttons so onClick can tell them apart.
     */
    static final private int kButtonIdCancel = 0;
    static final private int kButtonIdSend = 1;

    @Override
    public void onClick(View v) {
        // Cancel is posted to the activity's UI thread, and this cast requires the dialog's
        // context to be an Activity.
        if (v.getId() == kButtonIdCancel) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeKeyboard();
                    dismiss();
                    listener.onMailCancel();
                }
            });
        }
        else if (v.getId() == kButtonIdSend) {
            // テキストが存在しているときは発信する。
            if (mInputEditText.getText().toString().length() > 0) {
                // Send does nothing while the field is empty; otherwise the keyboard is closed and
                // the dialog dismissed at once.
                closeKeyboard();
                dismiss();

                // The text is read and delivered 100 ms later on the main looper, after the
                // dismiss has been issued.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String message = mInputEditText.getText().toString();

                            // Each high surrogate and the char after it become one '*', so 'a'
                            // plus an emoji plus 'b' (4 chars) becomes 'a*b'.
                            for(int i=0; i<message.length(); i++) {
                                // サロゲートペアかチェック
                                if(Character.isHighSurrogate(message.charAt(i))) {
                                    // サロゲートペアを'*'に置換
                                    message = message.substring(0, i).concat("*")
                                            .concat(message.substring(i+2, message.length()));
                                }
                            }

                            listener.onMailSend(message);
                        }
                    }, 100);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout;
        LinearLayout.LayoutParams linearLayoutParams;
        LinearLayout subLayout;

        // 背景を半透明にする
        Window dialogWindow = getWindow();
        // 0x80000000 is black with alpha 0x80, about half opacity, giving the translucent
        // backdrop.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        /*
            Buttons
        */
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        mCancelButton = new Button(getContext());
        LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Side margins of 10 dp, converted to pixels for the current screen density.
        cancelButtonParams.leftMargin = cancelButtonParams.rightMargin = convertDipsToPixels(10.0f);
        mCancelButton.setText("キャンセル");
        mCancelButton.setOnClickListener(this);
        mCancelButton.setId(kButtonIdCancel);
        subLayout.addView(mCancelButton, cancelButtonParams);

        mSendButton = new Button(getContext());
        LinearLayout.LayoutParams sendButtonParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sendButtonParams.leftMargin = sendButtonParams.rightMargin = convertDipsToPixels(10.0f);
        mSendButton.setText("送信");
        mSendButton.setOnClickListener(this);
        mSendButton.setId(kButtonIdSend);
        subLayout.addView(mSendButton, sendButtonParams);

        linearLayout.addView(subLayout);

        /*
            mInputEditText
        */
        mInputEditText = new EditTextEx(getContext());
        // The edit field fills the space below the button row, with the same 10 dp side margins.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        layoutParams.leftMargin = layoutParams.rightMargin = convertDipsToPixels(10.0f);
        mInputEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        // Near-opaque white background with near-opaque black text, both using alpha 0xf0.
        mInputEditText.setBackgroundColor(0xf0ffffff); // アルファ
        mInputEditText.setTextColor(0xf0000000); // アルファ
        mInputEditText.setFocusable(true);
        mInputEditText.setFocusableInTouchMode(true);
        mInputEditText.requestFocus();
        linearLayout.addView(mInputEditText, layoutParams);

        // setContentView
        setContentView(linearLayout, linearLayoutParams);

        // On API 30 and later the status bar is hidden through WindowInsetsController; older
        // releases use FLAG_FULLSCREEN instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // フルスクリーンへの切り替え
            WindowInsetsController controller = this.getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
                }
        } else {
            // API 30未満のフルスクリーン処理
            addFullScreenFlagOld();
        }

        int oldImeOptions = mInputEditText.getImeOptions();
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its own full-screen editor in
        // landscape, so typing stays in this field; imeOptions keeps this flag for the return-type
        // switch below.
        mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        int imeOptions = mInputEditText.getImeOptions();

        // 入力モード
        switch (mInputMode) {
            case kEditBoxInputModeAny:
                // Any mode allows line breaks, while SingleLine (6) gives plain text without the
                // multi-line flag.
                mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE; // 0x00020001
                break;
            case kEditBoxInputModeEmailAddr:
            case kEditBoxInputModeASCIICapable:
                // EmailAddr and ASCIICapable share the email-address text variation.
                mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; // 0x00000021
                break;
            case kEditBoxInputModeNumeric:
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED; // 0x00001002
                break;
            case kEditBoxInputModePhoneNumber:
                // android.text.InputType.TYPE_CLASS_PHONE
                mInputModeContraints = EditorInfo.TYPE_CLASS_PHONE; // 0x00000003
                break;
            case kEditBoxInputModeUrl:
                // android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_URI
                mInputModeContraints = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_URI; // 0x00000011
                break;
            case kEditBoxInputModeDecimal:
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL; // 0x00003002
                break;
            case kEditBoxInputModeSingleLine:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT; // 0x00000001
                break;
            case kEditBoxInputModeNumber:
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER; // 0x00000002
                break;
        }

        if (mIsMultiline) {
            // 改行を入れる
            mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        // 入力モードの制約（ALL CAP と inputtype）
        mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);

        // The flag code adds its bits to the mode bits, and the combined value is applied right
        // after this switch; for example, mode Numeric (2) with flag Sensitive (1) gives
        // TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_SIGNED | TYPE_TEXT_FLAG_NO_SUGGESTIONS.
        switch (mInputFlag) {
            case kEditBoxInputFlagPassword:
                mInputFlagConstraints = InputType.TYPE_CLASS_TEXT |
                                        InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case kEditBoxInputFlagSensitive:
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                break;
            case kEditBoxInputFlagInitialCapsWord:
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                break;
            case kEditBoxInputFlagInitialCapsSentence:
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                break;
            case kEditBoxInputFlagInitialCapsAllCharacters:
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
        }
        // 入力モードの制約（ALL CAP と inputtype）
        mInputEditText.setInputType(mInputFlagConstraints | mInputModeContraints);

        // リターンタイプ
        switch (mReturnType) {
            // Each return type ORs one IME action into the options saved after NO_EXTRACT_UI was
            // set, so that flag survives.
            case kKeyboardReturnTypeDefault:
                mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_NONE);
                break;
            case kKeyboardReturnTypeDone:
                mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_DONE);
                break;
            case kKeyboardReturnTypeSend:
                mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEND);
                break;
            case kKeyboardReturnTypeSearch:
                mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEARCH);
                break;
            case kKeyboardReturnTypeGo:
                mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_GO);
                break;
            default:
                mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_NONE);
                break;
        }

        // A maxLength of zero or less leaves the field unlimited; otherwise a LengthFilter caps
        // it, so 20 keeps at most 20 chars.
        if (mMaxLength > 0) {
            // 最大文字数をセット
            mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        }
    }

    /**
     * Hides the soft keyboard using the edit field's window token; cancel, back and send call it
     * before each dismiss.
     */
    protected void closeKeyboard() {
        InputMethodManager imm = ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }

    private void openKeyboard() {
        InputMethodManager imm = ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(mInputEditText, 0);
    }

    /**
     * Converts dp to whole pixels by the display density, so 10 dp at density 2.75 is 27.5, which
     * rounds to 28.
     */
    private int convertDipsToPixels(float dipValue) {
        // dpi変換
        final Resources resources = getContext().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return Math.round(dipValue * metrics.density);
    }

    /**
     * Exposes the edit field, which stays null until onCreate has run.
     */
    public EditTextEx getInputEditText() {
        return mInputEditText;
    }

    // API 30未満のフルスクリーン処理
    private void addFullScreenFlagOld() {
        // フルスクリーン化
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
