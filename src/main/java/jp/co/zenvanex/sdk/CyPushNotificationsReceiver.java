/*
 * Gives PushBroadcastReceiver the class name of CyPushNotificationsService as the service to use.
 */
package jp.co.zenvanex.sdk;

import android.content.Context;

public class CyPushNotificationsReceiver extends PushBroadcastReceiver {
    @Override
    protected String getServiceClassName(final Context context) {
    	return CyPushNotificationsService.class.getName();
    }
}
