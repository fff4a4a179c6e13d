/*
 * Stand-in for Firebase Cloud Messaging (not served): the service that messages and new tokens are
 * handed to. A test delivers a message by calling it as the messaging service would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
