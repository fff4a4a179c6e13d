/*
 * Implements NicoNicoFeatures with a constant for every setting: only the live service is
 * available, comment rendering and camera recording are on, and Twitter sharing, dummy comments
 * and 8-bit-only audio are off, with the strict validation policy.
 */
package jp.solveren.android.sdk;

import java.util.EnumSet;

public class DefaultNicoNicoFeatures implements NicoNicoFeatures {

    @Override
    public boolean getAudio8bitOnly() {
        return false;
    }

    @Override
    public EnumSet<NicoNicoAvailableServiceType> getAvailableServiceType() {
        return EnumSet.<NicoNicoAvailableServiceType>of(NicoNicoAvailableServiceType.LIVE);
    }

    @Override
    public boolean getEnableRenderingCommentsForPublish() {
        return true;
    }

    @Override
    public boolean getEnableShareTwitter() {
        return false;
    }

    @Override
    public String getFrameworkType() {
        return "unspecified";
    }

    @Override
    public int getMaxCapacityForLiveComments() {
        // Up to 30 comments are displayed at once during a live broadcast.
        return 30;
    }

    @Override
    public boolean getPermittedRecordingCameraForPublishing() {
        return true;
    }

    @Override
    public int getProgramEndPrenoticeTime() {
        // 300 seconds, so the end-of-program notice comes five minutes before the end.
        return 300;
    }

    @Override
    public boolean getShouldGenerateDummyCommentsForPublishing() {
        return false;
    }

    @Override
    public String getSupportValidationPolicy() {
        return NicoNicoSupportValidationPolicy.STRICT;
    }

    @Override
    public String getTwitterClientId() {
        // Null, which matches getEnableShareTwitter returning false in this class.
        return null;
    }

    @Override
    public String getTwitterClientSecret() {
        return null;
    }

}
