package com.valvirio.Android_dqmsuperlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The store's answers are given by hand through the billing stand-in; the game's native side is
 * ShadowAppBillingUtil. The ignore list and retry counts last for the JVM, so each test uses its
 * own tokens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppBillingUtil.class)
public class MyBillingHandlerTest {
    private static final int OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, ERROR = 6,
            ITEM_NOT_OWNED = 8, TIMEOUT = -3, DISCONNECTED = -1;
    private static final int PURCHASED = Purchase.PurchaseState.PURCHASED;
    private static final int PENDING = Purchase.PurchaseState.PENDING;

    private ActivityController<AppActivity> controller;
    private BillingClient client;

    @Before
    public void start() {
        ShadowAppBillingUtil.calls.clear();
        ShadowAppBillingUtil.viewerId = "v1";
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        client = BillingClient.latest;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    private static String json(String token, String account, int state) {
        return "{\"purchaseToken\":\"" + token + "\",\"obfuscatedAccountId\":\"" + account
                + "\",\"productId\":\"gem\",\"purchaseState\":" + state + "}";
    }

    private static Purchase purchase(String token, String account, int state) throws JSONException {
        return new Purchase(json(token, account, state), "sig-" + token);
    }

    private void connect(Purchase... owned) {
        client.stateListener.onBillingSetupFinished(result(OK));
        client.purchasesListener.onQueryPurchasesResponse(result(OK), Arrays.asList(owned));
    }

    private void buy(Purchase purchase) {
        client.purchasesUpdatedListener.onPurchasesUpdated(result(OK), Collections.singletonList(purchase));
    }

    private void answerConsume(String token, int code) {
        for (ConsumeResponseListener listener : client.consumeListeners.keySet()) {
            if (token.equals(client.consumeListeners.get(listener))) {
                client.consumeListeners.remove(listener);
                listener.onConsumeResponse(result(code), token);
                return;
            }
        }
        fail("no open consume of " + token);
    }

    private void assertConsuming(String... tokens) {
        assertEquals(Arrays.asList(tokens), new ArrayList<>(client.consumeListeners.values()));
    }

    private static void assertCalls(String... expected) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), ShadowAppBillingUtil.calls);
    }

    private static List<String> retryTokens() {
        ArrayList<AppRetryPurchaseData> list = new ArrayList<>();
        AppBillingManager.getRetryList(list);
        List<String> tokens = new ArrayList<>();
        for (AppRetryPurchaseData data : list) {
            tokens.add(data.getToken());
        }
        return tokens;
    }

    @Test
    public void restoreAfterRestartConsumesOwnedAndRetriesAndListsPending() throws JSONException {
        connect();
        buy(purchase("a1", "v1", PURCHASED));
        assertConsuming("a1");
        controller.pause().stop().destroy();
        assertTrue(client.connectionEnded);

        controller = Robolectric.buildActivity(AppActivity.class).setup();
        client = BillingClient.latest;
        connect(purchase("a2", "v1", PURCHASED), purchase("a3", "v1", PENDING), purchase("a4", "v1", PENDING));
        assertConsuming("a2", "a1");
        assertEquals(json("a3", "v1", PENDING) + "___" + json("a4", "v1", PENDING),
                AppBillingUtil.getPendingDataList());
        answerConsume("a1", OK);
        assertCalls("1001:" + json("a3", "v1", PENDING), "1001:" + json("a4", "v1", PENDING), "1000:");
        assertEquals(Collections.singletonList("a2"), retryTokens());
    }

    @Test
    public void purchaseLaunchesFlowForAccountAndConsumes() throws JSONException {
        connect();
        AppBillingUtil.launchPurchase("gem", "v1");
        assertEquals(Collections.singletonList("gem"), client.skuDetailsParams.skusList);
        assertEquals(BillingClient.SkuType.INAPP, client.skuDetailsParams.skuType);
        SkuDetails details = new SkuDetails();
        client.skuDetailsListener.onSkuDetailsResponse(result(OK), Collections.singletonList(details));
        assertSame(details, client.flowParams.skuDetails);
        assertEquals("v1", client.flowParams.obfuscatedAccountId);

        buy(purchase("b1", "v1", PURCHASED));
        answerConsume("b1", OK);
        assertCalls("1000:");
        assertEquals(json("b1", "v1", PURCHASED),
                AppBillingManager.sRequestData.getStringExtra("INAPP_PURCHASE_DATA"));
        assertEquals(Collections.emptyList(), retryTokens());
    }

    @Test
    public void purchaseFailuresAndPendingReportTheirCodes() throws JSONException {
        connect();
        AppBillingUtil.launchPurchase("gem", "v1");
        client.skuDetailsListener.onSkuDetailsResponse(result(SERVICE_UNAVAILABLE), null);
        assertNull(client.flowParams);
        client.purchasesUpdatedListener.onPurchasesUpdated(result(USER_CANCELED), null);
        client.purchasesUpdatedListener.onPurchasesUpdated(result(OK), null);
        buy(purchase("b2", "v1", PENDING));
        assertConsuming();
        assertCalls("2:", "1:", "1001:" + json("b2", "v1", PENDING));
    }

    @Test
    public void otherAccountIsLeftAloneAndNotOwnedTokenIsIgnoredAfter() throws JSONException {
        connect();
        buy(purchase("c1", "v2", PURCHASED));
        assertConsuming();

        buy(purchase("c2", "v1", PURCHASED));
        answerConsume("c2", ITEM_NOT_OWNED);
        assertTrue(AppBillingManager.isIgnoreData("c2"));
        buy(purchase("c2", "v1", PURCHASED));
        assertConsuming();
        assertCalls("1000:");
        assertEquals(Collections.emptyList(), retryTokens());
    }

    @Test
    public void timeoutRetriesUpToTheLimitThenReportsAndKeepsTheEntry() throws JSONException {
        connect();
        buy(purchase("c3", "v1", PURCHASED));
        for (int i = 0; i < AppBillingManager.RETRY_LIMIT; i++) {
            answerConsume("c3", i % 2 == 0 ? TIMEOUT : DISCONNECTED);
            assertConsuming("c3");
            assertCalls();
        }
        answerConsume("c3", TIMEOUT);
        assertConsuming();
        assertCalls("-3:" + json("c3", "v1", PURCHASED));
        assertEquals(Collections.singletonList("c3"), retryTokens());
    }

    @Test
    public void otherConsumeFailureDropsTheEntryAndReports() throws JSONException {
        connect();
        buy(purchase("c4", "v1", PURCHASED));
        answerConsume("c4", ERROR);
        assertConsuming();
        assertCalls("6:" + json("c4", "v1", PURCHASED));
        assertEquals(Collections.emptyList(), retryTokens());
    }

    @Test
    public void setupFailureAndDisconnectRefuseUntilSetUpAgain() throws JSONException {
        MyBillingHandler handler = AppActivity.sBillingHandler;
        client.stateListener.onBillingSetupFinished(result(SERVICE_UNAVAILABLE));
        assertNull(client.purchasesListener);
        assertThrows(IllegalStateException.class, handler::queryPurchases);

        handler.initialize(controller.get());
        client = BillingClient.latest;
        connect();
        client.stateListener.onBillingServiceDisconnected();
        assertThrows(IllegalStateException.class, () -> buy(purchase("d1", "v1", PURCHASED)));
        assertConsuming();

        handler.initialize(controller.get());
        client = BillingClient.latest;
        connect(purchase("d2", "v1", PURCHASED));
        assertConsuming("d2");
        assertFalse(client.connectionEnded);
    }
}
