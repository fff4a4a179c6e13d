/*
 * Carries a text string plus one Object argument to one of three bridge actions chosen by mode,
 * and runs on whichever thread it is posted to.
 */
package jp.zenvanex.omotenashi.cocos2dx;

import android.app.Activity;

/**
 * mode が 0 のとき sendSession、1 のとき sendUidAndToken、それ以外は startPush の処理を実行する
 */
public final class StringArgRunnable
implements Runnable {
    public final int mode;
    public final Object argument;
    public final String text;

    /**
     * Used by startPush; mode is fixed at 2, so run takes the default branch and passes the
     * Activity and text to invokeStartPush.
     */
    public StringArgRunnable(final Activity activity, final String text) {
        this.mode = 2;
        this.argument = activity;
        this.text = text;
    }

    /**
     * Callers pass mode 0 or 1 here, because any other mode sends the String argument to the
     * Activity cast in the default branch.
     */
    public StringArgRunnable(final String text, final String argument, final int mode) {
        this.mode = mode;
        this.text = text;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                OmotenashiBase.invokeSendSession(this.text, (String)this.argument);
                return;
            }
            case 1: {
                OmotenashiPush.invokeSendUidAndToken(this.text, (String)this.argument);
                return;
            }
            default: {
                OmotenashiPush.invokeStartPush((Activity)this.argument, this.text);
                return;
            }
        }
    }
}
