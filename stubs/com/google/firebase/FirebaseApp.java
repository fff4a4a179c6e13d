/*
 * Stand-in for Firebase (not served): the default app, which keeps the options it was set up with.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static FirebaseApp sDefault;

    private final FirebaseOptions mOptions;

    private FirebaseApp(FirebaseOptions options) {
        mOptions = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        // Replaces an existing default app, where Firebase throws IllegalStateException.
        sDefault = new FirebaseApp(options);
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized.");
        }
        return sDefault;
    }

    public FirebaseOptions getOptions() {
        return mOptions;
    }
}
