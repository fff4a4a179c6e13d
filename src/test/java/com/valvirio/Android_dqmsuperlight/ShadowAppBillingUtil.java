package com.valvirio.Android_dqmsuperlight;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the game's native side of the store: its account, and the results it receives. */
@Implements(AppBillingUtil.class)
public class ShadowAppBillingUtil {
    /**
     * Each store result is recorded as "code:data". The list is static, so it outlasts a test
     * unless that test clears it.
     */
    public static final List<String> calls = new ArrayList<>();
    /**
     * Returned as the account id. Tests set it before the game asks.
     */
    public static String viewerId = "";

    @Implementation
    protected static void myStoreCallback(int code, String data) { calls.add(code + ":" + data); }
    @Implementation
    protected static String getViewerId() { return viewerId; }
}
