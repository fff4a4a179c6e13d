package androidx.appcompat.widget;

/**
 * Helper made by the obfuscator: h(s) is new StringBuilder(s).
 */
public final class c_2 {

    public static StringBuilder h(String s) {
        return new StringBuilder(s);
    }
}
