package com.google.android.gms.tagmanager;

/**
 * Constant holder made by the obfuscator; its values are those their uses show.
 */
public final class PreviewActivitya {

    public static final int C;
    public static final int g;
    public static final int r;

    static {
        C = 16;
        g = 30;
        r = 128;
    }

    public static void a() {
    }
}
