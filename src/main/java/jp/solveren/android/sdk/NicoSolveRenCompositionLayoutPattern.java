package jp.solveren.android.sdk;

/**
 * Where the game's picture goes in the broadcast frame.
 */
public enum NicoSolveRenCompositionLayoutPattern {
    /**
     * CompositionLayoutInfo.setPattern treats every value other than PortraitCenter as
     * LandscapeTopLeft.
     */
    PortraitCenter,
    LandscapeTopLeft
}
