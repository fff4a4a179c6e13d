/*
 * Holds the string constant naming this app's C2D_MESSAGE permission.
 */
package com.valvirio.Android_dqmsuperlight;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.valvirio.Android_dqmsuperlight.permission.C2D_MESSAGE";
    }
}
