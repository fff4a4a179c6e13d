package jp.co.zenvanex.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Layout that turns the Back key into a tap on the popup's negative button.
 */
public class CyPushRelativeLayout extends RelativeLayout {
    public CyPushRelativeLayout(final Context context) {
        super(context);
    }

    public CyPushRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CyPushRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean ret = false;
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            ret = super.dispatchKeyEvent(event);
        } else {
            // Looked up on every Back press; if the button is absent Back is still consumed.
            // A press sends key-down and key-up: only the key-up taps the button.
            final Button button = (Button) findViewById(CyPushCore.getResourceId("jp_co_zenvanex_sdk_notification_popup_button_negative", "id"));
            if (button != null && event.getAction() == KeyEvent.ACTION_UP)
                button.performClick();
            // Back is always swallowed, so it never reaches the activity's default handling.
            ret = true;
        }

        return ret;
    }
}
