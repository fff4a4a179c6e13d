/*
 * Handles broadcasts whose action maps to a local notification. It initializes the core if needed
 * and reports the action to CyPushAPI. It then forwards the action and the "envelop" extra to
 * CyPushNotificationsService, which builds and shows the notification.
 */
package jp.co.zenvanex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CyPushLocalNotificationsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {

		if (NotificationKind.fromAction(intent.getAction()) != NotificationKind.Kind.Local) return;

		// 未初期化なら初期化する
		if (!CyPushCore.initialized.get()) CyPushCore.getInstance().initialize(context.getApplicationContext());
		CyPushAPI.onLocalNotificationReceived(intent.getAction());

		final Context applicationContext = context.getApplicationContext();
		final Intent service = new Intent(applicationContext, CyPushNotificationsService.class);
		service.setAction(intent.getAction());
		service.putExtra("envelop", intent.getStringExtra("envelop"));
		applicationContext.startService(service);
	}

}
