/*
 * Fetches a push registration token on the IntentService worker thread and passes it to the push
 * core along with a country. Callers build the start intent with createIntent, which stores the
 * country as an extra. onHandleIntent reads the sender ID from ConfigModel, asks InstanceID for a
 * token for that sender, then calls PushInternal.onRegistered. If the token request throws an
 * IOException, the exception is logged and that registration attempt is dropped.
 */
package jp.zenvanex.omotenashi.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.Locale;

import jp.zenvanex.omotenashi.core.OmoteLog;

public class PushRemoteRegistrationIntentService extends IntentService {
    private static final String INTENT_EXTRA_KEY_COUNTRY = "country";

    public PushRemoteRegistrationIntentService() {
        super(PushRemoteRegistrationIntentService.class.getName());
    }

    @NonNull
    public static Intent createIntent(@NonNull Context context, @NonNull String country) {
        Intent intent = new Intent(context, PushRemoteRegistrationIntentService.class);
        intent.putExtra(INTENT_EXTRA_KEY_COUNTRY, country);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            OmoteLog.w("Registration failed. Intent was null, Perhaps PushRemoteRegistrationIntentService restarted...");
            return;
        }
        // This is null when the service was started without the extra, as the token-refresh
        // listener does, and it is passed on unchanged.
        String country = intent.getStringExtra(INTENT_EXTRA_KEY_COUNTRY);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            ConfigModel configModel = new ConfigModel(this.getApplicationContext());
            String senderId = configModel.getSenderId();
            String regId = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            PushInternal.getInstance().onRegistered(this.getApplicationContext(), regId, country);
            OmoteLog.i(PushRemoteRegistrationIntentService.class.getName(), String.format(Locale.US, "Registration Token (%d bytes)", regId.length()));
        } catch (IOException e) {
            OmoteLog.printStackTrace(e);
        }
    }
}
