package jp.co.zenvanex.sdk;

import java.util.ArrayList;
import java.util.List;

import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dx;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the push calls that reach the measurement SDK. */
@Implements(OmotenashiCocos2dx.class)
public class ShadowOmotenashiPushCalls {
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void sendLaunchFromNotification(String id, String message, JSONObject extra) {
        calls.add("sendLaunchFromNotification:" + id + "," + message + "," + extra);
    }

    @Implementation
    protected static void sendUidAndToken(String registrationId) {
        calls.add("sendUidAndToken:" + registrationId);
    }

    @Implementation
    protected static void sendIsEnablePush(boolean enabled) {
        calls.add("sendIsEnablePush:" + enabled);
    }
}
