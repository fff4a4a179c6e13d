/*
 * Dispatches each forwarded intent by its action. RECEIVE goes to onMessage. REGISTRATION goes to
 * onError when it carries an error, otherwise to onUnregistered when it names one, otherwise to
 * onRegistered with the registration id. Any other action is ignored.
 */
package jp.co.zenvanex.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Turns GCM's intents into calls: a message to onMessage, a registration answer to onRegistered,
 * onUnregistered or onError.
 */
public abstract class PushIntentService extends Service {
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract String[] getSenderIds(Context context);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			// An error wins over the other extras; only without an error or unregistered extra
			// does the intent count as a registration.
			if (intent.getStringExtra("error") != null)
				onError(this, intent.getStringExtra("error"));
			else if (intent.getStringExtra("unregistered") != null)
				onUnregistered(this, intent.getStringExtra("unregistered"));
			else
				onRegistered(this, intent.getStringExtra("registration_id"));
		}
		// START_NOT_STICKY means the system does not restart the service with a null intent, which
		// the getAction calls above do not expect.
		return START_NOT_STICKY;
	}
}
