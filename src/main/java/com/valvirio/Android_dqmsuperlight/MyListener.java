/*
 * Callbacks for results from the mail and sug dialogs.
 */
package com.valvirio.Android_dqmsuperlight;

public interface MyListener {
    public void onMailCancel();
    public void onMailSend(String mailAddr);
    public void onSugPressedCancel();
    public void onSugPressedComplete( String keyword );
}
