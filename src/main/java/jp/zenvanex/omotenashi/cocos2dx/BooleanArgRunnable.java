/*
 * Carries one boolean to the push bridge on whichever thread runs it: mode 0 forwards it to
 * invokeSendIsEnablePush and any other mode to invokeSetNotificationsEnabled, and both look up
 * their Context only when run.
 */
package jp.zenvanex.omotenashi.cocos2dx;

/**
 * mode が 0 のとき sendIsEnablePush、それ以外は setNotificationsEnabled の処理を実行する
 */
public final class BooleanArgRunnable
implements Runnable {
    public final int mode;
    public final boolean enabled;

    public BooleanArgRunnable(final boolean enabled, final int mode) {
        this.mode = mode;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                OmotenashiPush.invokeSendIsEnablePush(this.enabled);
                return;
            }
            default: {
                OmotenashiPush.invokeSetNotificationsEnabled(this.enabled);
                return;
            }
        }
    }
}
