package com.valvirio.Android_dqmsuperlight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.zenvanex.omotenashi.cocos2dx.OmotenashiBase;
import jp.zenvanex.omotenashi.core.Component;
import omotenashi.server.MeasurementServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game with the SDK pointed at a measurement server stand-in of its own, through the
 * meta-data the SDK reads, and stops both after the test.
 */
public abstract class OmotenashiTestBase {
    protected MeasurementServer server;
    protected ActivityController<AppActivity> controller;
    protected Application app;

    @Before
    public void startGame() throws IOException {
        ShadowNotificationCallback.calls.clear();
        if (Component.isInitialized()) {
            OmotenashiBase.tearDown();
        }
        server = new MeasurementServer();
        app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("DEV_OMOTENASHI_SDK_SERVER_URL", server.url() + "/api/v1");
        metaData.putString("DEV_OMOTENASHI_SDK_SERVER_V2_URL", server.url() + "/api/v2");
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void stopGame() {
        controller.pause().stop().destroy();
        server.close();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected List<MeasurementServer.Request> received(String pathEnd) {
        List<MeasurementServer.Request> found = new ArrayList<>();
        for (MeasurementServer.Request request : server.received()) {
            if (request.path.endsWith(pathEnd)) {
                found.add(request);
            }
        }
        return found;
    }

    protected List<MeasurementServer.Request> events(String eventId) {
        List<MeasurementServer.Request> found = new ArrayList<>();
        for (MeasurementServer.Request request : received("/api/v1/MeasurementEvent")) {
            if (eventId.equals(request.param("EVENT_ID"))) {
                found.add(request);
            }
        }
        return found;
    }

    /** The first request of this event, once it has come. */
    protected MeasurementServer.Request awaitEvent(String eventId) throws InterruptedException {
        waitUntil(() -> !events(eventId).isEmpty());
        return events(eventId).get(0);
    }

    /** Events wait for an app viewer id: the game's conversion gives one. */
    protected static void convert() {
        OmotenashiBase.sendConversion("viewer-1");
        idle();
    }
}
