/*
 * A full-screen, half-transparent dialog with Cancel and Complete buttons above a multi-row text
 * field, used to collect text and report it to a listener. The constructor only stores settings,
 * and onCreate builds the views and maps the cocos2d-style input mode, flag, return type and
 * length limit onto the Android input type, IME options and a length filter. A text watcher rolls
 * back any edit that takes the line count past mMaxRow, and EditTextEx refuses Enter at that
 * limit. Cancel, Back, Complete and Enter with the Done return type each hide the keyboard,
 * dismiss the dialog and call the listener cast to MyNativeListener, completion after a 100 ms
 * delay.
 */
package com.valvirio.Android_dqmsuperlight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

public class MyInputBoxDialog extends Dialog implements View.OnClickListener{
    private Context mContext;

    private final String mTitle;
    private final String mMessage;

    private final int mInputMode;
    private final int mInputFlag;
    private final int mReturnType;
    private final int mMaxLength;

    /**
     * mIsMultiline is read once in onCreate when the input type is built.
     */
    private boolean mIsReturn;
    private boolean mIsMultiline;

    /**
     * Null until onCreate runs, which is why setInputEditText checks it.
     */
    private EditTextEx mInputEditText;
    private Button mSendButton;
    private Button mCancelButton;
    private TextView mTextViewTitle;

    /**
     * Both masks start at 0 and are filled by the switches in onCreate; an unmatched mode or flag
     * leaves its mask at 0.
     */
    private int mInputModeContraints;
    private int mInputFlagConstraints;

    private final int mMaxRow;
    /**
     * Snapshot of the caret and text taken before each edit, for the row-limit rollback; being
     * static, one snapshot is shared by every instance of this class.
     */
    private static int mBeforeSelect;
    private static String mBeforeText;

    private static String message;
    private MyListener listener;

    public EditTextEx getInputEditText() {
        return mInputEditText;
    }

    /**
     * @param aContext
     * @param aTitle
     * @param aMessage
     * @param aInputMode  cocos2d::ui::EditBox::InputMode value.
     * @param aInputFlag  cocos2d::ui::EditBox::InputFlag value.
     * @param aReturnType cocos2d::ui::EditBox::KeyboardReturnType value.
     * @param aMaxLength  The maximum length of input characters, -1 for no limit.
     */
    public MyInputBoxDialog(Context aContext, String aTitle, String aMessage, int aInputMode, int aInputFlag, int aReturnType, int aMaxLength, MyListener listener, int aMaxRow) {
        // Only stores the arguments; the views are built in onCreate, which Dialog runs on the
        // first show().
        super(aContext, Cocos2dxHandler.getDialogTheme());
        mContext = aContext;
        mTitle = aTitle;
        mMessage = aMessage;
        mInputMode = aInputMode;
        mInputFlag = aInputFlag;
        mReturnType = aReturnType;
        mMaxLength = aMaxLength;
        this.listener = listener;
        mMaxRow = aMaxRow;
    }

