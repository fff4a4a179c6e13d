/*
 * Stand-in for Unity's player (com.unity3d.player), the host engine, which can't be had: the
 * activity Unity runs in, and the engine's native call that hands a message to a scene object.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static native void UnitySendMessage(String gameObject, String methodName, String message);
}
