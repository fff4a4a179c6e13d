/*
 * Adapts a Cocos2d-x helper listener to the Omotenashi thread-handler interface: posted runnables
 * run on the GL thread through the listener, and the same listener is returned as the Activity.
 */
package com.valvirio.Android_dqmsuperlight;

import android.app.Activity;

import jp.zenvanex.omotenashi.cocos2dx.Cocos2dxThreadHandler;

import org.cocos2dx.lib.Cocos2dxHelper;

public class OmotenashiCocos2dThreadHandler implements Cocos2dxThreadHandler {
    public Cocos2dxHelper.Cocos2dxHelperListener mListener;
    public OmotenashiCocos2dThreadHandler(Cocos2dxHelper.Cocos2dxHelperListener listener) {
        mListener = listener;
    }

    @Override
    public void post(Runnable r) {
        mListener.runOnGLThread(r);
    }

    @Override
    public Activity getBehindActivity() {
        // Throws ClassCastException unless the listener given to the constructor is an Activity.
        return (Activity) mListener;
    }
}
