/*
 * These tests drive OmotenashiBase.sendSession against a local test server and watch RetryQueue's
 * count. The first seeds an entry at retry count 4 and delays only replies to count 5, so that
 * resend times out and is not queued again. The second stalls the server so a session gets queued.
 * It then closes the queue's database helper and checks that the next send still delivers the
 * stored request.
 */
package jp.zenvanex.omotenashi.core;

import static org.junit.Assert.assertEquals;

import com.valvirio.Android_dqmsuperlight.OmotenashiTestBase;
import com.valvirio.Android_dqmsuperlight.ShadowNotificationCallback;

import java.lang.reflect.Field;

import jp.zenvanex.omotenashi.cocos2dx.OmotenashiBase;
import omotenashi.server.MeasurementServer.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A request that times out is queued, outlasting the process, and resent at most until its retry
 * count reaches the limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNotificationCallback.class)
public class RetryLimitTest extends OmotenashiTestBase {

    @Test
    public void aRetryThatTimesOutAtTheLimitIsDropped() throws Exception {
        server.answer("/api/v2/session", request -> {
            if ("5".equals(request.header("Retry-count"))) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return Reply.json("{}");
        });
        // The entry is seeded at count 4, so its resend carries count 5 and meets the delay above.
        RetryQueue.getInstance().enqueue(new RetryData(0, server.url() + "/api/v2/session", "2020-01-01 00:00:00", "ID=x", 4));
        OmotenashiBase.sendSession("u", "d");
        // The two requests are the new session and the resent entry, and index 1 is the resend.
        waitUntil(() -> received("/api/v2/session").size() == 2);
        assertEquals("5", received("/api/v2/session").get(1).header("Retry-count"));
        // This outlasts the 1.5-second delay, so the timed-out resend has been handled before the
        // queue is counted.
        Thread.sleep(1500);
        assertEquals(0, RetryQueue.getInstance().count());
    }

    @Test
    public void aSessionThatTimesOutIsResentAfterTheProcessEnds() throws Exception {
        server.stall(true);
        OmotenashiBase.sendSession("u", "d");
        waitUntil(() -> RetryQueue.getInstance().count() == 1);
        // the process ends, and with it the queue's connection to its database
        Field helper = RetryQueue.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        ((RetryQueueOpenHelper) helper.get(RetryQueue.getInstance())).close();
        server.stall(false);
        OmotenashiBase.sendSession("u", "d");
        waitUntil(() -> received("/api/v2/session").size() == 3);
        // The third request is the stored session, resent with Retry-count 1.
        assertEquals("1", received("/api/v2/session").get(2).header("Retry-count"));
    }
}
