/*
 * Stand-in for the cocos2d-x Java library (org.cocos2dx.lib), which is not served: only the
 * members the game calls.
 */
package org.cocos2dx.lib;

public class Cocos2dxHandler {

    public static int getDialogTheme() {
        return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
    }
}
