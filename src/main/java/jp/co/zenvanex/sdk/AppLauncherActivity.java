/*
 * Trampoline activity that forwards a notification launch to the app's real activity. On resume it
 * stores the intent that started it, readable through the static accessors. It then starts the
 * activity named in the cypush_config XML with the same extras plus START_FROM_PUSH, reports that
 * intent to CyPushAPI, and finishes.
 */
package jp.co.zenvanex.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class AppLauncherActivity extends Activity {
	public static Intent intentLaunchBy() {
		return launchIntent;
	}

	public static void setIntentLaunchBy(final Intent theLaunchIntent) {
		launchIntent = theLaunchIntent;
	}
	@Override
	protected void onResume() {
		super.onResume();

		launchIntent = getIntent();

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		final int resId = getResources().getIdentifier("cypush_config", "xml", getPackageName());
		final Map<String, String> config = ConfigXmlParser.parse(this, resId);
		final String packageName = config.get("NotificationLaunchActivityPackage");
		final String launchClassName = config.get("NotificationLaunchActivityName");
		// The class name is the configured package and name joined by a dot, looked up inside this
		// app's own package.
		intent.setClassName(getApplicationContext().getPackageName(), packageName + "." + launchClassName);
		intent.putExtras(launchIntent.getExtras());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("START_FROM_PUSH", true);
		startActivity(intent);

		CyPushAPI.onLaunchFromPush(intent);

		finish();
	}

	private static Intent launchIntent = null;
}
