/*
 * Stand-in for the Play Billing client library (com.android.billingclient.api), which is not served.
 * It answers unpaid: it holds no purchase and answers no call on its own. It keeps the listeners of
 * the calls still open; only a test's own call answers them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No effect here.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with a null listener too; the library throws.
         */
        public BillingClient build() {
            latest = new BillingClient(listener);
            return latest;
        }
    }

    // The client built last
    public static BillingClient latest;

    public final PurchasesUpdatedListener purchasesUpdatedListener;
    public BillingClientStateListener stateListener;
    public boolean connectionEnded;
    public SkuDetailsParams skuDetailsParams;
    public SkuDetailsResponseListener skuDetailsListener;
    public BillingFlowParams flowParams;
    public PurchasesResponseListener purchasesListener;
    // Open consume calls: each one's listener with its purchase token
    public final Map<ConsumeResponseListener, String> consumeListeners = new LinkedHashMap<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /**
     * Context ignored; the library needs one.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
    }

    public void endConnection() {
        connectionEnded = true;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        skuDetailsParams = params;
        skuDetailsListener = listener;
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        flowParams = params;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Reusing a listener replaces its earlier call.
        consumeListeners.put(listener, params.purchaseToken);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        purchasesListener = listener;
    }
}
