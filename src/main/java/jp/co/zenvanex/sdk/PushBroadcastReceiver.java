package jp.co.zenvanex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes GCM's broadcasts (a message, or the answer to a registration) and hands each unchanged to
 * the service the subclass names.
 */
public abstract class PushBroadcastReceiver extends BroadcastReceiver {

	protected abstract String getServiceClassName(Context context);

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The copy keeps GCM's action and extras; only the target component changes.
		final Intent service = new Intent(intent);
		service.setClassName(context, getServiceClassName(context));
		context.startService(service);
	}
}
