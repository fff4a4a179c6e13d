package com.google.android.gms.ads.purchase;

/**
 * Constant holder made by the obfuscator; its values are those their uses show.
 */
public final class InAppPurchaseActivitya {

    public static final int C;
    public static final int E;
    public static final int g;
    public static final int u;

    static {
        C = 16;
        E = 11;
        g = 128;
        u = 50;
    }

    public static void a() {
    }
}
