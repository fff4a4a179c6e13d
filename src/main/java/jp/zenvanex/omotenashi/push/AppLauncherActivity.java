/*
 * Serves as the target the tapped notification opens, then hands off to the host app's real launch
 * activity. onCreate stores the incoming Intent in the process-wide IntentHolder, and onResume
 * reads it back. onResume builds an ACTION_MAIN intent for the activity named by ConfigModel and
 * copies over the remote or local payload extra chosen by the "action" extra. It then starts that
 * activity and finishes. The stored intent outlives this activity, so it can later be read with
 * getIntent or taken once with popIntent.
 */
package jp.zenvanex.omotenashi.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.zenvanex.omotenashi.core.OmoteLog;

/**
 * AppLauncherActivity receives the tapped PendingIntent and launches the application
 */
public class AppLauncherActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onResume, which reads the intent back from the holder rather than from
        // getIntent().
        IntentHolder.getInstance().setIntent(getIntent());
        OmoteLog.v("AppLauncherActivity onCreate (Intent = %s)", getIntent().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish this activity instantly and start application's launch activity with related parameter.

        Intent launchIntent = new Intent();
        launchIntent.setAction(Intent.ACTION_MAIN);

        // A fresh ConfigModel rereads manifest meta-data on every resume and throws if no launch
        // activity or small icon can be determined.
        final ConfigModel configModel = new ConfigModel(getApplicationContext());
        String className = configModel.getLaunchActivityName();
        launchIntent.setClassName(getApplicationContext().getPackageName(), className);
        // NEW_TASK is set because the launch intent is built against the application context and
        // may need its own task.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent fromIntent = IntentHolder.getInstance().getIntent();
        // The holder is empty if popIntent already took the intent; the app is then launched
        // without any payload.
        if (fromIntent != null) {
            String action = fromIntent.getStringExtra("action");
            // An action that is neither remote nor local copies no payload, and the app still
            // launches.
            NotificationType.Type type = NotificationType.getNotificationTypeFromAction(action);
            if (type == NotificationType.Type.Remote) {
                if (fromIntent.hasExtra(PushRemoteDataModel.EXTRA_KEY)) {
                    launchIntent.putExtra(PushRemoteDataModel.EXTRA_KEY, fromIntent.getStringExtra(PushRemoteDataModel.EXTRA_KEY));
                }
            } else if (type == NotificationType.Type.Local) {
                if (fromIntent.hasExtra(PushLocalDataModel.EXTRA_KEY)) {
                    launchIntent.putExtra(PushLocalDataModel.EXTRA_KEY, fromIntent.getStringExtra(PushLocalDataModel.EXTRA_KEY));
                }
            }
        }
        startActivity(launchIntent);
        // Finishing right after startActivity keeps this trampoline out of the back stack.
        finish();
    }

    /**
     * Process-wide singleton holding the last notification Intent, so code outside this activity
     * can retrieve it after the activity has finished.
     */
    static class IntentHolder {

        /**
         * AppLauncherActivity stores intent from notification Intent
         */
        private Intent mIntent;

        public static IntentHolder getInstance() {
            return Holder.sInstance;
        }

        public Intent getIntent() {
            return mIntent;
        }

        /**
         * get copied intent and reset
         * @return intent
         */
        public Intent popIntent() {
            if (mIntent == null) {
                return null;
            }
            // clone() returns shallow copied object
            Intent ret = (Intent) mIntent.clone();
            // Clearing after the copy makes the next popIntent return null, so a given intent is
            // consumed at most once.
            mIntent = null;
            return ret;
        }

        public void setIntent(final Intent intent) {
            mIntent = intent;
        }

        /**
         * The nested holder class creates the instance on the first getInstance call, relying on
         * JVM class initialization for one-time construction.
         */
        private static class Holder {

            private static final IntentHolder sInstance = new IntentHolder();
        }
    }
}
