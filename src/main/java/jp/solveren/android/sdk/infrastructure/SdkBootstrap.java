package jp.solveren.android.sdk.infrastructure;

import jp.solveren.android.sdk.NicoSolveRenCompositionLayoutPattern;
import jp.solveren.android.sdk.internal.CompositionLayoutInfo;

/**
 * Sets the SDK's shared parts to their starting state before it initializes.
 */
public class SdkBootstrap {

    public static void setup() {
        // Until this runs, CompositionLayoutInfo.getLayout returns null; landscape is the starting
        // pattern.
        CompositionLayoutInfo.getInstance().setPattern(NicoSolveRenCompositionLayoutPattern.LandscapeTopLeft);
    }
}
