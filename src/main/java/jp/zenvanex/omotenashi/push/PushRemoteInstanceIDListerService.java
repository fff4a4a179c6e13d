/*
 * When the instance ID token is refreshed, starts the registration service without a country extra
 * so that a new token is fetched.
 */
package jp.zenvanex.omotenashi.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PushRemoteInstanceIDListerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        startService(new Intent(this, PushRemoteRegistrationIntentService.class));
    }
}
