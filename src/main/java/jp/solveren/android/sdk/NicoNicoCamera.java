package jp.solveren.android.sdk;

/**
 * The camera and its preview, shown over the game's screen while broadcasting.
 */
public interface NicoNicoCamera {

    /**
     * The corner the preview keeps to. The bridge numbers them by their order.
     */
    enum OverlapPreviewGravity {
        /**
         * Reordering changes the numbers the bridge uses: TopLeft 0 to BottomRight 3.
         */
        TopLeft,
        TopRight,
        BottomLeft,
        BottomRight
    }

    boolean isRunning();

    boolean isAudioRecordingSupported();

    boolean isVideoRecordingSupported();

    boolean isPreviewVisible();

    void setPreviewVisible(boolean visible);

    OverlapPreviewGravity getPreviewGravity();

    void setPreviewGravity(OverlapPreviewGravity gravity);

    int getFramesPerSecond();

    void setFramesPerSecond(int framesPerSecond);

    float getMicrophoneGain();

    void setMicrophoneGain(float microphoneGain);

    float getPreviewMargin();

    void setPreviewMargin(float margin);

    float getPreviewPositionX();

    void setPreviewPositionX(float x);

    float getPreviewPositionY();

    void setPreviewPositionY(float y);

    float getPreviewWidth();

    void setPreviewWidth(float width);

    float getPreviewHeight();

    void setPreviewHeight(float height);

    /**
     * Border colour as ARGB.
     */
    int getPreviewBorderColor();

    /**
     * Takes the components apart; getPreviewBorderColor returns them packed, so 255, 255, 0, 0
     * reads back as 0xFFFF0000.
     */
    void setPreviewBorderColor(int alpha, int red, int green, int blue);

    float getPreviewBorderWidth();

    void setPreviewBorderWidth(float borderWidth);
}
