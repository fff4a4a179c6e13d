package com.google.android.datatransport.runtime.scheduling.jobscheduling;

/**
 * The two constants that the purchase flow in MyBillingHandler reads from here; their values are
 * those its uses show.
 */
public final class AlarmManagerSchedulerBroadcastReceiver$$Lambda$10 {

    public static final int A;
    public static final int z;

    static {
        // Set here, not at the declaration, so readers are not compiled with the values inlined.
        A = 8;
        z = 1000;
    }
}
