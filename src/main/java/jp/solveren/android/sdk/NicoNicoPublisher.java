package jp.solveren.android.sdk;

import android.graphics.Rect;

/**
 * Controls a live broadcast: camera and microphone mode, quality, layout, comments, audio and
 * timing.
 */
public interface NicoNicoPublisher {

    /**
     * 番組の情報を取得
     * 
     */
    NicoNicoPublishProgram getProgram();

    /**
     * カメラ/マイクのモードを取得します。
     *
     * @return カメラ/マイクのモード。
     */
    NicoNicoPublisherCameraMode getCameraMode();

    /**
     * カメラ/マイクのモードを設定します。
     *
     * @param cameraMode カメラ/マイクのモード。
     */
    void setCameraMode(NicoNicoPublisherCameraMode cameraMode);

    /**
     * カメラ/マイクのモードを設定し、完了時に通知します。
     *
     * @param cameraMode カメラ/マイクのモード。
     * @param handler 完了通知のデリゲート。
     */
    void setCameraMode(NicoNicoPublisherCameraMode cameraMode, SetCameraModeCompletionHandler handler);

    /**
     * 配信画質を取得します。
     * @return 配信画質。
     */
    NicoNicoPublisherQuality getQuality();

    /**
     * 配信画質を設定します。
     * @param quality 画質
     */
    void setQuality(NicoNicoPublisherQuality quality);

    /**
     * カメラ/マイクのモードです。
     */
    public enum NicoNicoPublisherCameraMode {

        /**
         * Off
         */
        Off,
        /**
         * カメラのみの動作になります。
         */
        CameraOnly,
        /**
         * マイクのみの動作になります。
         */
        MicrophoneOnly,
        /**
         * マイク/カメラ双方動作になります。
         */
        Both
    }

    /**
     * カメラモード切り替え 終了通知のハンドリングデリゲートです。
     */
    public static interface SetCameraModeCompletionHandler {

        /**
         * カメラモードの切替が完了したことを示します。
         */
        public void onComplete();
    }

    /**
     * Quality levels in ascending order, from worst to best.
     */
    public enum NicoNicoPublisherQuality {

        QualityWorst,
        QualityWorse,
        QualityMedium,
        QualityBetter,
        QualityBest
    }

    /**
     * 映像合成レイアウトを取得します。
     */
    public NicoSolveRenCompositionLayout getVideoCompositionLayout();

    /**
     * 映像合成レイアウトを設定します。
     */
    public void setVideoCompositionLayout(NicoSolveRenCompositionLayout videoCompositionLayout);

    /**
     * 生放送配信を開始します。
     *
     * @return 開始できた場合には{@code true}、失敗した場合には{@code false}を返却します。
     */
    public boolean startPublishing();

    /**
     * 生放送配信を停止します。
     *
     * @return 停止できた場合には{@code true}、失敗した場合には{@code false}を返却します。
     */
    public boolean stopPublishing();

    /**
     * 配信についてです。
     *
     * @return 配信中の場合は、{@code true}を返します。配信していない場合には、{@code false}を返します。
     *
     * @see {@link #startPublishing()}で開始/{@link #stopPublishing()}で終了します。
     */
    public boolean isPublishing();

    /**
     * 生放送配信を一時停止します。
     *
     * @return 一時停止できた場合には{@code true}、失敗した場合には{@code false}を返却します。
     */
    public boolean pausePublishing();

    /**
     * 生放送配信を復帰します。
     *
     * @return 復帰できた場合には{@code true}、失敗した場合には{@code false}を返却します。
     */
     boolean restartPublishing();

    /**
     * 配信についてです。
     *
     * @return 配信一時停止の場合は、{@code true}を返します。一時停止していない場合には、{@code false}を返します。
     *
     * @see {@link #pausePublishing()}で開始/{@link #restartPublishing()}で終了します。
     */
     boolean isPaused();

    /**
     * マイク利得値を取得します。
     *
     * @return マイクの音声取り込みを行うときに音声を増幅させる値を返します。
     */
    public float getMicrophoneGain();

    /**
     * マイク利得値の設定を行います。
     *
     * @param microphoneGain 音声を増幅させる値。
     */
    public void setMicrophoneGain(float microphoneGain);

    /**
     * 配信の音声の大きさを取得します。
     *
     * @return 現在設定されている値を返します。
     */
    public float getLiveAudioVolume();

    /**
     * 配信の音声の大きさを指定します。
     *
     * @param volume 音声の大きさ。
     */
    public void setLiveAudioVolume(final float volume);

    /**
     * コメント描画有無
     *
     * @return コメントの描画を行う場合はtrue。
     */
    public boolean isCommentVisible();
    
    /**
     * コメント描画有無を設定します。
     *
     * @param commentVisible コメントの描画を行う場合はtrue。
     */
    public void setCommentVisible(boolean commentVisible);

    /**
     * コメント描画領域を取得します。
     */
    public Rect getCommentStageRect();
    
    /**
     * コメント描画領域を設定します。
     *
     * @param x 左端
     * @param y 上端
     * @param width 幅
     * @param height 高さ
     */
    public void setCommentStageRect(int x, int y, int width, int height);

    /**
     * 配信者コメント送信完了時に呼ばれます。
     */
    public static interface PostBroadcasterCommentTextCompletionHandler {

        /**
         * コメントの送信が終わった際に呼ばれます。
         * エラー時にはNicoNicoErrorにエラーの内容が含まれます。
         *
         * @param error エラー内容。
         */
        public void onComplete(NicoNicoError error);
    }

    /**
     * 配信者コメントを投稿します。
     *
     * @param comment コメントに含まれるテキスト。
     * @param handler 送信処理終了の通知handler。
     */
    public void postBroadcasterCommentText(String comment, NicoNicoPublisher.PostBroadcasterCommentTextCompletionHandler handler);

    /**
     * 経過時間を取得します。
     *
     * @return 経過時間を取得します。
     */
    public long getElapsedTime();

    /**
     * 残時間を取得します。
     *
     * @return 残時間を取得します。
     */
    public long getRemainingTime();
}
