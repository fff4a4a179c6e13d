package com.google.android.datatransport.runtime.scheduling.jobscheduling;

/**
 * Constant holder made by the obfuscator; its values are those their uses show.
 */
public final class AlarmManagerSchedulerBroadcastReceiver$$Lambda$10 {

    public static final int A;
    public static final int B;
    public static final int E;
    public static final int F;
    public static final int J;
    public static final int N;
    public static final int R;
    public static final int f;
    public static final int p;
    public static final int z;

    static {
        A = 8;
        B = 12;
        E = 13;
        F = 21;
        J = 24;
        N = 20;
        R = 26;
        f = 128;
        p = 100;
        z = 1000;
    }

    public static void a() {
    }
}
