/*
 * Stand-in for the legacy Play services instance ID (not served): one token per sender and scope,
 * made on first request and kept for the process.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class InstanceID {

    private static final InstanceID sInstance = new InstanceID();
    private final Map<String, String> mTokens = new HashMap<>();

    public static InstanceID getInstance(Context context) {
        return sInstance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "/" + scope;
        String token = mTokens.get(key);
        if (token == null) {
            // A random token kept only in memory; the library fetches one from its servers and
            // stores it.
            token = UUID.randomUUID().toString();
            mTokens.put(key, token);
        }
        return token;
    }
}
