/*
 * Runs one of two unrelated actions chosen by mode and carries its single argument as Object. Mode
 * 0 casts the argument to String and calls invokeSendConversion; any other mode casts it to
 * Activity and calls invokeFocus. An argument of the wrong type fails with ClassCastException when
 * run.
 */
package jp.zenvanex.omotenashi.cocos2dx;

import android.app.Activity;

/**
 * mode が 0 のとき sendConversion、それ以外は focus の処理を実行する
 */
public final class SelectableRunnable
implements Runnable {
    public final int mode;
    public final Object argument;

    public SelectableRunnable(final Object argument, final int mode) {
        this.mode = mode;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                OmotenashiBase.invokeSendConversion((String)this.argument);
                return;
            }
            default: {
                OmotenashiPush.invokeFocus((Activity)this.argument);
                return;
            }
        }
    }
}
