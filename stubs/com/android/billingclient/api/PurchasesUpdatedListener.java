/*
 * Stand-in for the Play Billing client library (com.android.billingclient.api), which is not served.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
