/*
 * Copies the "referrer" extra of a received broadcast into ReferrerPreference, where waiting API
 * tasks pick it up. A missing or empty extra is logged but not stored.
 */
package jp.zenvanex.omotenashi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.zenvanex.omotenashi.core.OmoteLog;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        ReferrerPreference.set(referrer);
        OmoteLog.v("REFERRER:" + referrer);
    }
}
