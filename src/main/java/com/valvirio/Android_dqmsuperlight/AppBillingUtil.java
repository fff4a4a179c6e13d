package com.valvirio.Android_dqmsuperlight;

/**
 * Joins the game's native side and the store: native code reaches the purchase handler through
 * the static methods here, and store results go back through myStoreCallback.
 */
public class AppBillingUtil {

    // Store result for the game: 1000 consumed, 1001 pending with the purchase JSON, else the
    // billing response code
    public static native void myStoreCallback(int code, String data);

    // The game's account that purchases are checked against
    public static native String getViewerId();

    /**
     * Usable only after AppActivity.onCreate has made the handler.
     */
    public static void launchPurchase(String productId, String viewerId) {
        AppActivity.sBillingHandler.launchPurchase(productId, viewerId);
    }

    public static String getPendingDataList() {
        return AppActivity.sBillingHandler.getPendingDataList();
    }
}
