/*
 * Every method is native, so each cancel or completion, with any entered mail address, keyword or
 * text, goes straight to the game's native side.
 */
package com.valvirio.Android_dqmsuperlight;

/**
 * Hands each dialog result to the game's native code.
 */
public class MyNativeListener implements MyListener {
    @Override
    public native void onMailCancel();
    @Override
    public native void onMailSend(String mailAddr);
    @Override
    public native void onSugPressedCancel();
    @Override
    public native void onSugPressedComplete(String keyword);
    public native void onInputBoxPressedCancel();
    public native void onInputBoxPressedComplete(String text);
}
