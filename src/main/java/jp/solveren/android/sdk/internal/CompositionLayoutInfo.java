package jp.solveren.android.sdk.internal;

import android.graphics.Point;
import android.graphics.Rect;

import jp.solveren.android.sdk.NicoSolveRenCompositionLayoutPattern;

/**
 * The shared layout of the broadcast frame: where the game's picture and the camera preview go.
 */
public class CompositionLayoutInfo {

    private static final CompositionLayoutInfo instance = new CompositionLayoutInfo();

    /**
     * Null until setPattern first runs. setPattern replaces it, so a Layout taken earlier keeps
     * the old rectangles.
     */
    private Layout layout;

    public static CompositionLayoutInfo getInstance() {
        return instance;
    }

    public Layout getLayout() {
        return layout;
    }

    /**
     * The frame is 640x360 in both patterns.
     */
    public void setPattern(NicoSolveRenCompositionLayoutPattern pattern) {
        Point bufferSize = new Point(640, 360);
        // Rects are left, top, right, bottom in buffer pixels. Portrait gives a 202x360 picture
        // (202/360 ≈ 9/16) and a 219x164 camera. Landscape gives a 480x270 picture (3/4 of
        // 640x360) and a 160x90 camera.
        if (pattern == NicoSolveRenCompositionLayoutPattern.PortraitCenter) {
            // A 9:16 picture in the middle, the camera at the top of the space left of it
            layout = new Layout(new Rect(0, 0, 219, 164), new Rect(219, 0, 421, 360), bufferSize);
        } else {
            // The picture at three quarters at the top left, the camera in the corner below right
            layout = new Layout(new Rect(480, 270, 640, 360), new Rect(0, 0, 480, 270), bufferSize);
        }
    }

    public static class Layout {

        private final Rect cameraPreviewRect;
        private final Rect captureImageRect;
        private final Point recordingBufferSize;

        /**
         * The camera rect comes first; passing them the other way round swaps the two areas.
         */
        Layout(Rect cameraPreviewRect, Rect captureImageRect, Point recordingBufferSize) {
            this.cameraPreviewRect = cameraPreviewRect;
            this.captureImageRect = captureImageRect;
            this.recordingBufferSize = recordingBufferSize;
        }

        public Rect getCameraPreviewRect() {
            return cameraPreviewRect;
        }

        public Rect getCaptureImageRect() {
            return captureImageRect;
        }

        public Point getRecordingBufferSize() {
            return recordingBufferSize;
        }
    }
}
