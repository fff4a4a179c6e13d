/*
 * Stand-in for the Play Billing client library (com.android.billingclient.api), which is not served.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
