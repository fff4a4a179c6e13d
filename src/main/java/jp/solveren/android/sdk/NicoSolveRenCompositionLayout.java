/*
 * Describes how the broadcast video is composited. The layout pattern and background texture are
 * fixed at construction, and the background-animation and vertical-flip flags can change later.
 * This object does not hold the camera preview rect, the capture image rect or the recording
 * buffer size. Each getter for those reads the current layout of the shared CompositionLayoutInfo
 * singleton, so the values follow that global state and not the pattern passed to this
 * constructor.
 */
package jp.solveren.android.sdk;

import android.graphics.Point;
import android.graphics.Rect;

import jp.solveren.android.sdk.internal.CompositionLayoutInfo;

public class NicoSolveRenCompositionLayout {

    private final NicoSolveRenCompositionLayoutPattern layoutPattern;
    private final int backgroundImageTexture;

    /**
     * Unlike the pattern and texture, this can change after construction through setFlipY.
     */
    private boolean flipY;

    private boolean enableBackgroundImageAnimation;

    public NicoSolveRenCompositionLayout(NicoSolveRenCompositionLayoutPattern layoutPattern, int backgroundImageTexture) {
        this.layoutPattern = layoutPattern;
        this.backgroundImageTexture = backgroundImageTexture;

        // 背景画像アニメーションとY軸反転は既定で無効
        this.enableBackgroundImageAnimation = false;

        this.flipY = false;
    }

    /**
     * バックグランド画像
     *
     * @return 背景画像のテクスチャ
     */
    public int getBackgroundImageTexture() {
        return backgroundImageTexture;
    }

    /**
     * プレビュー表示用領域
     *
     * @return カメラプレビューが表示される領域
     */
    public Rect getCameraPreviewRect() {
        // The layout is queried on every call, so two calls can return different rects if the
        // shared layout changes between them.
        return CompositionLayoutInfo.getInstance().getLayout().getCameraPreviewRect();
    }

    /**
     * CaptureImageを渡す場合の領域
     *
     * @return キャプチャ画像の領域
     */
    public Rect getCaptureImageRect() {
        return CompositionLayoutInfo.getInstance().getLayout().getCaptureImageRect();
    }

    /**
     * 背景画像のアニメーションを行うかどうか
     *
     * @return true 背景画像アニメーションあり
     */
    public boolean getEnableBackgroundImageAnimation() {
        return enableBackgroundImageAnimation;
    }

    /**
     * Y軸フリップフラグ
     *
     * @return カメラ映像座標系が上下反転しているかどうか
     */
    public boolean getFlipY() {
        return flipY;
    }

    /**
     * レイアウトパターン
     */
    public NicoSolveRenCompositionLayoutPattern getLayoutPattern() {
        return layoutPattern;
    }

    /**
     * 録画バッファサイズ
     */
    public Point getRecordingBufferSize() {
        // Like the rect getters, this comes from the shared layout and is not derived from this
        // object's pattern.
        return CompositionLayoutInfo.getInstance().getLayout().getRecordingBufferSize();
    }

    /**
     * 背景画像のアニメーションを行うかどうかを設定します。
     *
     * @param enableBackgroundImageAnimation true 背景画像アニメーションを行う
     */
    public void setEnableBackgroundImageAnimation(boolean enableBackgroundImageAnimation) {
        this.enableBackgroundImageAnimation = enableBackgroundImageAnimation;
    }

    /**
     * Y軸上下反転フラグを設定します。
     *
     * @param flipY カメラ映像座標系が上下反転しているかどうかの設定
     */
    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

}
