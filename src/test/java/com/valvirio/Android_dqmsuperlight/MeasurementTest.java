package com.valvirio.Android_dqmsuperlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.zenvanex.omotenashi.cocos2dx.OmotenashiBase;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiPush;
import jp.zenvanex.omotenashi.core.RequestResponse;
import omotenashi.server.MeasurementServer.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The measurement SDK as the game starts it, through OmotenashiBase, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNotificationCallback.class)
public class MeasurementTest extends OmotenashiTestBase {
    private static final String SESSION = "/api/v2/session";

    @Test
    public void settingsRequestSwitchAndSandbox() throws Exception {
        assertEquals("4.27.5", OmotenashiBase.getSdkVersion());
        assertEquals(server.url() + "/api/v1", OmotenashiBase.getServerUrl());
        OmotenashiBase.setDebugRequestTimeoutMsec(2000);
        assertEquals(2000, OmotenashiBase.getDebugRequestTimeoutMsec());
        OmotenashiBase.setDebugRequestTimeoutMsec(5000);

        OmotenashiBase.setRequestEnabled(false);
        assertFalse(OmotenashiBase.isRequestEnabled());
        OmotenashiBase.sendSession("u", "d");
        idle();
        Thread.sleep(300);
        assertTrue(server.received().isEmpty());

        OmotenashiBase.setRequestEnabled(true);
        OmotenashiBase.setSandbox(true);
        OmotenashiBase.sendSession("u", "d");
        waitUntil(() -> received(SESSION).size() == 1);
        assertEquals("1", received(SESSION).get(0).header("Is-sandbox"));
        assertEquals("1", received(SESSION).get(0).param("IS_SANDBOX"));

        // the game's end tears the SDK down; a new start sets it up again
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, OmotenashiBase::getServerUrl);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(OmotenashiBase.isRequestEnabled());
    }

    @Test
    public void sessionIsPostedToTheV2EndpointWithTheSdkHeaders() throws Exception {
        OmotenashiBase.sendSession("session-key", "action-id");
        waitUntil(() -> received(SESSION).size() == 1);
        Request request = received(SESSION).get(0);
        assertEquals("POST", request.method);
        assertEquals("YOUR_APP_ID", request.header("App-id"));
        assertEquals("YOUR_APP_SALT", request.header("App-salt"));
        assertEquals("YOUR_APP_OPTIONS", request.header("Environment-mode"));
        assertEquals("4.27.5", request.header("Sdk-version"));
        assertEquals("1.0", request.header("App-version"));
        assertEquals("session-key", request.header("User-id"));
        assertEquals("action-id", request.header("Device-id"));
        assertEquals("0", request.header("Retry-count"));
        assertEquals("YOUR_AUTH_VALUE", request.param("ID"));
        assertEquals("8", request.param("notificationStatus"));
    }

    @Test
    public void conversionKeepsTheViewerIdAndTheCallbackBlockGetsEachResult() throws Exception {
        List<RequestResponse> results = new CopyOnWriteArrayList<>();
        OmotenashiBase.setCallbackBlock(results::add);
        convert();
        OmotenashiBase.sendSession("u", "d");
        waitUntil(() -> results.size() == 1);
        assertEquals("viewer-1", received(SESSION).get(0).header("App-viewer-id"));
        assertEquals(RequestResponse.RequestType.SESSION, results.get(0).getRequestType());
        assertEquals(200, results.get(0).getResponseCode());
        assertTrue(results.get(0).getIsSuceess());
        assertEquals("u", results.get(0).getHeader().getString("User-id"));

        OmotenashiPush.sendIsEnablePush(true);
        waitUntil(() -> results.size() == 2);
        assertEquals(RequestResponse.RequestType.IS_ENABLED_PUSH, results.get(1).getRequestType());

        OmotenashiBase.deleteAppViewerId();
        OmotenashiBase.sendSession("u", "d");
        waitUntil(() -> received(SESSION).size() == 2);
        assertEquals("", received(SESSION).get(1).header("App-viewer-id"));

        OmotenashiBase.sendConversion("");
        assertThrows(InvalidParameterException.class, OmotenashiTestBase::idle);
    }

    @Test
    public void aTimedOutRequestIsResentAfterTheNextSuccess() throws Exception {
        OmotenashiBase.setDebugLogEnabled(true);
        try {
            server.stall(true);
            OmotenashiBase.sendSession("u", "d");
            waitUntil(() -> ShadowLog.getLogsForTag("Omotenashi").stream().anyMatch(log -> log.msg.contains("タイムアウト")));
            server.stall(false);
            OmotenashiBase.sendSession("u", "d");
            waitUntil(() -> received(SESSION).size() == 3);
            assertEquals("0", received(SESSION).get(1).header("Retry-count"));
            assertEquals("1", received(SESSION).get(2).header("Retry-count"));
        } finally {
            OmotenashiBase.setDebugLogEnabled(false);
        }
    }

    @Test
    public void eventsWaitForTheViewerId() throws Exception {
        OmotenashiPush.sendIsEnablePush(false);
        idle();
        Thread.sleep(300);
        assertTrue(events("10003").isEmpty());
        convert();
        assertEquals("OFF", awaitEvent("10003").param("ITEM_NAME"));
    }

    @Test
    public void referrerReceiverKeepsTheInstallReferrer() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        app.sendBroadcast(new Intent(referrer).putExtra("referrer", "utm_source=game"));
        idle();
        SharedPreferences preferences = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        assertEquals("utm_source=game", preferences.getString("OMOTENASHI_REFERRER", null));
        app.sendBroadcast(referrer);
        idle();
        assertEquals("utm_source=game", preferences.getString("OMOTENASHI_REFERRER", null));
    }
}
