/*
 * Stands in for UnityPlayer.UnitySendMessage under Robolectric, so a test can read what would
 * reach Unity's scripts from the static messages list.
 */
package jp.co.zenvanex.sdk;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records what reaches Unity's scripts. */
@Implements(UnityPlayer.class)
public class ShadowUnityPlayer {
    public static final List<String> messages = new ArrayList<>();

    @Implementation
    protected static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Each entry reads gameObject.methodName:message in arrival order.
        messages.add(gameObject + "." + methodName + ":" + message);
    }
}