	// ***************
	// * For old OS
	// ***************
	private void addFullScreenFlagOld() {
		// Used on releases older than the one with WindowInsetsController; it hides the status bar
		// with the older window flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

    private int convertDipsToPixels(float dips) {
        // Scales by the display density and rounds, for example 10 dp at density 1.5 gives 15 px.
        return Math.round(dips * getContext().getResources().getDisplayMetrics().density);
    }

    private void openKeyboard() {
        InputMethodManager m_imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m_imm.showSoftInput(mInputEditText, 0);
    }

    protected void closeKeyboard() {
        InputMethodManager m_imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called before dismiss while the field is still attached, so getWindowToken still returns
        // the dialog window's token.
        m_imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }
    private native static void pressedSend( final String content );
    private native static void pressedCancel();

    @Override
    public void onClick(View v) {
        // mContext must be an Activity, because the cancel path casts it in order to run on the UI
        // thread.
        if (v.getId() == kButtonIdCancel) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    // cancel
                    closeKeyboard();
                    MyInputBoxDialog.this.dismiss();
                    ((MyNativeListener) listener).onInputBoxPressedCancel();
                }
            });
        } else if (v.getId() == kButtonIdComplete) {
            // send
            int inputLength = mInputEditText.getText().toString().length();
            // The length is read before the dismiss, so the empty check reflects the text at the
            // moment Complete was pressed.
            closeKeyboard();
            MyInputBoxDialog.this.dismiss();

            // Both branches report after 100 ms on the main looper; a non-empty result reads the
            // edit text when it runs.
            if ( inputLength > 0 ) {
                final Handler handler  = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ((MyNativeListener) listener).onInputBoxPressedComplete( mInputEditText.getText().toString() );
                    }
                }, 100);
            } else {
                final Handler handler  = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MyNativeListener) listener).onInputBoxPressedComplete( "" );
                    }
                }, 100);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make Dialog Transparent
        getWindow().setBackgroundDrawable(new ColorDrawable( Color.argb(0x80, 0, 0, 0)));

        LinearLayout linearLayout = new LinearLayout( getContext() );
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The vertical root holds the button row first and the text field below it, and fills the
        // whole dialog window.
        LinearLayout.LayoutParams LParamsFullWFullH = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );

        // Button layout
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Cancel button
        mCancelButton = new Button(getContext());
        LinearLayout.LayoutParams cancelLayout = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        // A 10 dp margin on each side, converted to pixels for the current screen.
        cancelLayout.leftMargin = cancelLayout.rightMargin = convertDipsToPixels(10.0f);
        mCancelButton.setText("キャンセル");
        mCancelButton.setOnClickListener(this);
        // The view ids set here are what onClick compares to tell Cancel and Complete apart.
        mCancelButton.setId(kButtonIdCancel);
        buttonLayout.addView(mCancelButton, cancelLayout);

        // Send button
        mSendButton = new Button(getContext());
        LinearLayout.LayoutParams sendLayout = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        sendLayout.leftMargin = sendLayout.rightMargin = convertDipsToPixels(10.0f);
        mSendButton.setText("完了");
        mSendButton.setOnClickListener(this);
        mSendButton.setId(kButtonIdComplete);
        buttonLayout.addView(mSendButton, sendLayout);
        linearLayout.addView( buttonLayout );


        mInputEditText = new EditTextEx(getContext());
        // Full width and height, so the field takes all the space left under the button row.
        LinearLayout.LayoutParams inputLayout = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        inputLayout.leftMargin = inputLayout.rightMargin = convertDipsToPixels(10.0f);
        mInputEditText.setGravity(Gravity.LEFT | Gravity.TOP);
        mInputEditText.setBackgroundColor(Color.argb(0xf0, 0xff, 0xff, 0xff));
        mInputEditText.setTextColor(0xf0000000);
        mInputEditText.setFocusable(true);
        mInputEditText.setFocusableInTouchMode(true);
        // Focus is requested while the view is built so the field is the focused view when the
        // dialog appears.
        mInputEditText.requestFocus();
        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The caret and the text are saved before every change, including the programmatic
                // setText calls, so a rollback always returns to the last state that was accepted.
                mBeforeSelect = mInputEditText.getSelectionStart();
                mBeforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Roll back edits that exceed the row limit
                if( mInputEditText.getLineCount() > mMaxRow ) {
                    // setText runs beforeTextChanged again, which overwrites the snapshot's caret.
                    int beforeSelect = mBeforeSelect;
                    mInputEditText.setText(mBeforeText);
                    int length = mInputEditText.getText().length();
                    // Clamps the restored caret to the restored text. For example, a caret of 10
                    // on a restored text of 8 characters is set to 8.
                    if (length < beforeSelect) {
                        mInputEditText.setSelection(length);
                    } else {
                        mInputEditText.setSelection(beforeSelect);
                    }
                }
            }
        });
        linearLayout.addView(mInputEditText, inputLayout);

        if(mMessage != null) {
            // The initial text is set after the watcher is attached but before the length filter
            // is installed at the end of onCreate, so it is not cut to mMaxLength.
            mInputEditText.setText(mMessage);
        }

        setContentView(linearLayout, LParamsFullWFullH);

        // Full screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later the status bar is hidden through the insets controller,
            // which may be null, hence the check.
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsets.Type.statusBars());
            }
        } else {
            addFullScreenFlagOld();
        }

        // Keep the soft keyboard out of fullscreen extract mode
        int imeOptions = mInputEditText.getImeOptions();
        // IME_FLAG_NO_EXTRACT_UI is OR-ed into the existing options, so they are kept.
        imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        mInputEditText.setImeOptions(imeOptions);

        // Read again so that every return-type branch below keeps the no-extract flag set just
        // above.
        imeOptions = mInputEditText.getImeOptions();
        switch (mInputMode) {
        case kEditBoxInputModeAny:
            // Only the Any mode includes the multi-line flag; SingleLine gives plain text.
            mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            break;
        case kEditBoxInputModeEmailAddr:
            mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            break;
        case kEditBoxInputModeNumeric:
            mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            break;
        case kEditBoxInputModePhoneNumber:
            mInputModeContraints = InputType.TYPE_CLASS_PHONE;
            break;
        case kEditBoxInputModeUrl:
            mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            break;
        case kEditBoxInputModeDecimal:
            mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
            break;
        case kEditBoxInputModeSingleLine:
            mInputModeContraints = InputType.TYPE_CLASS_TEXT;
            break;
        default:
            break;
        }

        if (mIsMultiline) {
            mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        // At this point mInputFlagConstraints still holds its value from before the flag switch,
        // so only the mode bits are new; the call after the switch applies both masks.
        mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);

        switch (mInputFlag) {
        case kEditBoxInputFlagPassword:
            // The password flag also sets TYPE_CLASS_TEXT, which is OR-ed together with the class
            // chosen by the mode.
            mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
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
        default:
            break;
        }

        mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);

        // deal with softkey's return type
        switch (mReturnType) {
        case kKeyboardReturnTypeDefault:
            // Default and any unknown return type both use IME_ACTION_NONE.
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

        // limited input length
        if (mMaxLength > 0) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new SurrogateLengthFilter(mMaxLength);
            mInputEditText.setFilters(filters);
        }
    }

    public void setInputEditText( String text ) {
        // Guards calls made before onCreate, while the field does not exist yet.
        if (mInputEditText != null) {
            mInputEditText.setText(text);
        }
    }

   public class EditTextEx extends EditText {
        public EditTextEx(Context context){
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back is handled here instead of by the dialog: the keyboard is closed, the dialog
            // dismissed and a cancel reported, and returning true consumes the key.
            if(keyCode == KeyEvent.KEYCODE_BACK){
                closeKeyboard();
                MyInputBoxDialog.this.dismiss();
                ((MyNativeListener) listener).onInputBoxPressedCancel();
                return true;
            }else if( keyCode == KeyEvent.KEYCODE_ENTER ){
                // With the Done return type, Enter completes the dialog like the Complete button
                // and returns false without inserting a newline.
                if (mReturnType == kKeyboardReturnTypeDone) {
                    closeKeyboard();
                    MyInputBoxDialog.this.dismiss();
                    final Handler handler  = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MyNativeListener) listener).onInputBoxPressedComplete( mInputEditText.getText().toString() );
                        }
                    }, 100);
                    return false;
                }

                // Once the line count reaches the limit, Enter returns false and skips super, so
                // no newline is added. For example, with mMaxRow 3 and 3 lines shown, Enter does
                // nothing.
                if( mInputEditText.getLineCount() >= mMaxRow ) {
                    return false;
                }
            }

            // Any other key goes to EditText and is then reported as consumed whatever super
            // returned.
            super.onKeyDown(keyCode, event);
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touch is handled normally and then always reported as consumed.
            super.onTouchEvent(event);
            return true;
        }
    }

    public class SurrogateLengthFilter implements InputFilter {

        private final int max;

        public SurrogateLengthFilter(int max) {
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Counts the code points left in dest after the replaced range is removed. For
            // example, with max 5 and 3 code points kept, availableLength is 2.
            int sourceLength = dest.toString().codePointCount(0, dest.length()) - (dend - dstart);
            int availableLength = max - sourceLength;
            final int inputLength = end - start;
            if (availableLength <= 0) {
                // An empty result rejects the whole insertion, and a null result accepts it
                // unchanged.
                return "";
            }
            if (availableLength >= inputLength) {
                return null;
            }
            // For example, with max 5, dest holding 4 code points and source being one emoji of
            // two chars, currentInputEnd is start + 1; that char is a high surrogate, so both
            // chars are returned.
            final int currentInputEnd = start + availableLength;
            // Do not cut a surrogate pair in half
            if (Character.isHighSurrogate(source.charAt(currentInputEnd - 1))) {
                return source.subSequence(start, (currentInputEnd + 1) );
            }
            return source.subSequence(start, currentInputEnd);
        }

        public int getMax() {
            return max;
        }
    }

    // ***********************
    //
    //     Constant values
    //
    // ***********************

    // EditBoxInputMode
    private final int kEditBoxInputModeAny = 0;
    private final int kEditBoxInputModeEmailAddr = 1;
    private final int kEditBoxInputModeNumeric = 2;
    private final int kEditBoxInputModePhoneNumber = 3;
    private final int kEditBoxInputModeUrl = 4;
    private final int kEditBoxInputModeDecimal = 5;
    private final int kEditBoxInputModeSingleLine = 6;

    // EditBoxInputFlag
    private final int kEditBoxInputFlagPassword = 0;
    private final int kEditBoxInputFlagSensitive = 1;
    private final int kEditBoxInputFlagInitialCapsWord = 2;
    private final int kEditBoxInputFlagInitialCapsSentence = 3;
    private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

    // Key Board Type
    private final int kKeyboardReturnTypeDefault = 0;
    private final int kKeyboardReturnTypeDone = 1;
    private final int kKeyboardReturnTypeSend = 2;
    private final int kKeyboardReturnTypeSearch = 3;
    private final int kKeyboardReturnTypeGo = 4;

    // Button ID
    private final int kButtonIdCancel = 0;
    private final int kButtonIdComplete = 2;

}
