/*
 * Supplies the Activity whose UI thread and application context the push bridge uses, and a way to
 * post a Runnable.
 */
package jp.zenvanex.omotenashi.cocos2dx;

import android.app.Activity;

@SuppressWarnings("JavaDoc")
public interface Cocos2dxThreadHandler {
    Activity getBehindActivity();

    void post(Runnable runnable);
}
