package jp.solveren.android.sdk;

/**
 * The kinds of screen the SDK shows.
 */
public enum NicoNicoView {
    /**
     * Only these three screens exist, so a switch over this enum needs no other case.
     */
    Portal,
    PublishMenu,
    Publish
}
