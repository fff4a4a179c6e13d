package com.google.android.datatransport.runtime.scheduling.jobscheduling;

/**
 * Constant holder made by the obfuscator; its values are those their uses show.
 */
public final class AlarmManagerSchedulerBroadcastReceiver$$Lambda$10 {

    public static final int A;
    public static final int z;

    static {
        A = 8;
        z = 1000;
    }
}
