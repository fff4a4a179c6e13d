package jp.solveren.android.sdk;

/**
 * Services the SDK may use.
 */
public enum NicoNicoAvailableServiceType {
    LIVE
}
