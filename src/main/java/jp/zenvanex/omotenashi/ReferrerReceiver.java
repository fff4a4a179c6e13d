package jp.zenvanex.omotenashi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tagmanager.PreviewActivitya;

import jp.zenvanex.omotenashi.core.OmoteLog;

public class ReferrerReceiver extends BroadcastReceiver {
    static {
        PreviewActivitya.a();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Takes the "referrer" extra from the broadcast; if the extra is missing, set refuses the
        // null value and nothing is stored.
        String referrer = intent.getStringExtra("referrer");
        ReferrerPreference.set(referrer);
        OmoteLog.v("REFERRER:" + referrer);
    }
}
