/*
 * Under Robolectric, the listener's dialog callbacks are replaced so that each one appends a
 * string to the shared static calls list. A cancel is recorded as its method name alone, and a
 * completion as the name, a colon and the text it was given. Tests then read the list to see what
 * the dialogs handed on.
 */
package com.valvirio.Android_dqmsuperlight;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records what the dialogs hand to the game's native code. */
@Implements(MyNativeListener.class)
public class ShadowMyNativeListener {
    /**
     * This list is static, so it is shared by every instance and every test. Nothing here empties
     * it, so entries pile up until a caller clears it.
     */
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected void onMailCancel() { calls.add("onMailCancel"); }
    @Implementation
    protected void onMailSend(String text) { calls.add("onMailSend:" + text); }
    @Implementation
    protected void onSugPressedCancel() { calls.add("onSugPressedCancel"); }
    @Implementation
    protected void onSugPressedComplete(String text) { calls.add("onSugPressedComplete:" + text); }
    @Implementation
    protected void onInputBoxPressedCancel() { calls.add("onInputBoxPressedCancel"); }
    @Implementation
    protected void onInputBoxPressedComplete(String text) { calls.add("onInputBoxPressedComplete:" + text); }
}
