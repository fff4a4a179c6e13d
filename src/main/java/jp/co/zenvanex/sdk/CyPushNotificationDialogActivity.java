/*
 * Shows a notification dialog, possibly over the lock screen. onCreate wakes the screen for up to
 * 15 seconds and reads the "dialog_bundle" extra, which onNewIntent and state restore can replace.
 * onResumeFragments then shows a NotificationDialogFragment built from it, and onPause dismisses
 * it. A static count of resumed instances tells other code whether one is on screen.
 */
package jp.co.zenvanex.sdk;

import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class CyPushNotificationDialogActivity extends FragmentActivity {
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		if (dialogBundle != null)
			showDialog(dialogBundle);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"CyPushNotificationDialog");
		// Not reference counted, so the single release in onDestroy frees it; the 15000 ms timeout
		// releases it anyway if the activity lingers.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire(15000);

		// ロック画面限定が掛かっている場合は真っ黒な画面を出す
		final KeyguardManager km = (KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode()) {
			final FrameLayout v = new FrameLayout(this);
			v.setBackgroundColor(Color.BLACK);
			v.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			setContentView(v);
		}

		dialogBundle = getIntent().getBundleExtra("dialog_bundle");
	}

	@Override
	protected void onDestroy() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		dialogBundle = intent.getBundleExtra("dialog_bundle");
	}

	@Override
	protected void onPause() {
		// dialogBundle is kept, so the next onResumeFragments shows the dialog again.
		dialogFragment.dismiss();
		resumed = false;
		super.onPause();
		activeCount.decrementAndGet();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			dialogBundle = savedInstanceState.getBundle("dialog_bundle");
		}
	}

	@Override
	protected void onResume() {
		// Incremented before super.onResume and decremented after super.onPause, so
		// isThisActivityActive is true from resume through pause; two resumed instances give 2,
		// still true.
		activeCount.incrementAndGet();

		super.onResume();
		resumed = true;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (dialogBundle != null)
			outState.putBundle("dialog_bundle", dialogBundle);
	}

	public static synchronized boolean isThisActivityActive() {
		return activeCount.get() > 0;
	}

	private void showDialog(final Bundle bundle) {
		// Showing a fragment dialog while finishing or not resumed can throw, so it is skipped;
		// the bundle remains for a later retry.
		if (isFinishing() || !resumed) {
			Log.v("CyPush", "Dialog is not set up to avoid an error.");
			return;
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// These flags let the dialog show over the lock screen, turn the screen on and
				// dismiss a non-secure keyguard.
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				dialogFragment = new NotificationDialogFragment();
				dialogFragment.setArguments(bundle);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			}
		});
	}

	private Bundle dialogBundle;
	private static AtomicInteger activeCount = new AtomicInteger(0);
	DialogFragment dialogFragment;
	private boolean resumed;
	private PowerManager.WakeLock wakeLock;
}
