/*
 * Stand-in for legacy Google Cloud Messaging (not served): the token scope.
 */
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
