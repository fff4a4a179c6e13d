package jp.solveren.android.sdk;

/**
 * Policies for validating the host's use of the SDK.
 */
public class NicoNicoSupportValidationPolicy {

    /**
     * Policies are plain strings, and STRICT is the only one defined.
     */
    public static final String STRICT = "strict";
}
