package jp.co.zenvanex.sdk;

import android.content.Context;

import com.google.android.gms.ads.purchase.InAppPurchaseActivitya;

public class CyPushNotificationsReceiver extends PushBroadcastReceiver {
    static {
        InAppPurchaseActivitya.a();
    }

    @Override
    protected String getServiceClassName(final Context context) {
    	// Routes received push intents to the notification service.
    	return CyPushNotificationsService.class.getName();
    }
}
