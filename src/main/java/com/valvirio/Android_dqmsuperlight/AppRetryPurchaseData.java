package com.valvirio.Android_dqmsuperlight;

/**
 * A purchase sent to consume and not yet confirmed: its JSON, signature and token.
 */
public class AppRetryPurchaseData {
    private String purchase;
    private String signature;
    private String token;

    /**
     * The token is also the key under which AppBillingManager stores the other two.
     */
    public void setData(String purchase, String signature, String token) {
        this.purchase = purchase;
        this.signature = signature;
        this.token = token;
    }

    public String getPurchase() {
        return purchase;
    }

    public String getSignature() {
        return signature;
    }

    public String getToken() {
        return token;
    }
}
