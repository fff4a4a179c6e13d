package jp.solveren.android.sdk;

/**
 * Error codes, each in its domain. The bridge hands the ordinal to native code, so the order of
 * the constants is part of that contract.
 */
public enum NicoNicoErrorCode {

    /**
     * Add new codes only at the end; moving or removing one shifts the ordinals native code
     * receives.
     */
    NotAuthenticated("authentication"),
    NotOnAir("publisher"),
    SpeakerUnavailable("speaker");

    private final String domain;

    NicoNicoErrorCode(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }
}
