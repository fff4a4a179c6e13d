/*
 * Stand-in for Firebase Cloud Messaging (not served): hands out this install's registration token,
 * made once per process, once the default app is set up.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();
    private static final String sToken = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        // Firebase throws here when no default app is set; this stub only fails getToken's task.
        return sInstance;
    }

    public Task<String> getToken() {
        try {
            FirebaseApp.getInstance();
            return new Task<>(sToken, null);
        } catch (IllegalStateException e) {
            return new Task<>(null, e);
        }
    }
}
