package jp.co.zenvanex.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Builds the extras a notification hands to the app when tapped, and the intent that carries them
 * through AppLauncherActivity.
 */
final class NotificationBundleFactory {

	/**
	 * The envelope is carried as its JSON text under "envelop".
	 */
	public static Bundle createBundle(final String action, final String id, final String message, final String extra,
			final org.json.JSONObject envelope) {
		final Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("id", id);
		bundle.putString("message", message);
		bundle.putString("extra", extra);
		// The envelope must not be null. processIntent reads action, id, message and envelop from
		// these extras.
		bundle.putString("envelop", envelope.toString());
		return bundle;
	}

	public static Intent createLaunchIntent(final Context context, final Bundle bundle) {
		// Goes through AppLauncherActivity, which records the tap that AppActivity later hands to
		// processIntent.
		final Intent intent = new Intent(context, AppLauncherActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
}
